/*
 * Clears the camera's history in the settings repository, then removes its related camera data,
 * reporting failure through refreshFailed.
 */
package camerasettings

    suspend fun CameraSettingViewModel.clearHistory() {
        try {
            try {
                settingsRepository.clearCameraHistory(cameraUid)

                cameraRepository.deleteRelatedDataByCameraIds(listOf(cameraUid))
            } catch (e: Exception) {
                refreshFailed.setValue(true)
            }
        } finally {
            // This is set whether or not either step threw.
            deleteInProgress.setValue(true)
        }

    }
