/*
 * Reloads a camera's records in pages each time it is invoked with a record count, and posts the
 * combined list to a MediatorLiveData. Each call first cancels whatever job the repository holds
 * and stores its own job there. The loop and the post both check isActive, so a cancelled load
 * stops between pages and posts nothing.
 */
package app.repository

import androidx.lifecycle.MediatorLiveData
import com.teltavio.lollipop.data.Record
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class RecordsByCameraIdObserver constructor(
    val repository: RecordRepository,
    private val cameraId: String,
    private val liveData: MediatorLiveData<List<Record>>,
) : (Int) -> Unit {

    override fun invoke(count: Int) {
        repository.job?.cancel()
        repository.job = CoroutineScope(Dispatchers.IO).launch {
            val createTime = System.currentTimeMillis()
            // Sized to count up front; a page query returning null adds no records.
            val records = ArrayList<Record>(count)
            var offset = 0
            // Pages load below count: 250 gives offsets 0, 100 and 200, and 200 gives 0 and 100.
            while (offset < count
                && isActive
            ) {
                records.addAll(
                    repository.recordDao.getRecordsByLimit(
                        cameraId = cameraId,
                        limit = LIMIT,
                        offset = offset
                    ) ?: emptyList()
                )
                offset += LIMIT
            }
            if (isActive) {
                liveData.postValue(records)
            }
            val time = System.currentTimeMillis() - createTime
        }
    }

    companion object {
        private const val LIMIT = 100
    }
}
