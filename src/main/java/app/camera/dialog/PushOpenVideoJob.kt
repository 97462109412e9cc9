/*
 * Opens a camera screen from the activity's launch intent by reading the camera id extra, looking
 * that camera up on the IO dispatcher, and starting one of two activities for it.
 */
package app.camera.dialog

import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.seltavio.SeltaVioActivity
import com.teltavio.lollipop.provider.LollipopContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PushOpenVideoJob(private var activity: MainActivity) {

    suspend fun run() {
        // If the intent has no camera id extra, the job ends without doing anything.
        val cid = activity.intent.getStringExtra("MainActivity.camera_id") ?: return

        // The lookup runs off the caller's thread; if no camera has that uid, the job returns and
        // starts nothing.
        val babyCamera = withContext(Dispatchers.IO) {
            LollipopContent.BabyCamera.findByUid(activity, cid)
        } ?: return
        // Admins open CameraActivity; all other users open SeltaVioActivity instead.
        if (babyCamera.isAdmin()) {
            activity.apply {
                startActivity(
                    CameraActivity.createIntent(
                        activity,
                        babyCamera.mUid,
                        null,
                        1
                    )
                )
            }
        } else {
            activity.startActivity(
                SeltaVioActivity.createIntent(
                    activity,
                    babyCamera.mUid,
                    null
                )
            )
        }
    }
}
