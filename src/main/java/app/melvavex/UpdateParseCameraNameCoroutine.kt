package app.melvavex

import apiresult.ApiResult

suspend fun BabyInfoViewModel.updateParseCameraName(babyName: String): ApiResult<Any>? {
    val cameraRepository = application.getCameraRepository()
    val baby = babyLiveData.value
    // Returns null without a request when no baby or no camera id is present.
    if (baby != null && baby.cameraId.isNotEmpty()) {
        val cam = baby.cameraId
        return cameraRepository.updateCameraNickName(
            cam, babyName
        )
    }

    return null
}
