/*
 * Refreshes the single camera with the given id through deviceRepo.
 */
package app.cameraview

internal suspend fun CameraViewModel.refreshCameraCoroutine(cameraId: String) = deviceRepo.refreshCamera(cameraId)
