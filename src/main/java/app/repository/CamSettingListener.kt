/*
 * Bridges a ParseResultCallback to a suspended coroutine. A failure resumes the continuation with
 * the ApiException, and a success resumes it with camera settings parsed from the JSON result.
 */
package app.repository

import app.api.ParseJsonUtils
import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.provider.LollipopContent
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CamSettingListener(
  private val continuation: Continuation<List<LollipopContent.CamSetting>>,
) : ParseResultCallback {
  override fun onFailure(tag: String?, error: ApiException) {
    continuation.resumeWithException(error)
  }

  override fun onSuccess(tag: String?, result: Any?) {
    // The cast requires a JSONObject result. The continuation may be resumed only once per call.
    continuation.resume(ParseJsonUtils.parseCamSettings(result as JSONObject))
  }
}
