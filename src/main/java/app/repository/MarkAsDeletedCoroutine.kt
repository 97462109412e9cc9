/*
 * Marks one video summary as deleted on the server by sending a delete flag, then removes that
 * summary from the local database.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import com.teltavio.lollipop.data.VideoSummary
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class MarkAsDeletedCoroutine(private val repository: VideoSummaryRepository,
                             private val summary: VideoSummary) {
    suspend operator fun invoke(): Response<ResponseBody> {
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val json = JSONObject().apply {
            put("delete_flag", true)
        }
        val requestBody = RequestBody.create(mediaType, json.toString())
        val response = repository.api.updateVideoSummary(summary.objectId, requestBody)
        // A failed request throws a RuntimeException that carries the status message, the error
        // body and the JSON that was sent.
        if (!response.isSuccessful) {
            throw RuntimeException("markAsDeleted: ${response.message()} ${response.errorBody()?.string()} $json")
        }

        // This runs only after a successful update, so a failed request leaves the local row in
        // place.
        repository.summaryDao.delete(listOf(summary))

        return response
    }
}
