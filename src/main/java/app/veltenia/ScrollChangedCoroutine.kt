/*
 * Checks whether a scrolled-to timestamp lies inside any loaded record and posts the answer to
 * inRecord.
 */
package app.veltenia

class ScrollChangedCoroutine(private val viewModel: SleepVideoViewModel, private val timestamp: Long) {
    fun run() {
        val check = viewModel.isInRecord(timestamp)
        viewModel.inRecord.postValue(check)
    }
}
