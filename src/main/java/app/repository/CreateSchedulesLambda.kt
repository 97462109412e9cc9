/*
 * Builds one batch request that asks the server to create two video_summary_schedule rows for one
 * camera, sends it through repository.api.batch, and throws if any entry in the reply reports an
 * error. Both rows are enabled, have duration 30 and point at the same camera. They differ only in
 * their UTC hour window.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import com.teltavio.lollipop.data.ParseBatchResponse
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class CreateSchedulesLambda(private val cameraId :String, private val repository: VideoSummaryScheduleRepository) {
    suspend operator fun invoke() {
        val JSON = "application/json; charset=utf-8".toMediaType();
        val jsonBodyObj0 = JSONObject()
        jsonBodyObj0.put("method", "POST")
        jsonBodyObj0.put("path", "/parse/classes/video_summary_schedule")
        val bodyForJsonBodyObj0 = JSONObject()
        // The camera pointer is built by the repository from cameraId. It is requested again for
        // the second body, not shared between the two objects.
        bodyForJsonBodyObj0.put("camera", repository.cameraPointer(cameraId))
        bodyForJsonBodyObj0.put("enable", true)
        bodyForJsonBodyObj0.put("duration", 30)
        bodyForJsonBodyObj0.put("startUTCHour", 0)
        bodyForJsonBodyObj0.put("endUTCHour", 12)
        jsonBodyObj0.put("body", bodyForJsonBodyObj0)
        val jsonBodyObj1 = JSONObject()
        jsonBodyObj1.put("method", "POST")
        jsonBodyObj1.put("path", "/parse/classes/video_summary_schedule")
        val bodyForJsonBodyObj1 = JSONObject()
        bodyForJsonBodyObj1.put("camera", repository.cameraPointer(cameraId))
        bodyForJsonBodyObj1.put("enable", true)
        bodyForJsonBodyObj1.put("duration", 30)
        // The second window mirrors the first: start 12 and end 0, against start 0 and end 12
        // above.
        bodyForJsonBodyObj1.put("startUTCHour", 12)
        bodyForJsonBodyObj1.put("endUTCHour", 0)
        jsonBodyObj1.put("body", bodyForJsonBodyObj1)

        val jsonArrayObj = JSONArray()
        jsonArrayObj.put(jsonBodyObj0)
        jsonArrayObj.put(jsonBodyObj1)

        val jsonObj = JSONObject()
        // Batch body shape: {"requests":[{method, path, body}, …]}, one entry per object to
        // create, in array order.
        jsonObj.put("requests", jsonArrayObj)

        val requestBody = RequestBody.create(JSON, jsonObj.toString())
        val list: List<ParseBatchResponse> = repository.api.batch(requestBody)
        // Replies are checked in order. The first entry carrying an error throws with that entry's
        // message, so later entries are not examined. Nothing is undone here before throwing.
        list.forEach { resp ->
            val error = resp.error
            if (error != null) {
                throw Exception(error.error)
            }
        }
    }
}
