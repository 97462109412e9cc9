/*
 * Downloads a summary so it can be shared and posts Loading, then Success(false) or Error, to
 * shareState.
 */
package videosummary

import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.VideoSummary
import java.util.concurrent.CancellationException

suspend fun VideoSummaryVideoViewModel.shareVideoAfterDownloaded(
    summary: VideoSummary,
    callback: (String) -> Unit,
) {
    try {
        shareState.postValue(Resource.Loading())
        val localFullPath = repository.downloadVideoSummary(getApplication(), summary)
        // Success is posted before the path check, so it is posted even when no path comes back.
        shareState.postValue(Resource.Success(false))
        // The callback runs only with a non-null local path.
        localFullPath?.let { callback(it) }
    } catch (e: Exception) {
        // A cancelled download posts nothing after Loading.
        if (e is CancellationException) {
            return
        }
        shareState.postValue(Resource.Error(e.message))
    }
}
