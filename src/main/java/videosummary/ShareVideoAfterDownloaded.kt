/*
 * Downloads one video summary and hands the resulting path to a callback, reporting progress
 * through operationResult as Loading, then Success(false) or Error.
 */
package videosummary

import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.VideoSummary
import java.util.concurrent.CancellationException

class ShareVideoAfterDownloaded(
    private val viewModel: VideoSummaryViewModel,
    private val videoSummary: VideoSummary,
    private val callback: (String) -> Unit
) {
    suspend operator fun invoke() {
        try {
            viewModel.operationResult.setValue(Resource.Loading())
            val path = viewModel.videoSummaryRepository.downloadVideoSummary(viewModel.application, videoSummary)
            viewModel.operationResult.setValue(Resource.Success(false))
            // Success is posted even when no path comes back, and in that case the callback is
            // simply not called.
            path?.let { callback(it) }
        } catch (e: Exception) {
            e.message?.LOGD()
            if (e is CancellationException) return
            viewModel.operationResult.setValue(Resource.Error(e.message))
        }
    }
}
