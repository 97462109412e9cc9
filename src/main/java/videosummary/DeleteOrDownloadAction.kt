/*
 * Acts as a no-argument callback for one summary: if it is already downloaded, the fragment's
 * downloaded dialog is shown, otherwise a download is launched.
 */
package videosummary

import com.teltavio.lollipop.data.VideoSummary
import com.teltavio.lollipop.videosummary.VideoSummaryListFragment
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

internal class DeleteOrDownloadAction(private val fragment: VideoSummaryListFragment, private val videoSummary: VideoSummary) : () -> Unit {
    override fun invoke() {
        if (videoSummary.isDownloaded()) {
            fragment.downloadedDialog.show()
        } else {
            val viewModel = fragment.viewModel
            // The launch lives in viewModelScope, and storing it overwrites any job kept before.
            viewModel.job = viewModel.viewModelScope.launch { viewModel.downloadVideoFromHttpLink(videoSummary) }
        }
    }
}
