/*
 * Reports whether background playback is possible for one camera by running AvailabilityCheck on
 * that camera's first RTSP source on the IO dispatcher.
 */
package camera.session

import app.media.source.AvailabilityCheck
import app.media.source.RtspSource
import com.teltavio.lollipop.media.StreamingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackgroundPlayCheck(private val service: StreamingService, private val cameraId: String) {

    /**
     * Returns false when the camera has no session or its sources hold no RtspSource. Otherwise it
     * returns the Boolean result of AvailabilityCheck.
     */
    suspend fun isBackgroundPlayAvailable() = service.sessions[cameraId]?.let { session ->
        var result = false

        // Only the first RTSP source is checked.
        session.sourceManager.sources.find { it is RtspSource }?.also { source ->
            result = withContext(Dispatchers.IO) {
                AvailabilityCheck(source)
            }
        }
        result
    } ?: false
}
