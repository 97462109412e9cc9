/*
 * Pulls a camera's motion and noise history from the repository in ten-day windows, walking back
 * from now to a start time taken from the newest stored records. Each window's JSON arrays become
 * Motion and Noise rows inserted through the DAO. Once every window is stored, the newest motion
 * and the newest noise are each flagged as latest and written back. An ApiException is recorded to
 * Crashlytics and swallowed; any other exception propagates.
 */
package app.repository

import android.util.Log
import app.network.ApiException
import com.teltavio.lollipop.data.Motion
import com.teltavio.lollipop.data.Noise
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.ArrayList

internal class MomentRefresher(
    private val repository: MomentRepository,
    private val cameraId: String
) {

    suspend operator fun invoke(): Any {
        return try {
            val curTime = System.currentTimeMillis()
            // 2592000000 ms is 30 days, so with no stored motion the range starts one second short
            // of 30 days ago.
            val earliestMotionTime =
                repository.momentDao.getLatestMotionTime(cameraId)
                    ?: (curTime - 2592000000L + 1000L)
            // Taking the later of the two times means neither motion nor noise is fetched from
            // before the other's newest record, e.g. motion at day 20 and noise at day 25 gives
            // from = day 25.
            val from = maxOf(
                earliestMotionTime,
                (repository.momentDao.getLatestNoiseTime(cameraId)
                    ?: (curTime - 2592000000L + 1000L))
            )
            val startTime = System.currentTimeMillis()
            // Walk back from now to "from" in windows of ten days
            for (thisTo in curTime downTo from step 864000000L) {
                // With now = day 100 and from = day 75, the loop yields windows 90–100 and 80–90,
                // and then 75–80, because 80 − 75 is under ten days.
                val thisFrom = if (thisTo - from < 864000000L) {
                    from
                } else {
                    thisTo - 864000000L
                }
                val result = repository.fetchMotionAndNoiseHistory(cameraId, thisFrom, thisTo)
                val motionArray = result.getJSONArray("motion")
                val motions = ArrayList<Motion>()
                for (i in 0 until motionArray.length()) {
                    val jObject = motionArray.getJSONObject(i)
                    // The server's timestamp and duration values are multiplied by 1000 before
                    // being stored.
                    val timestamp = jObject.getLong("timestamp") * 1000L
                    val duration = jObject.getLong("duration") * 1000L
                    motions.add(Motion(cameraId, timestamp, duration))
                }
                motions.size
                repository.momentDao.insertMotions(motions)
                val noiseArray = result.getJSONArray("noise")
                val noises = ArrayList<Noise>()
                for (i in 0 until noiseArray.length()) {
                    val jObject = noiseArray.getJSONObject(i)
                    val timestamp = jObject.getLong("timestamp") * 1000L
                    val duration = jObject.getLong("duration") * 1000L
                    noises.add(Noise(cameraId, timestamp, duration))
                }
                noises.size
                repository.momentDao.insertNoises(noises)
            }
            // Runs only after every window has been inserted, so the flag lands on the newest row
            // overall.
            val latestMotion = repository.momentDao.getLatestMotion(cameraId)
            if (latestMotion != null) {
                latestMotion.isLatest = true
                repository.momentDao.updateMotion(latestMotion)
                latestMotion.timestamp
            }
            val latestNoise = repository.momentDao.getLatestNoise(cameraId)
            if (latestNoise != null) {
                latestNoise.isLatest = true
                repository.momentDao.updateNoise(latestNoise)
                latestNoise.timestamp
            }

            Log.d(
                "MomentRepository",
                "refresh finish: from: " + from + ", to: " + curTime + ", spent: " +
                    (System.currentTimeMillis() - startTime)
            )
        } catch (e: ApiException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
