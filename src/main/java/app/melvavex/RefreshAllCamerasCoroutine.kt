package app.melvavex

import app.repository.CameraRepository
import org.koin.android.ext.android.get
/** Refreshes the information of all cameras. */
suspend fun BabyInfoViewModel.refreshAllCameras() {
    // The repository is looked up on each call and never held here.
    val cameraRepository = application.get<CameraRepository>()
    cameraRepository.refreshAllCameras()
}
