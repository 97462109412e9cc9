package app.cameraview

import app.repository.SnapshotFetcher
import com.teltavio.lollipop.LollipopApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/**
 * The camera's periodic snapshot load (CameraRefreshRunnable): fetches what the server holds after
 * the newest stored snapshot and stores it.
 */
internal class ViewPostRunnable(private val viewModel: CameraViewModel, private val app: LollipopApplication) :
    suspend () -> Unit {
    override suspend fun invoke() {
        val fetcher = KoinJavaComponent.get<SnapshotFetcher>(SnapshotFetcher::class.java)
        withContext(Dispatchers.IO) {
            val since = fetcher.snapshotDao.getLatestSnapshot(viewModel.cameraId)?.timestamp ?: 0L
            fetcher.snapshotDao.insertAll(fetcher.fetchSnapshot(viewModel.cameraId, since, System.currentTimeMillis()))
        }
    }
}
