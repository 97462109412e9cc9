/*
 * Turns a callback-style camera lookup into a coroutine result. It resumes with a BabyCamera built
 * from the first "results" entry, or resumes with the ApiException on failure.
 */
package app.repository

import app.network.ApiException
import app.api.ParseResultCallback
import app.util.LogUtils
import com.teltavio.lollipop.provider.LollipopContent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

class CameraFetchCallback(
    private val continuation: Continuation<LollipopContent.BabyCamera>
) : ParseResultCallback {
    override fun onSuccess(apiName: String?, response: Any?) {
        val parseResultJson = response as JSONObject
        val jsonArray = parseResultJson.optJSONArray("results")
        val camera = LollipopContent.BabyCamera()

        // An empty results array still resumes with a default-constructed BabyCamera instead of
        // failing. A missing array goes to the else branch.
        if (jsonArray != null && jsonArray.length() == 0) {
            LogUtils.log("[requestCameraFromParse] jsonArray length is 0.", "IabDebug")
        } else {
            camera.parseJson(jsonArray?.optJSONObject(0))
        }
        continuation.resume(camera)
    }

    override fun onFailure(apiName: String?, error: ApiException) {
        continuation.resumeWithException(error)
    }
}
