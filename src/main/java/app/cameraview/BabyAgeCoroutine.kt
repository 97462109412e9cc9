package app.cameraview

import app.util.toLiveData

suspend fun CameraViewModel.babyAgeCoroutine(cameraId: String) {

    // Each call replaces babyLive, so observers must re-subscribe to the new instance.
    val data = babyRepo.observeBabyAge(cameraId).toLiveData()
    this.babyLive = data
}
