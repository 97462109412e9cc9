/*
 * Deletes shared_user objects with one batch call. invoke builds a JSON body with one DELETE entry
 * per id under "requests", posts it through the repository's parseApi.batch, and returns the list
 * that call gives back. deleteSharedUsers creates the job and invokes it at once.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import com.teltavio.lollipop.data.ParseBatchResponse
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

internal class SharedUserBatchDeleteJob(
    private val repository: SharedUserRepository,
    private val invalidUserIdList: List<String>
) {
    suspend operator fun invoke(): List<ParseBatchResponse> {
        val mediaType = "application/json; charset=utf-8".toMediaType()

        val parentJson = JSONObject()
        val requestArray = JSONArray()

        // Each id becomes {"method":"DELETE","path":"/parse/classes/shared_user/<id>"}, and an
        // empty id list sends "requests": [].
        for (userId in invalidUserIdList) {

            val tmpJson = JSONObject().apply {
                put("method", "DELETE")
                put("path", "/parse/classes/shared_user/$userId")
            }

            requestArray.put(tmpJson)
        }

        parentJson.put("requests", requestArray)

        val body = parentJson.toString()

        val requestBody = RequestBody.create(mediaType, body)

        return repository.parseApi.batch(requestBody)
    }
}

suspend fun SharedUserRepository.deleteSharedUsers(objectIds: List<String>) = SharedUserBatchDeleteJob(this, objectIds)()
