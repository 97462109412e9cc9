/*
 * Flags events as deleted on the Parse server in one batch request, then removes them locally
 * through eventDao. Each event becomes a PUT that sets delete_flag on its event object.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.data.ParseBatchResponse
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

suspend fun EventRepository.markAsDelete(eventList: List<Event>) {
    val json = "application/json; charset=utf-8".toMediaType()
    val jsonObject = JSONObject()
    val requestsJsonArray = JSONArray()
    eventList.forEach { event ->
        val objectJsonObject = JSONObject()
        objectJsonObject.put("method", "PUT")
        objectJsonObject.put("path", "/parse/classes/event/${event.objectId}")
        val bodyJsonObject = JSONObject()
        bodyJsonObject.put("delete_flag", true)
        objectJsonObject.put("body", bodyJsonObject)
        requestsJsonArray.put(objectJsonObject)
    }
    // An empty event list still sends a batch with an empty requests array.
    jsonObject.put("requests", requestsJsonArray)
    val body = RequestBody.create(json, jsonObject.toString())
    val result: List<ParseBatchResponse> = parseApi.batch(body)
    // The first entry carrying an error throws with its message before the local delete runs.
    result.forEach {
        it.error?.let { error ->
            throw Exception(error.error)
        }
    }
    eventDao.deleteAll(eventList)
}
