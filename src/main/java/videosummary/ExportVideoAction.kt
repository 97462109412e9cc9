/*
 * Starts an export for one summary by launching ShareVideoAfterDownloaded in viewModelScope,
 * passing it a callback that shares the named file through the fragment.
 */
package videosummary

import com.teltavio.lollipop.data.VideoSummary
import com.teltavio.lollipop.videosummary.VideoSummaryListFragment
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class ExportVideoAction(private val fragment: VideoSummaryListFragment, private val videoSummary: VideoSummary) : () -> Unit {
    override fun invoke() {
        val viewModel = fragment.viewModel
        val onFileDownloaded = { fileName: String ->
            fragment.shareFile(fileName)
        }
        // The new launch replaces any job the view model held before.
        viewModel.job = viewModel.viewModelScope.launch(block = { ShareVideoAfterDownloaded(viewModel, videoSummary, onFileDownloaded)() })
    }
}
