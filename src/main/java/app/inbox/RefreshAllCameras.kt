/*
 * Refreshes every camera through the camera repository in one suspend call.
 */
package app.inbox

suspend fun InboxViewModel.refreshAllCameras() {
        cameraRepository.refreshAllCameras()
    }
