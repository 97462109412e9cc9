package app.repository

import androidx.lifecycle.MediatorLiveData
import com.teltavio.lollipop.data.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class EventFetchLambda(
    final val repository: EventRepository,
    final val cameraId: String,
    final val liveData: MediatorLiveData<List<Event>>,
) : (Int) -> Unit {

    override fun invoke(count: Int) {
        // Cancellation is cooperative. The isActive checks below stop an older fetch from posting
        // after a newer one starts.
        repository.refreshJob?.cancel(null)
        repository.refreshJob = CoroutineScope(Dispatchers.IO).launch {
            System.currentTimeMillis()

            val eventList = ArrayList<Event>(count)
            val size = count
            // The range 0 until size excludes size. A count of 250 queries offsets 0, 100 and 200,
            // and a count of 200 ends with offset 100.
            val pageSize = 100

            // Load the events page by page while the job is still active
            for (offset in 0 until size step pageSize) {
                if (!isActive) {
                    break
                }
                val rowList = repository.eventDao.getEventsByLimit(
                    cameraId = cameraId,
                    limit = pageSize,
                    offset = offset
                )
                eventList.addAll(rowList)
            }
            // Checked again so a job cancelled during the last query posts nothing.
            if (isActive) {
                liveData.postValue(eventList)
            }

            System.currentTimeMillis()
        }
    }

}
