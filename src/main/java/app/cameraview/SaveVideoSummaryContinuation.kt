package app.cameraview

import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.VideoSummary
import kotlin.coroutines.cancellation.CancellationException

/** Saves the video summary to the gallery and publishes the progress. */
suspend fun CameraViewModel.saveVideoSummaryToGallery(summary: VideoSummary) {
    // renameResult goes to Loading, then to Success or to Error with the exception message;
    // cancellation is rethrown, other exceptions are not.
    try {
        renameResult.value = Resource.Loading()
        videoSummaryRepo.saveToGallery(summary)
        renameResult.value = Resource.Success(null)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        renameResult.value = Resource.Error(e.message)
    }
}
