package app.veltenia

import android.text.TextUtils
import app.repository.ReportsCallback
import app.repository.VelteNiaRepository
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

/**
 * Refreshes the sleep-log report list for the view model's camera and the given day.
 */
class SleepReportRefresher(
  private val viewModel: VelteNiaViewModel,
  private val dayStart: Long
) {
  /**
   * Suspends until ReportsCallback resumes the continuation with the report list.
   */
  suspend fun run() {
    val velteNiaEditItems = viewModel.velteNiaEditItems
    val repository: VelteNiaRepository = viewModel.velteNiaRepository
    val cameraId = viewModel.cameraId
    val sleepReports = suspendCoroutine { continuation ->
      val api = repository.remote
      val query = HashMap<String, Any?>()
      // With no camera id, the query carries no camera filter.
      if (!TextUtils.isEmpty(cameraId)) {
        query["cameraId"] = cameraId
      }
      // Reports that start before the end of the day and end after its start, in seconds.
      val conditions = JSONArray()
      val startCondition = JSONObject()
      val endCondition = JSONObject()
      val startBefore = JSONObject()
      val endAfter = JSONObject()
      try {
        // dayStart is in milliseconds and the day spans 86400000 ms; the server gets seconds. For
        // dayStart = 1,700,000,000,000 this gives startAt < 1,700,086,400 and endAt >
        // 1,700,000,000.
        startBefore.put("\$lt", (dayStart + 86400000L) / 1000L)
        endAfter.put("\$gt", dayStart / 1000L)
        startCondition.put("startAt", startBefore)
        endCondition.put("endAt", endAfter)
        conditions.put(startCondition)
        conditions.put(endCondition)
        query["\$and"] = conditions
      } catch (e: JSONException) {
        e.toString()
      }
      api.query("getSleepReport", query, null, "-createdAt", null, ReportsCallback(continuation))
    }
    // A fresh list instance is posted to velteNiaEditItems.
    velteNiaEditItems.value = ArrayList(sleepReports)
  }
}
