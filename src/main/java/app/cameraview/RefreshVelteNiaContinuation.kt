package app.cameraview

/** Refreshes the camera's sleep log up to the current time. */
private suspend fun CameraViewModel.refreshVelteNia() {
    com.bumptech.glide.e_2.t {
        // Refreshes up to the wall-clock time at the moment of the call.
        velteNiaRepo.refresh(cameraId, System.currentTimeMillis())
    }
}
