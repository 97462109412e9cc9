/*
 * View model for a single video summary screen. It reads the summary id from saved state and
 * observes that summary through the repository's DAO. It exposes LiveData results for save, share
 * and download work, which the extension functions run and post to.
 */
package videosummary

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.VideoSummary
import kotlinx.coroutines.Job

class VideoSummaryVideoViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Resolves the repository from the application instance on first access.
     */
    private val repositoryLazy = lazy {
        LollipopApplication.getInstance(
            application
        ).reportRepository
    }

    /**
     * Every access goes through the same lazy holder, so the repository is looked up only once.
     */
    val repository get() = repositoryLazy.value

    // Job
    var viewModelJob: Job? = null

    val videoSummary: LiveData<VideoSummary>

    val saveResult = MutableLiveData<Resource<String?>>()
    val shareState = MutableLiveData<Resource<Boolean>>()

    /** Progress of the download started by DownloadAction. */
    val downloadResult = MutableLiveData<Resource<Boolean>>()

    init {
        // Without this key, construction fails with IllegalArgumentException.
        val videoSummaryId = savedStateHandle.get<String>("video_summary_id")
            ?: throw IllegalArgumentException("video summary id is null.")

        // This first access forces the lazy repository during construction.
        videoSummary = repositoryLazy.value.summaryDao.getVideoSummaryById(videoSummaryId)
    }

    fun clearShareState() {
        // Resets to null so observers stop seeing the last share result.
        shareState.value = null
    }
}
