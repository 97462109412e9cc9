package app.melvavex

import com.teltavio.lollipop.provider.LollipopContent

suspend fun BabyInfoViewModel.refreshCamera(): LollipopContent.BabyCamera? {
    val cameraRepository = application.getCameraRepository()
    // Returns null without touching the repository when no baby is loaded.
    val baby = babyLiveData.value ?: return null
    val cam = cameraRepository.refreshCamera(baby.cameraId)
    cameraRepository.updateCameraInDb(cam)

    return cam
}
