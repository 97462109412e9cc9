/*
 * Marks one summary as deleted through the view model's summary repository, with the call running
 * on the IO dispatcher.
 */
package videosummary

import com.teltavio.lollipop.data.VideoSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun markAsDeleteCoroutine(viewModel: VideoSummaryViewModel, videoSummary: VideoSummary) {
    val videoSummaryRepository = viewModel.getVideoSummaryRepository()
    withContext(Dispatchers.IO) {
        videoSummaryRepository.markAsDeleted(videoSummary)
    }
}
