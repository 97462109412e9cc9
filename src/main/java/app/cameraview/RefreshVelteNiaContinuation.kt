package app.cameraview

import kotlinx.coroutines.coroutineScope

/** Refreshes the camera's sleep log up to the current time. */
private suspend fun CameraViewModel.refreshVelteNia() {
    coroutineScope {
        // Refreshes up to the wall-clock time at the moment of the call.
        velteNiaRepo.refresh(cameraId, System.currentTimeMillis())
    }
}
