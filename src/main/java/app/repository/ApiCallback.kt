/*
 * Turns callback-style results into the result of one suspended coroutine. Whichever terminal
 * callback fires resumes the stored continuation with a list of cameras, an uploaded image's paths
 * or an exception. A continuation may be resumed only once, so each instance serves a single call.
 */
package app.repository

import android.text.TextUtils
import app.api.ParseResultCallback
import app.api.UploadStateListener
import app.media.ImageFile
import com.teltavio.lollipop.provider.LollipopContent.BabyCamera
import com.teltavio.lollipop.provider.LollipopContent.CamSetting
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * A bridge between RPC callbacks and coroutines.
 */
class ApiCallback(private val continuation: Continuation<Any>) : ParseResultCallback, UploadStateListener {
    override fun onSuccess(key: String?, obj: Any?) {
        val response: JSONObject = obj as JSONObject
        val cameras = ArrayList<BabyCamera>()

        // If "results" is missing or not an array, the outer catch ends parsing and the caller
        // gets an empty list.
        try {
            val results = response.getJSONArray("results")
            for (i in 0 until results.length()) {
                // A per-entry catch means one malformed camera is skipped while the other entries
                // are still returned.
                try {
                    val res = results.getJSONObject(i)
                    val cam = BabyCamera()
                    cam.parseJson(res)

                    // "cam_setting" is optional; when it is absent, mCamSetting is left as
                    // BabyCamera sets it.
                    if (res.has("cam_setting")) {
                        val setting = CamSetting()
                        cam.mCamSetting = setting
                        setting.parseJson(res.getJSONObject("cam_setting"))
                    }

                    cameras.add(cam)
                } catch (e: JSONException) {
                    response.toString()
                    e.printStackTrace()
                }
            }
        } catch (e: JSONException) {
            response.toString()
            e.printStackTrace()
        }
        // This runs after both catches, so the coroutine always resumes normally here, possibly
        // with an empty list, and never with a parse exception.
        continuation.resume(cameras)
    }

    /**
     * An exception is passed straight to the caller. With no exception but an empty or null path,
     * the call fails with a generic error. Otherwise the call resumes with an ImageFile.
     */
    override fun onFailed(serverPath: String?, localPath: String?, e: java.lang.Exception?) {
        if (e != null) {
            continuation.resumeWithException(e)
        } else if (TextUtils.isEmpty(serverPath) || TextUtils.isEmpty(localPath)) {
            continuation.resumeWithException(RuntimeException("Upload file fail"))
        } else {
            // TextUtils.isEmpty is true for null, so both paths are non-null at this point.
            continuation.resume(ImageFile(serverPath!!, localPath!!))
        }
    }

    override fun onFailure(type: String?, error: app.network.ApiException) {
        continuation.resumeWithException(error)
    }

    /**
     * Start notifications are ignored, so the coroutine stays suspended until a success or failure
     * callback arrives.
     */
    override fun onStarted() = Unit
}
