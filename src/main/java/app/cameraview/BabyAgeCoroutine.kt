/*
 * Wraps the repository's flow of this camera's baby as LiveData and stores it in babyLive.
 */
package app.cameraview

import androidx.lifecycle.asLiveData

suspend fun CameraViewModel.babyAgeCoroutine(cameraId: String) {

    val data = babyRepo.observeBabyByCamera(cameraId).asLiveData()
    this.babyLive = data
}
