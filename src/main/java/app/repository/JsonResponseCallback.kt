/*
 * Turns a parse callback into a coroutine continuation: success resumes with the response's nested
 * result object, and failure resumes with the exception.
 */
package app.repository

import app.api.ParseResultCallback
import app.network.ApiException
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class JsonResponseCallback(val continuation: Continuation<JSONObject>) : ParseResultCallback {
    override fun onSuccess(tag: String?, result: Any?) {
        // If the result is not a JSONObject or has no result object, this throws and the
        // continuation is never resumed.
        continuation.resume((result as JSONObject).getJSONObject("result"))
    }

    override fun onFailure(reqTag: String?, e: ApiException) {
        continuation.resumeWithException(e)
    }
}
