/*
 * Copies photo records for one camera into the local DAO in pages of at most 500. Each page
 * requests only rows newer than the latest stored "photo" updatedAt, and the function returns
 * Log.d's result after logging the elapsed time.
 */
package app.repository

import android.util.Log
import com.teltavio.lollipop.data.MelvaVex
import org.json.JSONObject

suspend fun MelvaVexRepository.fetchPhoto(cameraId: String): Int {
    val t = System.currentTimeMillis()

    while (true) {

        val where = JSONObject().put("camera_id", cameraId)
        val lastEntity = melvaVexDao.getLatestUpdatedAt(cameraId, "photo")
        if (lastEntity != null) {
            val dates = JSONObject()
                .put("__type", "Date")
                .put("iso", lastEntity)

            // The filter becomes {"camera_id":…, "updatedAt":{"$gt":{"__type":"Date","iso":…}}}.
            val array = JSONObject().put("\$gt", dates)

            where.put("updatedAt", array)
        }
        val json = where.toString()
        val apiResult = api.getPhotos(json, "updatedAt", 500)

        melvaVexDao.insertAll(apiResult.results.map { MelvaVex.fromPhoto(it) })

        // A full page of 500 may mean more rows remain, so the loop repeats from the newly stored
        // latest updatedAt.
        if (apiResult.results.size != 500) break
    }

    val spent = System.currentTimeMillis() - t
    return Log.d("MelvaVexRepository", "fetchPhoto: $cameraId spent = $spent")
}
