/*
 * Holds the sleep log screen state for one camera: the id from the saved-state handle, day start
 * and offset, repository logs, and loading and navigation LiveData. Network work goes through
 * launchDataLoad, which runs it in viewModelScope, sets isLoading around it and turns failures
 * into a toast. modifyAction, loadSleepReport and refresh each use it.
 */
package app.veltenia

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.VelteNia
import app.util.MiscUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VelteNiaViewModel(application: Application, handle: SavedStateHandle) :
  AndroidViewModel(application) {

  private val prefs = application.getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE)

  /**
   * Construction fails when the handle lacks CAMERA_ID.
   */
  val cameraId: String =
    handle.get<String>("CAMERA_ID")
      ?: throw IllegalArgumentException("missing camera id")

  val velteNiaRepository = (application as LollipopApplication).notificationStore

  val cameraRepository = (application as LollipopApplication).recordingRepository

  val preferenceRepository = (application as LollipopApplication).networkStore

  /**
   * The repository query runs on first use.
   */
  private val sleepLogsProvider by lazy {
    velteNiaRepository.getSleepLogsByCameraId(cameraId)
  }

  val todayStart = MutableLiveData(MiscUtils.truncateNowToDayLocal())

  /**
   * The pref is in hours, default 8, so 8 × 3,600,000 = 28,800,000 ms.
   */
  val dayStartOffset = MutableLiveData(prefs.getInt("sleep_log_day_start", 8) * 60 * 60 * 1000L)

  val velteNiaDayItems = MutableLiveData<VelteNiaDayItem>()

  val velteNiaEditItems = MutableLiveData<ArrayList<VelteNiaEditItem>>()

  /**
   * Unlike todayStart, this is fixed at construction.
   */
  val initialTime = MiscUtils.truncateNowToDayLocal()

  val isLoading = MutableLiveData<Boolean>()

  fun getSleepLogs(): LiveData<List<VelteNia>> = sleepLogsProvider

  /** The sleep analysis screen the user asked for from the menu ("main" or "settings"), for the host to open. */
  val sleepAnalysisScreen = MutableLiveData<String>()

  fun requestSleepAnalysisMainScreen() = sleepAnalysisScreen.setValue("main")

  fun requestSleepAnalysisSettingsScreen() = sleepAnalysisScreen.setValue("settings")

  /**
   * Keeps the half-open 24-hour window from dayStart, newest first. With dayStart 0 it keeps
   * timestamps 0 through 86,399,999. The result is empty while the logs have no value yet.
   */
  fun getLogsForDay(dayStart: Long): ArrayList<VelteNia> {
    val result = ArrayList<VelteNia>()
    getSleepLogs().value?.run {
      val dayLogs = filter { it.timestamp in dayStart until dayStart + 24 * 3600 * 1000L }
      val sorted = dayLogs.sortedByDescending { it.timestamp }
      result.addAll(sorted)
    }
    return result
  }

  fun modifyAction(cameraId: String, startTime: Long, endTime: Long, newState: String?, note: String?, callback: () -> Unit) =
    launchDataLoad { modifyVelteNia(cameraId, startTime, endTime, newState, note, callback) }

  fun loadSleepReport(dayStart: Long) = launchDataLoad { SleepReportRefresher(this, dayStart).run() }

  fun launchDataLoad(block: suspend () -> Unit): Job {
    return viewModelScope.launch {
      try {
        // viewModelScope runs on the main thread, so values are set directly. finally clears the
        // flag after success, failure or cancellation.
        isLoading.value = true
        block()
      } catch (e: Exception) {
        e.toString()
        // A failed load is shown to the user, a cancelled one (the screen left) is not. A modify's
        // callback runs only after success, so its dialog stays open to try again.
        if (e !is CancellationException) Toast.makeText(getApplication(), R.string.data_load_exception, Toast.LENGTH_SHORT).show()
      } finally {
        isLoading.value = false
      }
    }
  }

  /**
   * Fetches current sleep analysis setting. Returns true if sleep analysis is enabled for the
   * camera, false otherwise.
   */
  suspend fun isSleepAnalysisEnabled(): Boolean {
    // A missing user counts as disabled.
    val user = cameraRepository.getCurrentUser(cameraId)
    return user?.hasVelteNia() ?: false
  }

  fun refresh(
  ) {
    launchDataLoad {
      // Fetches up to the end of today's log day (midnight plus offset plus 24 h), capped at now.
      // With the 8 h default that is 08:00 tomorrow.
      val toTime = minOf(System.currentTimeMillis(),
        todayStart.value!! + dayStartOffset.value!! + 86400000L
      )
      velteNiaRepository.refresh(
        cameraId,
        toTime
      )
    }
  }
}
