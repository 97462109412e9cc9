/*
 * Reads and removes a camera's motion and noise records through the DAO, and fetches motion and
 * noise history from the server through the Parse client. It also holds the job handles that
 * callers share, such as the motion loader that LiveMotionUpdater cancels and replaces.
 */
package app.repository

import app.api.ParseClient
import com.teltavio.lollipop.data.MomentDao
import kotlin.coroutines.suspendCoroutine
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONException
import org.json.JSONObject

class MomentRepository(private val client: ParseClient, val momentDao: MomentDao) {

    var pendingJob: Job? = null

    /**
     * Written by LiveMotionUpdater, which cancels the job held here before storing a new one.
     */
    var liveMotionJob: Job? = null

    /**
     * Turns the client's callback into a suspend call that resumes through JsonResponseCallback.
     */
    suspend fun fetchMotionAndNoiseHistory(cameraId: String, start: Long, end: Long): JSONObject =
        suspendCoroutine { continuation ->
            val callback = JsonResponseCallback(continuation)
            val url = "${com.teltavio.lollipop.config.AppConfig.baseUrl}/getMotionAndNoiseHistory"
            try {
                val jObj = JSONObject()
                jObj.put("cameraId", cameraId)
                // Millisecond times are sent as whole seconds, so 1700000123456 becomes
                // 1700000123.
                jObj.put("startTime", start.div(1000))
                jObj.put("endTime", end.div(1000))
                client.send("getMotionAndNoiseHistory", url, jObj, callback)
            } catch (ignored: JSONException) { }
        }

    /** The camera's stored motions (limit -1: all of them), read once off the main thread. */
    fun getLiveMotions(cameraId: String) = liveData(Dispatchers.IO) { emit(momentDao.getMotionsWithLimit(cameraId, -1, 0)) }

    /**
     * Same one-time read as getLiveMotions, but for the camera's noise records.
     */
    fun getLiveNoises(cameraId: String) = liveData(Dispatchers.IO) { emit(momentDao.getNoisesWithLimit(cameraId, -1, 0)) }

    /**
     * Removes both record kinds, motions first, for every camera id given.
     */
    suspend fun deleteMomentsByCameraIds(cameraIds: List<String>) {
        momentDao.deleteMotionsByCameraIds(cameraIds)
        momentDao.deleteNoisesByCameraIds(cameraIds)
    }
}
