/*
 * Refreshes events for the view model's current cameraId through eventRepo.
 */
package app.cameraview

internal suspend fun CameraViewModel.refreshEventCoroutine() = eventRepo.refresh(cameraId)
