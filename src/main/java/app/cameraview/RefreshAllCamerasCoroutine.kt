/*
 * Suspending shortcut that refreshes every camera through the view model's deviceRepo.
 */
package app.cameraview

internal suspend fun CameraViewModel.refreshAllCamerasCoroutine() = deviceRepo.refreshAllCameras()
