package app.cameraview

import app.repository.SnapshotFetcher
import app.repository.refresh
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/**
 * Block body, so this returns Unit and drops the block's result.
 */
internal suspend fun CameraViewModel.refreshTaskTwo() {
    // The snapshot refresh is the block, run under the context given first.
    withContext(Dispatchers.IO) {
        KoinJavaComponent.get<SnapshotFetcher>(SnapshotFetcher::class.java).refresh(cameraId)
    }
}
