/*
 * Brings one camera's stored snapshots up to date. It fetches every snapshot from the newest
 * stored timestamp up to now, deletes the expired ones and flags the latest one. An ApiException
 * is recorded and ends the refresh, but windows already inserted are kept.
 */
package app.repository

import android.util.Log
import app.network.ApiException
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal suspend fun SnapshotFetcher.refresh(cameraId: String) {
    try {
        val to = System.currentTimeMillis()
        // Without a stored snapshot, start 30 days back (plus one second).
        val from = snapshotDao.getLastTimestamp(cameraId) ?: to - 2592000000L + 1 * 1000
        val begin = System.currentTimeMillis()
        // Fetch in ten-day windows, newest first.
        for (timestamp in to downTo from step 864000000L) {
            // The oldest window is clipped to from; for example, a start 25 days back gives
            // windows of 10, 10 and 5 days.
            val rangeFrom = if (timestamp - from < 864000000L) from else timestamp - 864000000L
            snapshotDao.insertAll(fetchSnapshot(cameraId, rangeFrom, timestamp))
        }
        val expired = snapshotDao.getExpiredSnapshots(cameraId, System.currentTimeMillis())
        snapshotDao.deleteAll(expired)
        snapshotDao.getLatestSnapshot(cameraId)?.let {
            it.isLatest = true
            snapshotDao.update(it)
        }
        Log.d("SnapshotRepository", "refresh finish: from: $from, to: $to, spent: ${System.currentTimeMillis() - begin}")
    } catch (ex: ApiException) {
        FirebaseCrashlytics.getInstance().recordException(ex)
    }
}
