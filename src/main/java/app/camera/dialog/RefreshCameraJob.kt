/*
 * Asks the lazily created camera repository to refresh the one camera named by cameraId.
 */
package app.camera.dialog

import com.teltavio.lollipop.MainViewModel

class RefreshCameraJob(val model: MainViewModel, val cameraId: String) {
    suspend fun run() {
        model.cameraRepositoryLazy.value.refreshCamera(cameraId)
    }
}
