/*
 * Marks an event as read by the current user on the server, then mirrors that change in the local
 * Room table.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import com.teltavio.lollipop.data.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

class MarkAsReadCoroutine(
    private val repository: EventRepository,
    private val event: Event
) {
    suspend operator fun invoke(): Response<ResponseBody> {
        val mediaType = "application/json; charset=utf-8".toMediaType()

        val jsonObj = JSONObject()
        val readObj = JSONObject().apply {
            // The body becomes {"read":{"__op":"AddUnique","objects":[userId]}}, which asks the
            // server to add the user to the read array only if the user is not already there.
            put("__op", "AddUnique")
        }
        val array = JSONArray()
        val userId = repository.apiClient.currentUser?.objectId
        array.put(userId)
        readObj.put("objects", array)
        jsonObj.put("read", readObj)
        val body = RequestBody.create(mediaType, jsonObj.toString())

        val response = repository.parseApi.updateEvent(event.objectId, body)
        // Throwing here leaves the local row unchanged when the server rejects the update; the
        // message carries the status code, the error body and the JSON that was sent.
        if (!response.isSuccessful) {
            throw RuntimeException("markAsRead: ${response.code()} ${response.errorBody()?.string()} $jsonObj")
        }
        // update local event
        event.read = JSONArray().apply { put(repository.apiClient.currentUser?.objectId) }
        withContext(Dispatchers.IO) { repository.eventDao.update(event) } // Room refuses the main thread

        return response

    }
}
