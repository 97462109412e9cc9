package app.cameraview

import app.repository.DismissClickListener
import kotlinx.coroutines.withContext

/**
 * Unlike refreshTaskTwo, this returns the withContext block's result.
 */
internal suspend fun CameraViewModel.refreshTaskFour() = withContext(
    aj.n0_2.b,
    DismissClickListener(getSnapshots, cameraId)
)
