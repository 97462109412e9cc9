/*
 * Adapts two callback styles to one coroutine continuation. As a ParseResultCallback, it parses
 * the JSON response into SharedUser objects and resumes with that list, or resumes with the
 * ApiException. As an OnCompleteListener, it resumes with the task's String result, or null when
 * the task failed.
 */
package app.repository

import app.api.ParseJsonUtils
import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.provider.LollipopContent
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

class SharedUsersCallback(
        private val continuation: Continuation<Any?>
) : ParseResultCallback, OnCompleteListener<Any?> {

    override fun onSuccess(name: String?, response: Any?) {
        val ret = mutableListOf<LollipopContent.SharedUser>()
        // The response must be a JSONObject, or the cast throws.
        ParseJsonUtils.parseSharedUsers(response as JSONObject, ret)
        continuation.resume(ret)
    }

    override fun onFailure(name: String?, error: ApiException) {
        continuation.resumeWithException(error)
    }

    override fun onComplete(task: Task<Any?>) {
        val result = if (task.isSuccessful) task.result as String? else null
        continuation.resume(result)
    }
}
