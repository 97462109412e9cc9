/*
 * Binds a nullable Baby to the fragment's header views: it writes the name into a TextView and
 * loads the picture through Glide into an ImageView, with a default drawable as placeholder and
 * error image. A null Baby leaves both views untouched.
 */
package camerasettings

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import app.camera.dialog.AppRequestManager
import app.camera.dialog.UrlCacheKey
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.bumptech.glide.Glide

class BabyInfoUpdater(private val fragment: CameraSettingFragment) : Function1<Baby?, Unit> {
    override fun invoke(baby: Baby?) {
        baby?.apply {
            fragment.requireView().findViewById<TextView>(R.id.baby_name).text = babyName

            var url: String? = babyPictureFile?.url
            // An empty URL becomes null, so load() receives null instead of a UrlCacheKey wrapping
            // an empty string.
            if (TextUtils.isEmpty(url)) {
                url = null
            }

            (Glide.with(fragment) as AppRequestManager)
                .load(url?.let { UrlCacheKey(it) })
                .placeholder(R.drawable.ic_baby_profile_default_pic)
                .error(R.drawable.ic_baby_profile_default_pic)
                .centerCrop()
                .into(fragment.requireView().findViewById<ImageView>(R.id.baby_image))

        }
    }
}
