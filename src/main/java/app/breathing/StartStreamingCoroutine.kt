/*
 * Binds to StreamingService and suspends until it connects, then polls for this camera's session,
 * attaches the live view texture and restarts the session. It posts the result of waitForService
 * together with the service; a failed bind posts false with null.
 */
package app.breathing

import android.content.Context
import camera.session.CameraSession
import com.teltavio.lollipop.breathing.CameraAngleActivity
import com.teltavio.lollipop.breathing.CameraAngleLiveViewFragment
import com.teltavio.lollipop.media.StreamingService
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun FindBabyViewModel2.startStreaming(activity: CameraAngleActivity, fragment: CameraAngleLiveViewFragment) {
    // The connection is stored on the view model and resumes this continuation when the service
    // connects. If bindService returns false, the continuation is resumed here with null instead.
    val service = suspendCoroutine<StreamingService?> { continuation ->
        serviceConnection = StreamingServiceConnection(continuation)
        val intent = StreamingService.createIntent(activity)
        val result = activity.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
        if (!result) {
            statusLiveData.postValue("bindService failed")
            continuation.resume(null)
        }
    }

    if (service == null) {
        serviceLiveData.postValue(Pair(false, service))
        return
    }

    // wait until the service has a session for this camera
    var sessionData: CameraSession? = null
    // Polls every 300 ms with no limit, so this waits until the session appears or the coroutine
    // is cancelled.
    while (sessionData == null) {
        kotlinx.coroutines.delay(300)
        sessionData = service.sessions.getOrDefault(activity.cameraId, null)
    }
    service.attachPreview(activity.cameraId, fragment.binding!!.textureView)
    service.restartSession(activity.cameraId)
    val result = waitForService(sessionData, service, activity)
    serviceLiveData.postValue(Pair(result, service))
}
