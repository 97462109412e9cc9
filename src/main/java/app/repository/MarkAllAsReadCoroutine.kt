/*
 * Marks events read for the given cameras. It posts a JSON body with the current user's id and the
 * camera ids, and only if the server call succeeds does it mark events read in the local DAO and
 * return the response.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

class MarkAllAsReadCoroutine(
    final val repository: EventRepository,
    final val cameraIds: List<String>,
) {

    suspend fun run(): Response<ResponseBody> {
        val mediaTypeJson = "application/json; charset=utf-8".toMediaType()

        val payloadObj = JSONObject().apply {
            // With no current user, org.json's put with a null value leaves userId out of the
            // body.
            put("userId", this@MarkAllAsReadCoroutine.repository.apiClient.currentUser?.objectId)
            val idArray = JSONArray()
            this@MarkAllAsReadCoroutine.cameraIds.forEach { cameraId ->
                idArray.put(cameraId)
            }
            put("cameraIds", idArray)
        }
        val requestBody = RequestBody.create(mediaTypeJson, payloadObj.toString())
        val response: Response<ResponseBody> = this@MarkAllAsReadCoroutine.repository.parseApi.updateEventRead(requestBody)
        if (!response.isSuccessful) {
            // Throwing here skips the local update, so the database only changes after the server
            // accepts it.
            throw RuntimeException()
        }

        val userIdArray = JSONArray().apply {
            put(this@MarkAllAsReadCoroutine.repository.apiClient.currentUser?.objectId)
        }
        this@MarkAllAsReadCoroutine.repository.eventDao.markAllAsRead(userIdArray.toString())
        return response
    }
}
