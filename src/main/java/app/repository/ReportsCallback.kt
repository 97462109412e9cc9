/*
 * Adapts a callback result to a coroutine continuation. Success maps each entry of the response's
 * results array to a VelteNiaEditItem and resumes with the list; failure resumes with the
 * ApiException.
 */
package app.repository

import app.network.ApiException
import app.api.ParseResultCallback
import app.veltenia.VelteNiaEditItem
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.Continuation

class ReportsCallback(
    private val continuation: Continuation<List<VelteNiaEditItem>>
) : ParseResultCallback {

    override fun onSuccess(tag: String?, response: Any?) {
        val logs = mutableListOf<VelteNiaEditItem>()
        // A missing results array yields an empty list rather than an error.
        val jsonLogs = (response as JSONObject).optJSONArray("results") ?: JSONArray()
        for (i in 0 until jsonLogs.length()) {
            val jsonLog = jsonLogs[i] as JSONObject
            // optLong gives 0 for a missing time, and both times are multiplied by 1000, so a
            // startAt of 1700 becomes 1700000.
            logs.add(
                VelteNiaEditItem(
                    state = jsonLog.optString("groundTruth"),
                    startTime = jsonLog.optLong("startAt") * 1000,
                    endTime = jsonLog.optLong("endAt") * 1000,
                    notes = jsonLog.optString("note")
                )
            )
        }
        continuation.resumeWith(Result.success(logs))
    }

    override fun onFailure(tag: String?, error: ApiException) {
        continuation.resumeWith(Result.failure(error))
    }
}
