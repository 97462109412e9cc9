/*
 * Refreshes records for the view model's current cameraId through getRecords.
 */
package app.cameraview

internal suspend fun CameraViewModel.refreshTaskThree() = getRecords.refresh(cameraId)
