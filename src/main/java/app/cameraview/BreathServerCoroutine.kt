/*
 * Fetches breath-server entries on the IO dispatcher and posts a one-shot dialog flag, which is
 * the matching camera's breath_on value, or false when no entry matches or the fetch throws.
 */
package app.cameraview

import app.media.OneShot
import app.repository.BreathServerFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CameraViewModel.breathServerCoroutine() {
    try {

        val rs = withContext(Dispatchers.IO) { BreathServerFetcher(cameraAccessRepo)() }
        val list = rs.results

        // If several entries share the camera id, the first one decides the flag.
        val myBabyCamera = list.find {
            it.camera_id == cameraId
        }

        if (myBabyCamera != null) {
            dialogState.value = OneShot(myBabyCamera.breath_on)
            return
        }

        dialogState.value = OneShot(false)
        list.size


    } catch (e: Exception) {

        dialogState.value = OneShot(false)
        e.printStackTrace()
    }
}
