/*
 * Downloads a summary through the repository and reports it on operationResult as Loading, then
 * Success(true) or Error with the exception message.
 */
package videosummary

import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.VideoSummary
import java.util.concurrent.CancellationException

suspend fun VideoSummaryViewModel.downloadVideoFromHttpLink(item: VideoSummary) {
    try {
        operationResult.postValue(Resource.Loading())
        videoSummaryRepository.downloadVideoSummary(application, item)
        operationResult.postValue(Resource.Success(true))
    } catch (e: Exception) {
        // Coroutine cancellation arrives as this exception type, so a cancelled download returns
        // quietly without posting an error.
        if (e is CancellationException) {
            return
        }
        operationResult.postValue(Resource.Error(e.message))
    }
}
