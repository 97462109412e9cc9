/*
 * After a 500 ms pause, sets pickedTime to the summary start plus percent of a 12-hour window; for
 * example, 0.5 adds 21,600,000 ms.
 */
package videosummary

import kotlinx.coroutines.delay

class UpdatePickedTimeCoroutine(
    private val viewModel: VideoSummaryRecordViewModel,
    private val percent: Double
) {
    suspend operator fun invoke() {
            delay(500)
            viewModel.summary.value?.let {
                val time = it.startTimestamp * 1000 + (12 * 60 * 60 * 1000).toDouble() * percent
                viewModel.pickedTime.value = time.toLong()
            }
    }
}
