package app.cameraview

import kotlin.coroutines.cancellation.CancellationException

/** Fetches the camera from Parse and publishes it; failures are ignored. */
internal suspend fun CameraViewModel.requestCameraFromParse() {
    try {
        // On failure pendingCamera keeps its previous value.
        pendingCamera.value = deviceRepo.fetchCameraFromParse(cameraId)
    } catch (e: CancellationException) {
        throw e
    } catch (ignored: Exception) {
    }
}
