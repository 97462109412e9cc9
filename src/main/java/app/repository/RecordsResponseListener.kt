/*
 * Converts a records response into Record objects for one camera and resumes the waiting coroutine
 * with them, or with the ApiException on failure. Each item under "result" has its seconds scaled
 * to milliseconds, and a day count is read from its URL to set the expiration date.
 */
package app.repository

import android.net.Uri
import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.data.Record
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class RecordsResponseListener(
  private val resultContinuation: Continuation<List<Record>>,
  private val source: RecordRepository,
  private val ownerId: String,
) : ParseResultCallback {
  override fun onSuccess(tag: String?, result: Any?) {
    val json = result as JSONObject
    val list = json.getJSONArray("result")
    val records = mutableListOf<Record>()
    val size = list.length()
    for (idx in 0 until size) {
      val item = list.getJSONObject(idx)
      val timestamp = item.getLong("timestamp") * 1000L // convert s to ms
      val duration = item.getLong("duration") * 1000L // convert s to ms
      val url = item.getString("url")
      // Number after the last '-' of the second path segment, 7 when it can't be read
      val videoId = try {
        val requestUrl = Uri.parse(url)
        val tokens = requestUrl.pathSegments[1].split("-")
        val id = tokens[tokens.size - 1]
        // For the path /v/rec-30/a.mp4 the second segment is rec-30, so videoId is 30 and
        // expirationDate is timestamp + 30 × 86,400,000 ms. Each fallback to 7 is reported to
        // Crashlytics.
        id.toInt()
      } catch (ex: Exception) {
        FirebaseCrashlytics.getInstance().recordException(ex)
        7
      }

      records.add(
        Record(
          cameraId = ownerId,
          timestamp = timestamp,
          duration = duration,
          expirationDate = timestamp + videoId * 86_400_000L, // days to ms
          url = url,
        )
      )
    }

    records.size
    resultContinuation.resume(records)
  }

  override fun onFailure(tag: String?, error: ApiException) {
    resultContinuation.resumeWithException(error)
  }
}
