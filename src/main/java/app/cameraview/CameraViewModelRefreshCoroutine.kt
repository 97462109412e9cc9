/*
 * Runs the combined refresh inside a supervisorScope and returns its list of results.
 */
package app.cameraview

import kotlinx.coroutines.supervisorScope

internal suspend fun CameraViewModel.refreshCameraViewModelCoroutine() = supervisorScope {
    return@supervisorScope refreshAllTasks(this@refreshCameraViewModelCoroutine)
}
