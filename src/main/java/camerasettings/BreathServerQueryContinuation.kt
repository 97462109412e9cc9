/*
 * Fetches the breath-server list on the IO dispatcher and posts a one-shot telling whether this
 * camera's entry has breath polling on. Any failure posts false.
 */
package camerasettings

import app.media.OneShot
import app.repository.BreathServerFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CameraSettingViewModel.getBreathServer() {
    try {
        val response = withContext(Dispatchers.IO) { BreathServerFetcher(cameraSettingRepository)() }
        val breathServers = response.results
        // This stays false when no entry matches cameraUid. Only the first match counts.
        var breathPollingServer = false
        for (breathServer in breathServers) {
            if (breathServer.camera_id == cameraUid) {
                breathPollingServer = breathServer.breath_on
                break
            }
        }
        loadingState.postValue(OneShot(breathPollingServer))
    } catch (e: Exception) {
        loadingState.postValue(OneShot(false))
        e.printStackTrace()
    }
}
