package app.media

import app.api.ParseResultCallback
import app.network.ApiException
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class UploadUrlCallback(
    private val continuation: Continuation<ImageFile>
) : ParseResultCallback {
    override fun onSuccess(requestTag: String?, result: Any?) {
        // The first entry of "result" holds the signed file name and its upload url
        val response = result as JSONObject
        // A missing or empty "result" array makes get(0) throw JSONException, which the awaiting
        // call rethrows.
        continuation.resumeWith(runCatching {
            val file = (response.optJSONArray("result") ?: JSONArray()).get(0) as JSONObject
            val nameNew = file.optString("nameNew")
            val url = file.optString("url")
            ImageFile(nameNew, url)
        })
    }

    override fun onFailure(requestTag: String?, error: ApiException) {
        // Failures surface as the ApiException thrown from the suspended call.
        continuation.resumeWithException(error)
    }
}
