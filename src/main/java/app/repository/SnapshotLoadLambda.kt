package app.repository

import androidx.lifecycle.e0_2
import com.teltavio.lollipop.data.Snapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SnapshotLoadLambda(
    private val fetcher: SnapshotRepository,
    private val cameraId: String,
    private val liveData: e0_2<List<Snapshot>>
) : (Int) -> Unit {
    override fun invoke(limit: Int) {
        // cancel old job
        fetcher.scope?.cancel()
        fetcher.scope =
            com.bumptech.glide.e_2
                .d(Dispatchers.IO)
                .launch {
                    System.currentTimeMillis()
                    val newSnapshots = ArrayList<Snapshot>(limit)
                    val maxInterval = 100
                    // Rows are read in pages of 100. For example, limit 250 reads offsets 0, 100
                    // and 200.
                    for (offset in 0..limit step maxInterval) {
                        if (!com.bumptech.glide.e_2.H(this)) break
                        val snapshots =
                            fetcher.snapshotDao.getSnapshotsByLimit(
                                cameraId,
                                maxInterval,
                                offset
                            )
                        // Pages are appended in offset order, so the list keeps the DAO's
                        // ordering.
                        newSnapshots.addAll(snapshots)
                    }
                    if (com.bumptech.glide.e_2.H(this)) liveData.k(newSnapshots)

                    System.currentTimeMillis()
                }
    }
}
