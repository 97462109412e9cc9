/*
 * Passes a callback-style server result into a suspended coroutine. onSuccess turns the result
 * array of snapshot URLs into Snapshot objects and resumes the continuation with the list.
 * onFailure resumes it with the ApiException. Each URL supplies its capture timestamp from the
 * file name and its retention in days from the path, with 7 days as the default.
 */
package app.repository

import android.net.Uri
import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.data.Snapshot
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SnapshotListCallback(private val continuation: Continuation<List<Snapshot>>,
                           private val repository: SnapshotFetcher,
                           private val cameraId: String): ParseResultCallback {
    override fun onSuccess(tag: String?, res: Any?) {
        (res as JSONObject).let {
            val urlList: JSONArray = it.getJSONArray("result")
            val list: ArrayList<Snapshot> = ArrayList()
            for (i in 0 until urlList.length()) {
                val url = urlList[i] as String
                // The file name is the capture timestamp.
                val fileName = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".jpg"))
                // For example, ".../1700000000000.jpg" gives 1700000000000; a file name that is
                // not a number throws here, outside the try below.
                val ts = fileName.toLong()
                var days = 7
                try {
                    // The second path segment starts with the retention in days.
                    days = Uri.parse(url).pathSegments[1].split('-')[0].toInt()
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
                // The expiry adds the retention in milliseconds to the capture time; the default 7
                // days adds 604800000.
                val snapshot = Snapshot(cameraId, ts, ts + days.toLong() * 86400000L, url)
                list.add(snapshot)
            }
            continuation.resume(list)
        }
    }

    override fun onFailure(tag: String?, error: ApiException) {
        continuation.resumeWithException(error)
    }
}
