/*
 * Sends a new name for the selected baby's camera through UpdateCameraCoroutine and returns its
 * result. It returns null when no baby is loaded or the camera ID is empty.
 */
package app.melvavex

import app.repository.CameraRepository
import app.repository.UpdateCameraCoroutine
import org.koin.android.ext.android.get
import apiresult.ApiResult

suspend fun BabyInfoViewModel.updateParseCameraName(babyName: String): ApiResult<Any>? {
    val cameraRepository = application.get<CameraRepository>()
    val baby = babyLiveData.value
    if (baby != null && baby.cameraId.isNotEmpty()) {
        val cam = baby.cameraId
        return UpdateCameraCoroutine(cameraRepository.cameraApi, cam, babyName).run()
    }

    return null
}
