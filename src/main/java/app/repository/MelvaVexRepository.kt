/*
 * Marks a list of records as deleted on the server in a single batch call. Each record becomes one
 * PUT request to /parse/classes/{type}/{objectId} that sets delete_flag to true. All of these go
 * into one JSON "requests" array. The per-request results are then checked, and the first error
 * found is thrown.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import app.api.ServerApi
import com.teltavio.lollipop.data.MelvaVex
import com.teltavio.lollipop.data.MelvaVexDao
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class MelvaVexRepository(
    val api: ServerApi,
    val melvaVexDao: MelvaVexDao) {

    /**
     * An empty list still sends a batch, with an empty requests array.
     */
    suspend fun markAsDeleted(data: List<MelvaVex>) {
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requests = JSONObject()
        val methods = JSONArray()
        for (r in data) {
            val request = JSONObject()
            request.put("method", "PUT")
            request.put("path", "/parse/classes/${r.type}/${r.objectId}")
            val body = JSONObject()
            body.put("delete_flag", true)
            request.put("body", body)
            methods.put(request)
        }
        requests.put("requests", methods)
        val requestBody = RequestBody.create(
            mediaType, requests.toString())
        val response = api.batch(requestBody)

        // Entries are checked in order, and the first one with an error throws its message. This
        // can happen even when other updates in the same batch succeeded.
        for (r in response) {
            val error = r.error
            if (error != null) {
                throw Exception(error.error)
            }
        }
    }
}
