/*
 * Counts today's sleep records per pose for the camera and posts the count map as a one-shot. The
 * shared countCache is zeroed on the caller's dispatcher first. Then, on IO, the repository is
 * refreshed, local midnight is computed, and records from midnight to now are tallied into the
 * cache before postValue publishes it.
 */
package app.cameraview

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.OneShot
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

internal suspend fun CameraViewModel.sleepDataCoroutine(context: Context) {

    // Reset the counts first, the counting below only increments them
    for (entry in countCache.entries) {
        val key = entry.key
        val value = entry.value
        countCache[key] = 0
    }

    withContext(Dispatchers.IO) {

        velteNiaRepo.refresh(cameraId, System.currentTimeMillis())

        // Start of today, local time
        val nowMs = System.currentTimeMillis()
        // Formats the current time with the clock part fixed at 00:00, so parsing it back yields
        // today's local midnight in milliseconds.
        val s = SimpleDateFormat("yyyy/MM/dd 00:00", Locale.getDefault()).format(nowMs).lowercase(Locale.getDefault())
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
        val start = try {
            format.parse(s).time
        } catch (e: ParseException) {
            e.printStackTrace()
            // On a parse failure the range starts at 0, so every stored record up to now is
            // counted.
            0L
        }

        val list = velteNiaRepo.velteNiaDao.getSleepDataInRange(cameraId, start, System.currentTimeMillis())
        for (velteNia in list) {
            val count = countCache[velteNia.pose]
            if (count != null) {
                // A pose that is absent from the cache starts at 1; a pose that was zeroed above
                // is incremented from 0.
                countCache[velteNia.pose] = count.toInt() + 1
            } else {
                countCache[velteNia.pose] = 1
            }
        }

        // The posted value wraps the same map instance that this method mutates.
        countByType.postValue(OneShot(countCache))
    }
}
