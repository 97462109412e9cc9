/*
 * Starts or redirects a video download when the user triggers it. If the summary already reports
 * itself downloaded, a confirmation dialog is shown instead. Otherwise a coroutine in the view
 * model's scope runs DownloadVideoFromHttpLink, which publishes Loading, then Success or Error,
 * through downloadResult.
 */
package videosummary

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.data.Resource
import kotlinx.coroutines.launch
import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment
import java.util.concurrent.CancellationException

class DownloadAction(private val fragment: VideoSummaryVideoFragment): () -> Unit {
    override fun invoke() {
        val videoSummary = fragment.viewModel.videoSummary.value
        if (videoSummary != null && videoSummary.isDownloaded()) {
            fragment.confirmDialog.show()
        } else {
            val viewModel = fragment.viewModel
            // The launched job is kept in viewModelJob, replacing any earlier reference there.
            viewModel.viewModelJob = viewModel.viewModelScope.launch {
                DownloadVideoFromHttpLink(viewModel)()
            }
        }
    }
}

class DownloadVideoFromHttpLink(private val viewModel: VideoSummaryVideoViewModel) {
    suspend operator fun invoke() {
        try {
            viewModel.downloadResult.setValue(Resource.Loading())
            viewModel.repository.downloadVideoSummary(viewModel.getApplication<Application>(), viewModel.videoSummary.value!!)
            viewModel.downloadResult.setValue(Resource.Success(true))
        } catch (e: Exception) {
            e.message?.LOGD()
            // A cancelled download posts nothing, so downloadResult stays at Loading.
            if (e is CancellationException) return
            viewModel.downloadResult.setValue(Resource.Error(e.message))
        }
    }
}
