/*
 * Ends the suspended profile-update step. A parsed API error or transport error resumes the
 * coroutine with an exception, which the save flow's catch block turns into a toast. A clean reply
 * saves the fragment's baby locally under its key, then resumes with true.
 */
package com.teltavio.lollipop.settings

import android.util.Log
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiResponseParser
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UpdateBabyCallback(
    private val continuation: Continuation<Boolean?>,
    private val fragment: BabyInfoFragment
) : ParseResultCallback {

    override fun onApiCompleted(apiType: String?, data: Any?) {
        // A reply that is not a JSONObject throws here instead of resuming.
        val error = ApiResponseParser.parseError(data as JSONObject)
        if (error != null) {
            Log.d("BabyInfoFragment", "onApiCompleted apiType: $apiType, error: ${error.message}")
            continuation.resumeWithException(Throwable(error.message))
        } else {
            fragment.baby.save(fragment.activity, fragment.baby.getKey())
            continuation.resume(true)
        }
    }

    override fun onApiError(apiType: String?, error: c.a.a.s) {
        continuation.resumeWithException(error)
    }
}
