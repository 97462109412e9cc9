/*
 * Posts a snapshot request for one camera and time range through ParseClient. The coroutine
 * suspends, and its continuation is handed to a SnapshotListCallback together with this fetcher
 * and the camera id.
 */
package app.repository

import app.api.ParseClient
import com.teltavio.lollipop.data.Snapshot
import com.teltavio.lollipop.data.SnapshotDao
import kotlinx.coroutines.Job
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

class SnapshotFetcher(private val client: ParseClient, val snapshotDao: SnapshotDao) {
    var scope: Job? = null
    
    suspend fun fetchSnapshot(cameraId: String, startTime: Long, endTime: Long): List<Snapshot> {

        return suspendCoroutine { cont ->
            val urlSuffix = "getSnapshot"
            val callback = SnapshotListCallback(cont, this, cameraId)

            val url = com.teltavio.lollipop.config.AppConfig.baseUrl + "/getSnapshot"

            try {
                val request = JSONObject()
                request.put("cameraId", cameraId)
                // Start and end times arrive in milliseconds and are sent as whole seconds by
                // integer division, so 1700000000999 becomes 1700000000.
                request.put("startTime", startTime/1000)
                request.put("endTime",endTime/1000)
                client.send(urlSuffix, url, request, callback)
            } catch (e: JSONException) {
                // the request is not sent when its body cannot be built
            }
        }

    }

}
