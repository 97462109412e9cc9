/*
 * Sends an rtmp heartbeat for the camera, then posts mainRunnable on uiHandler to run 120000 ms
 * (two minutes) later; mainRunnable must be non-null or the !! throws.
 */
package app.cameraview

import android.content.Context
import messaging.MessagingManager

internal class PlayerStartRunnable(private val context: Context,
                          private val viewModel: CameraViewModel) : Runnable {
    override fun run() {
        viewModel.apply {
            MessagingManager.getManager(context)
                .sendHeartbeat(cameraId, "rtmp")
            uiHandler.postDelayed(
                this@PlayerStartRunnable.viewModel.mainRunnable!!,
                120000L
            )
        }
    }
}
