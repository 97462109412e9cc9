/*
 * Turns callback results into a coroutine resume: a query success resumes with a version string or
 * null, a failure resumes with the ApiException, and an upload finish resumes with a triple of
 * request id, file value and error message.
 */
package app.camerasettings.plans

import app.network.ApiException
import app.api.ParseResultCallback
import app.api.UploadListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class VersionCheckCallback(
    private val continuation: Continuation<Any?>,
) : UploadListener, ParseResultCallback {

    /**
     * Resumes with the first result's "latest_version", or null when results are empty or missing
     * or a field is missing. A non-JSONObject result throws instead.
     */
    override fun onSuccess(requestId: String?, result: Any?) {
        var mNewAppVersion: String? = null
        val jResult = result as JSONObject
        val jResultArray = jResult.optJSONArray("results") ?: JSONArray()
        if (jResultArray.length() > 0) {
            val mainJsonObject = jResultArray.getJSONObject(0)
            try {
                // The version is assigned before release_note is read, so a missing release_note
                // still resumes with the version.
                mNewAppVersion = mainJsonObject.getString("latest_version")
                val mNewAppRelNote = mainJsonObject.getString("release_note")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        continuation.resumeWith(Result.success(mNewAppVersion))
    }

    override fun onFailure(requestId: String?, error: ApiException) {
        continuation.resumeWithException(error)
    }

    override fun onUploadFinished(requestId: String?, parseFile: Long, e: Exception?) {
        // An upload without an exception reports an empty message in the triple.
        continuation.resumeWith(Result.success(Triple(requestId, parseFile, e?.message ?: "")))
    }
}
