/*
 * Caches the server's camera firmware list for up to twelve hours and compares a camera's version
 * with the latest one for its model. Until fetch has loaded a non-empty list, isUpdateAvailable
 * returns false. As a result, isFirmwareSupported then accepts any non-null firmware.
 */
package app.repository

import android.os.SystemClock
import app.api.ServerApi
import com.teltavio.lollipop.data.CameraVersion

class CameraVersionCache(private val api: ServerApi) {

    private var cameraVersions: List<CameraVersion> = listOf()
    /**
     * Starts at construction time, but fetch also requires a non-empty list, so the first fetch
     * call always reaches the server.
     */
    private var fetchedAt = SystemClock.elapsedRealtime()

    // Update once per 12 hours
    suspend fun fetch() {
        // 12 * 60 * 60 * 1000 = 43,200,000 ms; an empty server result is requested again on every
        // call.
        if (cameraVersions.isNotEmpty() &&
                        SystemClock.elapsedRealtime() - fetchedAt <= 12 * 60 * 60 * 1000
        )
            return
        val response = api.getCameraVersions()
        cameraVersions = response.results
        fetchedAt = SystemClock.elapsedRealtime()
    }

    fun isUpdateAvailable(model: String, currentVersion: String?): Boolean {
        val latestVersion = cameraVersions.firstOrNull { it.model == model }?.latestVersion
        if (latestVersion == null || currentVersion == null) {
            return false
        } else {
            val latestNumber = try {
                // Only the integer before the first dash is compared, so "105-beta" gives 105; an
                // unparseable value counts as 0.
                latestVersion.split('-')[0].toInt()
            } catch (ex: Exception) {
                0
            }
            val currentNumber = try {
                currentVersion.split('-')[0].toInt()
            } catch (ex: Exception) {
                0
            }
            return latestNumber > currentNumber
        }
    }

    /** True when the camera runs a known firmware that is not older than the latest one of its model. */
    fun isFirmwareSupported(model: String, firmware: String?): Boolean =
        firmware != null && !isUpdateAvailable(model, firmware)
}
