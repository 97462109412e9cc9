/*
 * Wraps refreshAllCameras in a private class whose run returns that call's result as Any.
 */
package app.repository

private class UpdateAllCamerasContinuation(private val repository: CameraRepository) {
    suspend fun run(): Any {
        return repository.refreshAllCameras()
    }
}
