/*
 * Adapts a ParseResultCallback to a coroutine Continuation: success parses the first entry of the
 * response's "results" array into AppVersionInfo, and failure resumes with the ApiException.
 */
package app.repository

import app.api.ParseResultCallback
import com.teltavio.lollipop.data.AppVersionInfo
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.Continuation

internal class AppVersionCallback(private val continuation: Continuation<AppVersionInfo>) :
    ParseResultCallback {
    override fun onSuccess(requestTag: String?, raw: Any?) {
        val json = (raw as JSONObject)
        // A missing or empty results array makes getJSONObject(0) throw, and runCatching turns
        // that into a failed Result rather than an exception.
        val version = runCatching {
            val results = json.optJSONArray("results") ?: JSONArray()
            val resultObject = results.getJSONObject(0)
            AppVersionInfo.parse(resultObject)
        }

        continuation.resumeWith(version)
    }

    override fun onFailure(requestTag: String?, error: app.network.ApiException) {
        error.toString()
        continuation.resumeWith(Result.failure(error))
    }

}
