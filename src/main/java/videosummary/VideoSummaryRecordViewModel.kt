/*
 * Backs a screen that browses recorded video around one video summary, which is read by the id
 * held in saved state. Once the summary arrives, the camera's records are refreshed and those in
 * its time window are published. clipAt asks the server to clip video only at a time inside a
 * loaded record. uploadImage sends a screenshot for the summary's camera. Both calls return
 * ApiResponse with status 1 or 2 and a string resource to show.
 */
package videosummary

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import app.api.ApiResponse
import app.api.ParseClient
import app.api.ParseResultCallback
import app.network.ApiException
import com.android.volley.VolleyError
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Record
import com.teltavio.lollipop.data.VideoSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import app.media.ScreenshotUploadTask
import org.json.JSONObject
import app.repository.RecordRepository
import app.repository.VideoSummaryRepository
import java.text.DateFormat
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class VideoSummaryRecordViewModel(application: Application, savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {
    var job: Job? = null

    /**
     * Both saved-state keys must be present, or construction throws.
     */
    private val summaryId = savedStateHandle.get<String>("video_summary_id") ?:
    throw IllegalArgumentException("video summary id is null.")

    val position: Long = savedStateHandle.get<Long>("position") ?:
    throw IllegalArgumentException("position is null")

    override fun onCleared() {
    }

    private val videoClient: ParseClient by lazy {
        ParseClient.getInstance(application)
    }

    private val summaryRepository: VideoSummaryRepository by lazy {
        LollipopApplication.getInstance(application).reportRepository
    }

    private val recordRepository: RecordRepository by lazy {
        LollipopApplication.getInstance(application).settingsRepository
    }

    val summary: LiveData<VideoSummary> = summaryRepository.summaryDao.getVideoSummaryById(summaryId)

    /**
     * Stays true until the first list of records has been emitted.
     */
    val busy = MutableLiveData<Boolean>(true)
    val records: LiveData<List<Record>> = summary.switchMap {
        liveData {
            recordRepository.refresh(it.cameraId)
            // startTimestamp is in seconds. The window runs from five minutes before it to twelve
            // hours after, so a start of 1,000,000 s queries 999,700,000 to 1,043,200,000 ms.
            val start = it.startTimestamp * 1000      // in millis
            val records = recordRepository.recordDao.getRecordsInRange(it.cameraId, start - 5 * 60 * 1000, start + 12 * 60 * 60 * 1000)
            emit(records)
            busy.value = false
        }
    }

    val timeText = MutableLiveData<String>("")
    val pickedTime = MutableLiveData<Long>(0L)
    val speed = MutableLiveData<Float>(1.0f)

    private suspend fun sendPosition(cameraId: String, timeMillis: Long) {
        // Bridges the callback API into a suspend call. Success resumes normally, and failure
        // resumes with the error, or with a new ApiException if none was given. The time is sent
        // in whole seconds.
        suspendCoroutine<Unit> { cont ->
            videoClient.clipCvrVideo(cameraId, timeMillis/1000, object : ParseResultCallback {
                override fun onFailure(apiType: String?, error: ApiException?) {
                    cont.resumeWithException(error ?: ApiException("clipCvrVideo", null))
                }

                override fun onSuccess(apiType: String?, data: Any?) {
                    cont.resume(Unit)
                }
            })
        }
    }

    // ApiResponse status: 1 on success, 2 on error
    suspend fun clipAt(cameraId: String, timeMillis: Long): ApiResponse<Int> {
        // A time can be clipped only if it falls in some record's half-open span [timestamp,
        // timestamp + duration). While no records are loaded, every time is rejected.
        val valid = records.value?.any { timeMillis >= it.timestamp
                && timeMillis < (it.timestamp + it.duration) }?:false

        if (!valid) return ApiResponse(2, R.string.popup_video_dialog_no_video)

        return try {
            // start the clip 15 seconds before the picked time
            sendPosition(cameraId, timeMillis - 15 * 1000)
            ApiResponse(1, 0)
        } catch (e: Exception) {
            var errorRes = R.string.main_thread_task_snackbar_2
            if (e is VolleyError) {
                val res = e.networkResponse
                if (res != null) {
                    val body = String(res.data, Charsets.UTF_8)
                    // The code is read from an error object in the body and falls back to the HTTP
                    // status. If there is no error object, code is null and the generic message
                    // stays.
                    var code = JSONObject(body).optJSONObject("error")?.optInt("code", res.statusCode)
                    if (code == 100001) {
                        errorRes = R.string.video_summary_record_view_model_error_2
                    }
                }
            }
            ApiResponse(2, errorRes)
        }
    }

    fun updatePickedTime(percent: Double) {
        summary.value?.let {
            // Uses the same mapping as UpdatePickedTimeCoroutine, but only refreshes the time
            // label, at once and without changing pickedTime.
            val time = it.startTimestamp * 1000 + (12 * 60 * 60 * 1000).toDouble() * percent
            timeText.value = DateFormat.getTimeInstance().format(time)
        }
    }

    suspend fun uploadImage(bitmap: Bitmap): ApiResponse<Int> {
        return try {
            val app = getApplication<Application>()
            val device = summary.value!!.cameraId
            // ScreenshotUploadTask runs on the IO dispatcher, off the caller's thread.
            withContext(Dispatchers.IO) {
                ScreenshotUploadTask(app, device, bitmap)
            }
            ApiResponse(1, 0)
        } catch (e: Exception) {
            var errorRes = R.string.main_thread_task_snackbar_2
            if (e is VolleyError) {
                val res = e.networkResponse
                if (res != null) {
                    val body = String(res.data, Charsets.UTF_8)
                    // Here the code is read from the top level of the body, and either 141 or
                    // 100001 selects the dedicated message.
                    val code = JSONObject(body).optInt("code")
                    if (code == 141 || code == 100001) errorRes = R.string.video_summary_record_view_model_error
                }
            }
            ApiResponse(2, errorRes)
        }
    }

}
