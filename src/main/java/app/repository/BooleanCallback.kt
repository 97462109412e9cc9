/*
 * Bridges a ParseResultCallback to a suspended Boolean: success resumes with true whatever the
 * response holds, and failure resumes by throwing the ApiException.
 */
package app.repository

import app.api.ParseResultCallback
import app.network.ApiException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class BooleanCallback(private val continuation: Continuation<Boolean>) : ParseResultCallback {
    override fun onFailure(name: String?, error: ApiException) {
        continuation.resumeWithException(error)
    }

    override fun onSuccess(name: String?, response: Any?) {
        continuation.resume(true)
    }
}
