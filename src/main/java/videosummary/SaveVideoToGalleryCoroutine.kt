/*
 * Saves the current summary to the gallery and posts Loading, then Success(null) or Error, to
 * saveResult.
 */
package videosummary

import com.teltavio.lollipop.data.Resource

suspend fun VideoSummaryVideoViewModel.saveVideoToGallery() {
    try {
        saveResult.postValue(Resource.Loading())
        // If the summary has not loaded yet, the !! throws, and the catch below posts that as
        // Error.
        repository.saveToGallery(videoSummary.value!!)

        saveResult.postValue(Resource.Success(null))
    } catch (e: Exception) {
        saveResult.postValue(Resource.Error(e.message))
    }
}
