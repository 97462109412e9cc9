/*
 * Loads a camera's noises in pages of 100 on the IO dispatcher and posts the combined list to the
 * given LiveData. The job is stored in the repository's pendingJob, so each new invocation cancels
 * the load started by the previous one.
 */
package app.repository

import com.teltavio.lollipop.data.Noise
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class NoiseLiveDataLambda(
    private val repository: MomentRepository,
    private val cameraId: String,
    private val thisApply: androidx.lifecycle.MutableLiveData<List<Noise>>
) : Function1<Int, Unit> {

    override fun invoke(count: Int) {
        // Cancelling first means only the most recent call can post; a cancelled job stops at its
        // next isActive check.
        repository.pendingJob?.cancel()
        repository.pendingJob =
            CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                System.currentTimeMillis()
                val items = ArrayList<Noise>(count)
                // Load the noises in pages of 100 for as long as the job stays active
                for (startIndex in 0 until count step 100) {
                    if (!isActive)
                        break
                    // For count 250 the offsets are 0, 100 and 200, and the last page asks for 100
                    // rows.
                    val page = repository.momentDao.getNoisesWithLimit(cameraId, 100, startIndex)
                    items.addAll(page)
                }
                // A job cancelled partway through never posts a partial list.
                if (isActive) {
                    thisApply.postValue(items)
                }
                System.currentTimeMillis()
            }
    }
}
