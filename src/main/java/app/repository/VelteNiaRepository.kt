package app.repository

import android.util.Log
import androidx.lifecycle.MediatorLiveData
import app.api.ParseClient
import com.teltavio.lollipop.data.VelteNia
import com.teltavio.lollipop.data.VelteNiaDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

// Use cases:
// 1. Get data have been stored in local db.
// 2. Get extra data if needed.
// For the 1st needs, VelteNiaRepository provides the LiveData of the required data directly.
// For the 2nd needs, refresh(cameraId, endTime) returns when data fetching and storing has done.
class VelteNiaRepository(
    val remote: ParseClient,
    val velteNiaDao: VelteNiaDao) {

    // The Parse client, as the sleep report refresher reaches it.
    val api get() = remote


    fun getSleepLogsByCameraId(cameraId: String): MediatorLiveData<List<VelteNia>> {
        val result = MediatorLiveData<List<VelteNia>>()
        val count = velteNiaDao.getVelteNiaCount(cameraId)
        var refreshJob: Job? = null
        // Fires on every change of the stored count; the previous load is cancelled so only the
        // newest count's pages get posted.
        result.addSource(count) {
            refreshJob?.cancel()
            refreshJob = CoroutineScope(Dispatchers.IO).launch {
                val sleepLogs = ArrayList<VelteNia>(it)
                val limit = 100
                // Load page by page, stopping as soon as the job is cancelled
                for (offset in 0 until it step limit) {
                    if (!isActive)
                        break
                    sleepLogs.addAll(velteNiaDao.getSleepLogsWithLimit(cameraId, limit, offset))
                }
                // A job cancelled mid-load posts nothing, so a stale partial list never replaces a
                // newer one.
                if (isActive) {
                    result.postValue(sleepLogs)
                }
            }
        }
        return result
    }

    suspend fun refresh(cameraId: String, endTimeInMillis: Long) {
        withContext(Dispatchers.IO) {
            // One week before the end time
            val fromTimeInMillis = endTimeInMillis - 604800_000L
            val started = System.currentTimeMillis()
            // Suspends until VelteNiaCallback resumes the continuation with the fetched list;
            // nothing below runs before that.
            val sleepLogs = suspendCoroutine<List<VelteNia>> { continuation ->
                val parseFunctionName = "getCameraSleeplogV2"
                val url = com.teltavio.lollipop.config.AppConfig.baseUrl + "/" + parseFunctionName
                try {
                    val requestJSONObject = JSONObject()
                    requestJSONObject.put("cameraId", cameraId)
                    try {
                        // The server takes seconds, so 1,700,000,000,000 ms is sent as
                        // 1,700,000,000.
                        requestJSONObject.put("startTime", fromTimeInMillis / 1000L)
                        requestJSONObject.put("endTime", endTimeInMillis / 1000L)
                        remote.send(parseFunctionName, url, requestJSONObject, VelteNiaCallback(continuation, this@VelteNiaRepository, cameraId))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Rows are inserted first so the latest-log lookup also sees the newly fetched logs.
            velteNiaDao.insertAll(sleepLogs)
            val latestVelteNia = getLatestVelteNia(cameraId)
            if (latestVelteNia != null) {
                latestVelteNia.isLatest = true
                velteNiaDao.update(latestVelteNia)
            }
            val finished = System.currentTimeMillis()
            val spent = finished - started
            Log.d("VelteNiaRepository", "refresh finish: from: $fromTimeInMillis, to: $endTimeInMillis, spent: $spent")
        }
    }

    private fun getLatestVelteNia(cameraId: String): VelteNia? {
        return velteNiaDao.getLatestVelteNia(cameraId)
    }
}
