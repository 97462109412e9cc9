package app.repository

import app.api.ParseClient
import com.teltavio.lollipop.data.MomentDao
import com.bumptech.glide.f_2
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import org.json.JSONException
import org.json.JSONObject

class MomentRepository(private val client: ParseClient, val momentDao: MomentDao) {

    var pendingJob: Job? = null

    var liveMotionJob: Job? = null

    suspend fun fetchMotionAndNoiseHistory(cameraId: String, start: Long, end: Long): Moments =
        suspendCoroutine { continuation ->
            val callback = JsonResponseCallback(continuation)
            val url = "${f_2.z}/getMotionAndNoiseHistory"
            try {
                val jObj = JSONObject()
                jObj.put("cameraId", cameraId)
                // Times arrive in milliseconds and are sent as whole seconds, e.g. 1,699,999 ms
                // becomes 1699.
                jObj.put("startTime", start.div(1000))
                jObj.put("endTime", end.div(1000))
                client.send("getMotionAndNoiseHistory", url, jObj, callback)
            } catch (ignored: JSONException) { }
        }

    /**
     * Clears both motion and noise records for the given cameras, motions first.
     */
    suspend fun deleteMomentsByCameraIds(cameraIds: List<String>) {
        momentDao.deleteMotionsByCameraIds(cameraIds)
        momentDao.deleteNoisesByCameraIds(cameraIds)
    }
}
