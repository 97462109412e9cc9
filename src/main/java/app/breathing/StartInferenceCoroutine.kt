/*
 * Starts a one-second progress timer and takes the current frame from the live view's texture. If
 * there is a frame it runs inference on it, and either way it disconnects the streaming service.
 * The cancelled flag lets the timer be stopped only once.
 */
package app.breathing

import com.teltavio.lollipop.breathing.CameraAngleActivity
import com.teltavio.lollipop.breathing.CameraAngleLiveViewFragment
import com.teltavio.lollipop.media.StreamingService
import java.util.Timer

suspend fun FindBabyViewModel2.startInference(service: StreamingService, activity: CameraAngleActivity, fragment: CameraAngleLiveViewFragment) {
    timer = Timer()
    timer!!.scheduleAtFixedRate(ProgressTimerTask(this), 0 , 1000)
    val bitmap = fragment.binding!!.textureView.bitmap
    if (bitmap == null) {
        statusLiveData.postValue("bitmap is null")
        disconnectService(service, activity)
    } else {
        runInference(bitmap, activity)
        disconnectService(service, activity)
    }
    if (!cancelled) {
        timer?.cancel()
        cancelled = true
    }
}
