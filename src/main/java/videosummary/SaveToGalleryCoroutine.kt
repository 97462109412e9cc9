/*
 * Saves one summary to the gallery and reports progress in saveToGalleryState: Loading before the
 * call, then Success, or Error carrying the exception's message.
 */
package videosummary

import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.VideoSummary

internal suspend fun saveToGalleryCoroutine(viewModel: VideoSummaryViewModel, videoSummary: VideoSummary) {
    try {
        viewModel.saveToGalleryState.value = Resource.Loading()
        viewModel.getVideoSummaryRepository().saveToGallery(videoSummary)
        viewModel.saveToGalleryState.value = Resource.Success(Unit)
    } catch (exception: Exception) {
        viewModel.saveToGalleryState.value = Resource.Error(exception.message)
    }
}
