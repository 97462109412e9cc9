/*
 * Syncs one camera's video summary schedules from the server into the local DAO, running that work
 * on the IO dispatcher. refresh builds a Parse-style where filter from cameraPointer. It then
 * stores the results, or, when there are not exactly two, clears the local rows and deletes each
 * remote schedule through DeleteScheduleCoroutine.
 */
package app.repository

import app.api.ServerApi
import com.teltavio.lollipop.data.VideoSummaryScheduleDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

class VideoSummaryScheduleRepository(
    val api: ServerApi,
    val dao: VideoSummaryScheduleDao
) {

    suspend fun refresh(
        cameraId: String
    ) {
        withContext(Dispatchers.IO) {

            // where={"camera":{"__type":"Pointer","className":"camera","objectId":"..."}}
            val where = JSONObject().apply {
                put("camera", cameraPointer(cameraId))
            }.toString()

            val response = api.getVideoSummarySchedules(where)

            val videoSummarySchedules = response.results
            // With three results, the camera's local rows are dropped and all three are deleted
            // remotely; with zero, only the local delete runs. Deletes run one after another, and
            // a failing one throws and stops the rest.
            if (videoSummarySchedules.size != 2) {
                // delete them all
                dao.delete(cameraId)
                videoSummarySchedules.map { it.objectId }.forEach { id ->
                    deleteSchedule(id)
                }
            }
            else {
                dao.insertAll(videoSummarySchedules)
            }
        }
    }

    suspend fun updateSchedule(
        cameraId: String,
        enabled: Boolean? = null,
        value: Int? = null
    ) {
        coroutineScope {
            scheduleUpdate(cameraId, enabled, value)
        }
    }

    private suspend fun deleteSchedule(id: String) {
        withContext(Dispatchers.IO) {
            DeleteScheduleCoroutine(api, id).run()
        }
    }

    // Parse pointer to a camera object
    fun cameraPointer(cameraId: String): JSONObject {
        return JSONObject().apply {
            put("__type", "Pointer")
            put("className", "camera")
            put("objectId", cameraId)
        }
    }
}
