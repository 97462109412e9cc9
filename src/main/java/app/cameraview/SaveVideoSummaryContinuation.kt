package app.cameraview

import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.VideoSummary

/** Saves the video summary to the gallery and publishes the progress. */
suspend fun CameraViewModel.saveVideoSummaryToGallery(summary: VideoSummary) {
    // renameResult goes to Loading, then to Success or to Error with the exception message;
    // exceptions are not rethrown.
    try {
        renameResult.value = Resource.Loading()
        videoSummaryRepo.saveToGallery(summary)
        renameResult.value = Resource.Success(null)
    } catch (e: Exception) {
        renameResult.value = Resource.Error(e.message)
    }
}
