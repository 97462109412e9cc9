/*
 * Looks up the camera's video summaries that the DAO reports as expired against the current time
 * as an ISO date string, deletes them, and logs the count.
 */
package app.repository

import android.util.Log
import app.media.formatIsoDate

internal class DeleteExpiredSummaries(
    private val repository: VideoSummaryRepository,
    private val cameraId: String
) {
    suspend operator fun invoke(): Int {
        var expiredSummaries = repository.summaryDao.getExpiredVideoSummaries(
            cameraId,
            formatIsoDate(System.currentTimeMillis())
        )
        // The whole fetched list is handed to the DAO at once, even when it is empty.
        repository.summaryDao.delete(expiredSummaries)
        val d = Log.d("VideoSummaryRepository", "deleteExpired: ${expiredSummaries.size}")
        return d
    }
}
