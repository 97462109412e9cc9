/*
 * Holds state for one camera's summary screen. Summaries and schedules are LiveData read from the
 * application's repositories. Mutable LiveData holds the generation flag, operation results and
 * gallery-save progress, and a field keeps the last launched job. The package's top-level
 * coroutines reach the repositories through the internal getters and write these fields.
 */
package videosummary

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Resource
import app.repository.VideoSummaryRepository
import app.repository.VideoSummaryScheduleRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoSummaryViewModel(val cameraId: String, val application: LollipopApplication) : ViewModel() {
    /**
     * Although lazy, both repositories are resolved during construction, because the LiveData
     * properties below read them as they initialize.
     */
    val videoSummaryRepository by lazy { application.reportRepository }
    private val scheduleRepository by lazy { application.usageRepository }

    internal fun getVideoSummaryRepository(): VideoSummaryRepository { return videoSummaryRepository }
    internal fun getScheduleRepository(): VideoSummaryScheduleRepository { return scheduleRepository }

    // LiveData to get validVideoSummaries
    val validVideoSummaries = videoSummaryRepository.getValidVideoSummaries(cameraId).asLiveData()

    // LiveData to get schedules
    val schedules = scheduleRepository.getSchedules(cameraId).asLiveData()

    val generationEnabled = MutableLiveData<Boolean>()

    val operationResult = MutableLiveData<Resource<Boolean>>()

    val saveToGalleryState = MutableLiveData<Resource<Unit>>()

    /**
     * Actions and the export path overwrite this with each new launch.
     */
    var job: Job? = null

    val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        Toast.makeText(application, R.string.failed_get_data, Toast.LENGTH_SHORT).show()
    }

    /**
     * Refreshes schedules first and then summaries, both within launchDataLoad, in viewModelScope.
     */
    fun refresh() {
        viewModelScope.launch { launchDataLoad {
            getScheduleRepository().refresh(cameraId)
            getVideoSummaryRepository().refresh(cameraId)
        } }
    }

    fun clearOperationResult() {
        // Setting null clears the stored result, and observers receive that null.
        operationResult.value = null
    }
}
