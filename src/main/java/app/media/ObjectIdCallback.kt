/*
 * Turns a callback-style result into a suspended coroutine's outcome: success resumes it with the
 * response's "objectId", failure resumes it with the ApiException.
 */
package app.media

import app.network.ApiException
import app.api.ParseResultCallback
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ObjectIdCallback(
    val continuation: Continuation<String>
): ParseResultCallback {
    override fun onSuccess(tag: String?, response: Any?) {
        // The response must be a JSONObject or the cast throws, while a missing "objectId" key
        // does not throw.
        continuation.resume((response as JSONObject).optString("objectId"))
    }

    override fun onFailure(tag: String?, error: ApiException) {
        continuation.resumeWithException(error)
    }
}
