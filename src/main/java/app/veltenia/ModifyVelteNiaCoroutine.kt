/*
 * Sends a sleep log edit to the server and suspends until the reply callback resumes the
 * coroutine. It then refreshes the camera's logs up to now and calls the caller's callback.
 */
package app.veltenia

import android.text.TextUtils
import app.repository.BooleanCallback
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

suspend fun VelteNiaViewModel.modifyVelteNia(
  cameraId: String,
  startTime: Long,
  endTime: Long,
  newState: String?,
  note: String?,
  callback: () -> Unit
) {
  val repo = velteNiaRepository
  suspendCoroutine<Boolean> { cont ->
    val callback = BooleanCallback(cont)
    val url = com.teltavio.lollipop.config.AppConfig.baseUrl + "/modifyCameraVeltenia"
    try {
      val requestJson = JSONObject().apply {
        put("cameraId", cameraId)
        // The server takes seconds, so 1700000000123 ms is sent as 1700000000.
        put("startTime", startTime / 1000L)
        put("endTime", endTime / 1000L)
        put("newState", newState)
        if (!TextUtils.isEmpty(note)) {
          put("note", note)
        }
      }
      repo.remote.send("modifyCameraVeltenia", url, requestJson, callback)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }
  repo.refresh(cameraId, System.currentTimeMillis())

  // This is the parameter, not the BooleanCallback that shadows it inside the lambda.
  callback()
}
