/*
 * Deletes one video summary schedule through the server API. Any non-success status throws with
 * the code and error body in the message; otherwise the response is returned.
 */
package app.repository

import app.api.ServerApi
import okhttp3.ResponseBody
import retrofit2.Response

class DeleteScheduleCoroutine(private val api: ServerApi, private val id: String) {
    suspend fun run(): Response<ResponseBody> {

        val response = api.deleteVideoSummarySchedule(id)

        if (!response.isSuccessful)
            throw RuntimeException("createSchedule: ${response.code()} ${response.errorBody()?.string()}")

        return response
    }
}
