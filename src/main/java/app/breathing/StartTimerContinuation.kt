/*
 * Drives the 150-second find-baby search on a background timer. invoke creates a timer on the view
 * model and schedules a task that ticks once per second, starting at once. Each tick posts
 * progress and switches to the retry animation at 75 seconds. At 150 seconds it posts the
 * not-found state, stops the timer and reports a timeout event.
 */
package app.breathing

import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import telemetry.PlaybackEventReporter

class StartTimerContinuation(private val viewModel: FindBabyViewModel) {

    internal class BreathingTimerTask(private val viewModel: FindBabyViewModel) : TimerTask() {
        /**
         * Grows by 1000 per tick, so it counts ticks expressed in milliseconds rather than
         * wall-clock time.
         */
        private var elapsedMillis = 0L

        override fun run() {
            elapsedMillis += 1000
            // Gives a percentage of 150 seconds. The first tick (1000 ms) yields 0.67, truncated
            // to 0; 75000 yields 50; 150000 yields 100.
            val progress = (elapsedMillis / 150000f * 100).toInt()
            viewModel.progressLiveData.postValue(progress)
            when (elapsedMillis) {
                10000L -> {
                    // no action at this point
                }
                75000L -> {
                    viewModel.animationLiveData.postValue(FindBabyRetryState())
                }
                150000L -> {
                    viewModel.animationLiveData.postValue(BabyNotFoundState())
                    // Cancelling from inside the task means no tick runs after 150000.
                    // timerStopped keeps onCleared from cancelling again.
                    viewModel.timer!!.cancel()
                    viewModel.timerStopped = true
                    val reporter = PlaybackEventReporter.getInstance(viewModel.application)
                    reporter.sendEvent(
                        viewModel.cameraId,
                        "breathing_find_baby_timeout",
                        JSONObject().apply {
                            put("isTimeout", true)
                        }
                    )
                }
            }
        }
    }

    fun invoke() {
        val timerTask = BreathingTimerTask(viewModel)
        viewModel.timer = Timer()
        // With a delay of 0 the first tick runs immediately, then one tick follows every 1000 ms.
        viewModel.timer!!.schedule(timerTask, 0, 1000)
        viewModel.timerStopped = false
    }
}
