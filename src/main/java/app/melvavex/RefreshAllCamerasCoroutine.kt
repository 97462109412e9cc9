package app.melvavex

/** Refreshes the information of all cameras. */
suspend fun BabyInfoViewModel.refreshAllCameras() {
    // The repository is looked up on each call and never held here.
    val cameraRepository = application.getCameraRepository()
    cameraRepository.refreshAllCameras()
}
