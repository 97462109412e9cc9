/*
 * Renames the current camera and refreshes if the repository accepts the update. Errors set
 * refreshFailed. Without a camera value, nothing happens.
 */
package camerasettings

internal suspend fun CameraSettingViewModel.setLocation(location: String) {
    val baby = babyCameraLiveData.value ?: return
    try {
        baby.mName = location
        if (settingsRepository.updateCameraInfo(baby)) {
            refresh()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        refreshFailed.value = true
    } finally {
        deleteInProgress.value = true
    }
}
