/*
 * Timer task that posts percent progress to the view model, counting one second per run.
 */
package app.breathing

import java.util.TimerTask

class ProgressTimerTask(private val viewModel: FindBabyViewModel2): TimerTask() {

    private var elapsed = 0L
    override fun run() {
        elapsed += 1000L
        // percent of a 5 second run
        val progress = ((elapsed.toFloat() / 5000L) * 100).toInt()
        viewModel.progressLiveData.postValue(progress)
    }
}
