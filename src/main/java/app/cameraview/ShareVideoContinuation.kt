/*
 * resetResult goes to Loading, then to Success(false) once the download returns, or to Error with
 * the exception message.
 */
package app.cameraview

import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.VideoSummary
import java.util.concurrent.CancellationException

/** Downloads the video summary and passes the result to [callback]. */
suspend fun CameraViewModel.shareVideoAfterDownloaded(videoSummary: VideoSummary,
                                                      callback: (String) -> Unit) {
    try {
        resetResult.value = Resource.Loading()
        // A null download result skips the callback, but Success is still posted.
        videoSummaryRepo.downloadVideoSummary(app, videoSummary)?.also(callback)
        resetResult.value = Resource.Success(false)
    } catch (e: Exception) {
        // A cancellation is absorbed here and leaves resetResult at Loading.
        if (e is CancellationException) {
            // no update here
        } else {
            resetResult.value = Resource.Error(e.message)
        }
    }
}
