/*
 * Reacts to a loaded baby list by picking the baby bound to the fragment's camera, then updating
 * settings state and the user-info chevron.
 */
package camerasettings

import android.view.View
import android.widget.ImageView
import app.melvavex.MelvaVexViewModel
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby

class BabyListLoadedHandler(
    private val fragment: CameraSettingFragment,
    private val galleryViewModel: MelvaVexViewModel
) : Function1<List<Baby>, Unit> {

    override fun invoke(babies: List<Baby>) {
        // Only the first match is used; if no baby matches or its objectId is null, nothing
        // changes.
        babies.find { it.cameraId == fragment.cameraViewModel.cameraUid }?.objectId?.let { Id ->
            fragment.settingViewModel.setCurrentBabyUid(Id)

            fragment.requireView().findViewById<ImageView>(R.id.iv_user_info_right_chevron).visibility =
                if (galleryViewModel.isOwnerOfCurrentBaby()) View.VISIBLE else View.GONE
        }
    }
}
