/*
 * Loads one camera's stored motions from the database in pages of 100 on an IO coroutine and posts
 * the combined list to a MediatorLiveData. It runs when invoked with the expected total count. The
 * job is kept in the repository's shared liveMotionJob field, so each call cancels the previous
 * load before starting its own, and only the latest load can post.
 */
package app.repository

import androidx.lifecycle.MediatorLiveData
import com.teltavio.lollipop.data.Motion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LiveMotionUpdater(
    private val momentRepository: MomentRepository,
    private val cameraId: String,
    private val liveData: MediatorLiveData<List<Motion>>
) : Function1<Int, Unit> {
    override fun invoke(totalCount: Int) {
        // Cancelling first stops an older, slower load from posting a list after the newer one.
        momentRepository.liveMotionJob?.cancel()
        momentRepository.liveMotionJob = CoroutineScope(Dispatchers.IO).launch {
            val startTime = System.currentTimeMillis()
            val list = ArrayList<Motion>(totalCount)
            // Integer division plus an inclusive range reads one page more than the full hundreds:
            // 250 gives loopCount 2, so offsets 0, 100 and 200; 0 still reads one page.
            val loopCount = totalCount.div(100)
            // load the motions in pages of 100 while the job is still active
            for (i in 0..loopCount) {
                if (isActive) {
                    val temp = momentRepository.momentDao.getMotionsWithLimit(cameraId, 100, i * 100)
                    list.addAll(temp)
                    if (i == loopCount) break
                } else break
            }
            // Checked again so a cancelled load posts nothing.
            if (isActive) liveData.postValue(list)
            System.currentTimeMillis()
        }
    }
}
