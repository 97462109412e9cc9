package videosummary

import androidx.lifecycle.viewModelScope
import app.repository.MarkAsDeletedCoroutine
import app.repository.VideoSummaryRepository
import app.repository.VideoSummaryScheduleRepository
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.VideoSummary
import kotlinx.coroutines.launch

// The repository calls and actions of the video summary screens, made of the repositories' DAOs
// and step classes.

/** The camera's summaries that are neither deleted nor expired (classes/video_summary). */
fun VideoSummaryRepository.getValidVideoSummaries(cameraId: String) = summaryDao.getValidVideoSummaries(cameraId)

/** Flags the summary deleted on the server, then drops the local row. */
suspend fun VideoSummaryRepository.markAsDeleted(summary: VideoSummary) {
    MarkAsDeletedCoroutine(this, summary)()
}

/** The camera's generation schedules (classes/video_summary_schedule). */
fun VideoSummaryScheduleRepository.getSchedules(cameraId: String) = dao.getSchedulesFlow(cameraId)

/** Asks the server to copy the summary into the gallery; the state goes to saveToGalleryState. */
fun VideoSummaryViewModel.saveToGallery(summary: VideoSummary) {
    viewModelScope.launch {
        saveToGalleryCoroutine(this@saveToGallery, summary)
    }
}

/** Reloads the camera's schedules; generationEnabled shows the refresh while it runs. */
fun VideoSummaryViewModel.syncSchedules() {
    viewModelScope.launch {
        launchDataLoad {
            getScheduleRepository().refresh(cameraId)
        }
    }
}

/** Whether the shown On/Off label is the On one. */
fun VideoSummaryViewModel.getEnableFromResId(label: String): Boolean =
    label == application.getString(R.string.video_summary_detail_on)

/** Switches the automatic generation of the camera's summaries from the shown state to the other one. */
fun VideoSummaryViewModel.selectActivation(enabled: Boolean) {
    viewModelScope.launch {
        launchDataLoad {
            setVideoGenerationCoroutine(this@selectActivation, !enabled)
        }
    }
}

/** Writes this text to the debug log. */
fun String.LOGD() {
    android.util.Log.d("VideoSummary", this)
}
