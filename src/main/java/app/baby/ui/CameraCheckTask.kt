/*
 * Looks up the baby's camera before removal and shows one of two warning dialogs: the subscribed
 * warning when the camera has an active V2 save plan, otherwise the deleted warning.
 */
package app.baby.ui

import android.view.View
import com.teltavio.lollipop.databinding.BabyRemovalBinding
import app.diary.subscription.GetCameraCoroutine
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CameraCheckTask(val binding: BabyRemovalBinding, val fragment: BabyRemovalFragment) {

    suspend fun run() {
        // The visible progress overlay doubles as a busy flag, so a second call while the lookup
        // runs is ignored.
        if (binding.flProgressing.visibility == View.VISIBLE) return

        binding.flProgressing.visibility = View.VISIBLE

        val camera = withContext(
            Dispatchers.IO,
            GetCameraCoroutine(fragment.getViewModel(), fragment.baby.cameraId)
        ) as LollipopContent.BabyCamera?

        binding.flProgressing.visibility = View.GONE

        if (camera != null && camera.isSavePlanV2Active) {
            if (!fragment.hasSubscribedWarningDialog.isShowing) {
                fragment.hasSubscribedWarningDialog.show()
            }
        } else {
            // Reached also when no camera came back; the isShowing checks keep a dialog from being
            // shown twice.
            if (!fragment.deletedWarningDialog.isShowing) {
                fragment.deletedWarningDialog.show()
            }
        }
    }
}
