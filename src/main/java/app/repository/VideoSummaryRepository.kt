/*
 * Keeps locally stored video summaries in step with the server and runs actions on single
 * summaries. Refresh fetches pages of newer summaries, stores each page and then prunes expired
 * entries. Database and network work runs on the IO dispatcher.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import android.content.Context
import app.api.ServerApi
import app.media.downloadVideoSummaryFromHttpLink
import com.teltavio.lollipop.data.VideoSummary
import com.teltavio.lollipop.data.VideoSummaryDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class VideoSummaryRepository(val api: ServerApi,
                             val summaryDao: VideoSummaryDao) {
    /**
     * Returns the downloaded file path, or an empty string when the download gives null, and
     * stores that value on the summary first.
     */
    suspend fun downloadVideoSummary(context: Context, summary: VideoSummary): String {
        val filePath = withContext(Dispatchers.IO) {
            downloadVideoSummaryFromHttpLink(summary, context) ?: ""
        }
        // Save the file_path in the database
        summary.filePath = filePath
        withContext(Dispatchers.IO) {
            summaryDao.insertAll(listOf(summary))
        }
        return filePath
    }

    suspend fun refresh(cameraId: String) {
        withContext(Dispatchers.IO) {
            var summaries: List<VideoSummary>
            // Keep fetching if there is a next page
            do {
                val latest = summaryDao.getLatest(cameraId)
                summaries = fetchSummaries(cameraId, latest?.updatedAt)
                summaryDao.insertAll(summaries)
            } while (summaries.size == 100)

            // Delete expired summaries
            deleteExpiredSummariesIfNecessary(cameraId)
        }
    }

    /**
     * Filters by camera_id and, when a date is given, by updatedAt later than it. With null, all
     * summaries for the camera are requested.
     */
    private suspend fun fetchSummaries(cameraId: String, updatedAt: String?): List<VideoSummary> {
        val where = JSONObject().apply {
            put("camera_id", cameraId)

            updatedAt?.let {
                val gt = JSONObject().apply {
                    put("__type", "Date")
                    put("iso", it)
                }
                put("updatedAt", JSONObject().apply {
                    put("\$gt", gt)
                })
            }
        }.toString()
        // The limit of 100 must match the page-size check in refresh.
        val result = api.getVideoSummaries(where,
            "updatedAt",
            100
        )
        return result.results
    }

    private suspend fun deleteExpiredSummariesIfNecessary(cameraId: String) {
        withContext(Dispatchers.IO) {
            DeleteExpiredSummaries(this@VideoSummaryRepository, cameraId)()
        }
    }

    /**
     * A non-success response throws a RuntimeException with the status message, the error body and
     * the JSON that was sent.
     */
    suspend fun saveToGallery(summary: VideoSummary) {
        withContext(Dispatchers.IO) {
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val json = JSONObject().apply {
                put("table", "video_summary")
                put("objectIds", JSONArray().put(summary.objectId))
                put("cameraId", summary.cameraId)
            }
            val requestBody = RequestBody.create(mediaType, json.toString())
            val response = api.saveToGallery(
                    requestBody)
            if (!response.isSuccessful) {
                throw RuntimeException("saveToGalley: ${response.message()} ${response.errorBody()?.string()} $json")
            }
            response
        }
    }
}
