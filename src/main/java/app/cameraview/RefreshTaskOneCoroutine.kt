/*
 * Refreshes the current camera's events through eventRepo, making the same call as
 * refreshEventCoroutine.
 */
package app.cameraview

internal suspend fun CameraViewModel.refreshTaskOne() = eventRepo.refresh(cameraId)
