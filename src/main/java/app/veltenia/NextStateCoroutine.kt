/*
 * Moves the view model's position to the next filtered sleep event, or posts an error message when
 * none lies ahead.
 */
package app.veltenia

import com.teltavio.lollipop.R

class NextStateCoroutine(private val viewModel: SleepVideoViewModel) {
    fun run() {
        try {
            val seekTo = viewModel.nextEventTime()
            viewModel.seekTo(seekTo)
        } catch (e: NoSuchElementException) {
            viewModel.errorMessage.postValue(R.string.error_no_sleep_log)
        }
    }
}
