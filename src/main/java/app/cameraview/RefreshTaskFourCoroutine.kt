/*
 * Builds a MomentRefresher for the current camera and invokes it on the IO dispatcher.
 */
package app.cameraview

import app.repository.MomentRefresher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CameraViewModel.refreshTaskFour() = withContext(
    Dispatchers.IO
) { MomentRefresher(app.momentRepository, cameraId)() }
