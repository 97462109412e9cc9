/*
 * Sends a schedule's enable flag, duration, and UTC start and end hours as a JSON body to the
 * update endpoint keyed by its objectId. It returns the Retrofit response only when the call
 * succeeds.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import com.teltavio.lollipop.data.VideoSummarySchedule
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

internal suspend fun VideoSummaryScheduleRepository.updateSchedule(schedule: VideoSummarySchedule): Response<ResponseBody> {
    val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
    val jsonBody = JSONObject().apply {
        put("enable", schedule.enable)
        put("duration", schedule.duration)
        put("startUTCHour", schedule.startUTCHour)
        put("endUTCHour", schedule.endUTCHour)
    }
    val response = api.updateVideoSummarySchedule(
        schedule.objectId,
        body = RequestBody.create(MEDIA_TYPE_JSON, jsonBody.toString())
    )

    // Any non-2xx code becomes a RuntimeException carrying the code and the error body text, which
    // propagates through syncSchedule into scheduleUpdate's coroutineScope.
    if (!response.isSuccessful) {
        throw RuntimeException("updateSchedules: ${response.code()} ${response.errorBody()?.string()}")
    }
    return response
}
