/*
 * Acts as a function taking a snapshot count: each call cancels the previous load, then reads that
 * camera's snapshots from the DAO in pages of 100 on the IO dispatcher and posts the combined list
 * to the LiveData.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import com.teltavio.lollipop.data.Snapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.isActive

class SnapshotLoadLambda(
    private val fetcher: SnapshotFetcher,
    private val cameraId: String,
    private val liveData: MutableLiveData<List<Snapshot>>
) : (Int) -> Unit {
    override fun invoke(limit: Int) {
        // cancel old job
        fetcher.scope?.cancel()
        fetcher.scope =
            CoroutineScope(Dispatchers.IO)
                .launch {
                    System.currentTimeMillis()
                    val newSnapshots = ArrayList<Snapshot>(limit)
                    val maxInterval = 100
                    // Pages are not trimmed to limit: limit 250 reads offsets 0, 100 and 200, up
                    // to 300 rows.
                    for (offset in 0 until limit step maxInterval) {
                        if (!isActive) break
                        val snapshots =
                            fetcher.snapshotDao.getSnapshotsByLimit(
                                cameraId,
                                maxInterval,
                                offset
                            )
                        newSnapshots.addAll(snapshots)
                    }
                    // Skipping the post once cancelled keeps a superseded load from overwriting a
                    // newer one's result.
                    if (isActive) liveData.postValue(newSnapshots)

                    System.currentTimeMillis()
                }
    }
}
