/*
 * Handles the upload outcome for a profile image. A delivered image URL drives an
 * UpdateUserImageProfileFlow on the IO dispatcher and then rebinds the current user. Unless the
 * activity is finishing, the finally block always dismisses the progress dialog, refreshes the
 * screen and deletes the local image file.
 */
package app.settings

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import app.api.UploadStateListener
import app.camera.dialog.DialogHelper
import app.manager.UpdateUserImageProfileFlow
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.teltavio.lollipop.usersettings.UserSettingActivity.Companion.bindUser
import com.teltavio.lollipop.usersettings.UserSettingActivity.Companion.refreshOnUiThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.io.File

internal class ImageUploadCallback(private val activity: UserSettingActivity, val file:File) :
    UploadStateListener {

    override fun onStarted() {
        //NOP
    }

    override fun onFailed(fileName: String?, imageUrl: String?, exception: Exception?) {
        if (activity.isFinishing) {
            return
        }
        try {
            if(null!=exception){
                // The upload error is logged, and the method returns after the finally block
                // runs.
                exception.printStackTrace()
                return
            }
            if(null==imageUrl){
                return
            }
            // The finally block runs as soon as this launch returns, so the dialog dismissal,
            // refresh and file deletion do not wait for the profile update below.
            activity.lifecycleScope.launch {
                val userVM = activity.userViewModel
                var parseThumbName: String? = null
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The thumbnail name is the last non-empty path segment: a/b/c.jpg gives
                    // c.jpg, and a/b/ gives b. An empty URL leaves it null, and it is passed on as
                    // an empty string.
                    val ss = imageUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    parseThumbName = ss[ss.size - 1]
                }
                withContext(
                    Dispatchers.IO
                ) {
                    val flow = UpdateUserImageProfileFlow(
                        userVM, parseThumbName ?: "", imageUrl
                    )
                    flow.execute()
                }
                val user = userVM.currentUser
                if (user != null) {
                    bindUser(activity, user)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            DialogHelper.dismissActive()
            refreshOnUiThread(activity)
            file.delete()
        }
    }

}
