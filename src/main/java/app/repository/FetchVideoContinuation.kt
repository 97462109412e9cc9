/*
 * Copies "gif_video" records for one camera into the local DAO in pages of at most 500. Each page
 * requests only rows newer than the latest stored updatedAt of that type, and the function returns
 * Log.d's result after logging the time spent.
 */
package app.repository

import android.util.Log
import com.teltavio.lollipop.data.MelvaVex
import org.json.JSONObject

suspend fun MelvaVexRepository.fetchVideo(cameraId: String): Int {
    val t = System.currentTimeMillis()

    while (true) {

        val where = JSONObject().put("camera_id", cameraId)
        // With nothing stored yet, the query has no date bound and starts from the oldest rows.
        val lastEntity = melvaVexDao.getLatestUpdatedAt(cameraId, "gif_video")
        if (lastEntity != null) {
            val dates = JSONObject()
                .put("__type", "Date")
                .put("iso", lastEntity)

            val array = JSONObject().put("\$gt", dates)

            where.put("updatedAt", array)
        }
        val json = where.toString()
        val apiResult = api.getGifVideos(json, "updatedAt", 500)

        melvaVexDao.insertAll(apiResult.results.map { MelvaVex.fromVideo(it) })

        // A short page ends the sync; a full one repeats the query from the new latest date.
        if (apiResult.results.size != 500) break
    }

    val spent = System.currentTimeMillis() - t
    return Log.d("MelvaVexRepository", "fetchVideo: $cameraId spent = $spent")
}
