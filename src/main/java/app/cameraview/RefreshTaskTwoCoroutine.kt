package app.cameraview

import app.repository.SnapshotRefreshCoroutine
import kotlinx.coroutines.withContext

/**
 * Block body, so this returns Unit and drops the block's result.
 */
internal suspend fun CameraViewModel.refreshTaskTwo() {
    // SnapshotRefreshCoroutine is the block, run under the context given first.
    withContext(
        aj.n0_2.b,
        SnapshotRefreshCoroutine(getPreferences, cameraId)
    )
}
