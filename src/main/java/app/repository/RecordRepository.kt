/*
 * Keeps a local table of DVR records for each camera up to date. refresh walks backwards from now
 * in 10-day windows, down to the newest stored update time or about 30 days back when none is
 * stored. It fetches each window through the ParseClient callback and stores the results or an
 * empty marker. It then purges expired rows and flags the newest remaining record.
 */
package app.repository

import android.util.Log
import app.api.ParseClient
import app.network.ApiException
import com.teltavio.lollipop.data.Record
import com.teltavio.lollipop.data.RecordDao
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine

class RecordRepository(val client: ParseClient, val recordDao: RecordDao) {

    var job: Job? = null

    /**
     * Suspends until RecordsResponseListener resumes the continuation; times go out in seconds, so
     * 1700000000123 ms is sent as 1700000000.
     */
    private suspend fun fetchDvrData(cameraId: String, startTime: Long, endTime: Long): List<Record> = suspendCoroutine { cont ->
        val jsonBody: JSONObject
        val handler = RecordsResponseListener(cont, this, cameraId)
        try {
            val url = com.teltavio.lollipop.config.AppConfig.baseUrl + "/getDVRData"
            jsonBody = JSONObject()
            jsonBody.put("cameraId", cameraId)
            jsonBody.put("startTime", startTime.div(1000))
            jsonBody.put("endTime", endTime.div(1000))
            client.send("getDVRData", url, jsonBody, handler)
        } catch (e: JSONException) {
        }
    }

    private fun getLastRecordingTime(): Long {
        // Fixed 30-day lookback, used only when the camera has no stored update time.
        return TimeUnit.DAYS.toMillis(30)
    }

    suspend fun refresh(cameraId: String) {
        withContext(Dispatchers.IO) {
            try {
                val until = System.currentTimeMillis()
                val beginUtcTime = until
                val CYCLE = TimeUnit.DAYS.toMillis(10) // Duration to get the latest DVR record data
                // Lower bound: the newest stored time, or now minus 30 days plus one second.
                val to = recordDao.getLatestUpdateTime(cameraId) ?: (until - getLastRecordingTime() + 1000)
                val startingTime = System.currentTimeMillis()
                // Example: now=N and to=N−25d give the windows [N−10d,N], [N−20d,N−10d] and
                // [N−25d,N−20d], because the last step clamps newFrom to the lower bound.
                for (current in until downTo to step CYCLE) {
                    val newFrom = if (current - to < CYCLE) to else current - CYCLE
                    val recordList = fetchDvrData(cameraId, newFrom, current)
                    if (recordList.isNotEmpty()) {
                        recordDao.insertAll(recordList)
                    } else {
                        // update latest DVR record when it is loaded to the latest
                        recordDao.insert(Record(cameraId = cameraId,
                            timestamp = current,
                            duration = 0,
                            expirationDate = current + TimeUnit.DAYS.toMillis(7),
                            url = ""))
                    }
                }

                // Cleanup runs only after every window is fetched, so expired rows are deleted
                // before the newest remaining record is flagged.
                recordDao.run {
                    // find all the records that already expired
                    val expiredList = getExpiredRecord(cameraId, System.currentTimeMillis())

                    // remove expired records
                    deleteAll(expiredList)

                    // update latest flag
                    getLatestRecord(cameraId)?.let {
                        it.isLatest = true
                        update(it)
                    }
                }

                val finishingTime = System.currentTimeMillis()
                Log.d("RecordRepository", "refresh finish: from: $to, to: $beginUtcTime, spent: ${finishingTime - startingTime}")
            } catch (e: ApiException) {
                // Only ApiException is caught; refresh then returns normally and keeps whatever
                // windows were already inserted.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }
}
