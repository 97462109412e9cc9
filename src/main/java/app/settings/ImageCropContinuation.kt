/*
 * Uploads a cropped image file under a freshly built IMG file name. It first shows a transparent
 * progress dialog on the UI thread, then hands completion to ImageUploadCallback, which deletes
 * the file when it handles the result.
 */
package app.settings

import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.api.FileUploader
import app.camera.dialog.DialogHelper
import app.media.MediaUtils
import java.io.File

suspend fun imageCropContinuation(activity: UserSettingActivity,croppedPath:String) {
    try {
        val message = activity.getString(R.string.user_image_converting)
        activity.runOnUiThread { DialogHelper.showTransparentProgressDialog(activity, message) }
        val fileName = MediaUtils.buildFileName("IMG", "", System.currentTimeMillis())
        val imageFile = File(croppedPath)
        FileUploader.uploadFile(
            activity.applicationContext,
            imageFile,
            fileName,
            ImageUploadCallback(activity, imageFile)
        )
    } catch (e: Exception) {
        // Any exception thrown while setting up or starting the upload is recorded, the active
        // dialog is dismissed and a short failure snackbar is shown.
        FirebaseCrashlytics.getInstance().recordException(e)
        DialogHelper.dismissActive()
        Snackbar.make(
            activity.findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting),
            R.string.sync_streaming_server_fail,
            Snackbar.LENGTH_SHORT
        ).show()
    }

}
