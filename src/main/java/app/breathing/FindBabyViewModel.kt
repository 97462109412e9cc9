/*
 * Holds the find-baby screen state and listens for device control results. On creation it
 * registers itself as the messaging manager's device listener. Each result whose state reports
 * breathing posts a found-baby animation, and every result goes to telemetry. The timer and
 * progress fields are filled by the timer starter, and onCleared cancels that timer at most once
 * and unregisters the listener.
 */
package app.breathing

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Timer
import messaging.MessagingManager
import org.json.JSONObject
import telemetry.PlaybackEventReporter

class FindBabyViewModel(val cameraId: String, val application: Application) : ViewModel(),
    MessagingManager.ControlListener {

    var timer: Timer? = null
    /**
     * Set once the timer is cancelled, so onCleared does not cancel it a second time after the
     * timeout path.
     */
    var timerStopped = false

    var animationLiveData = MutableLiveData<FindBabyAnimation>()
    var progressLiveData = MutableLiveData<Int>()

    init {
        // Tell Messaging manager to let our ViewModel listen to control from device
        val messagingManager = MessagingManager.getInstance(application)
        // Assigning replaces whatever listener was set before, so only the newest view model
        // receives results.
        messagingManager.deviceListener = this
    }

    override fun onControlResult(result: JSONObject) {
        // the string form is built but not used
        result.toString()
        result.optJSONObject("result")?.run {
            val state = this.optString("state")
            if (state == "Breathing" ||
                state == "Breathing (not reliable)") {
                // Both breathing states count as found, and any other state leaves the animation
                // unchanged. postValue allows this to run from any thread.
                animationLiveData.postValue(FoundBabyState(result))
            }
        }

        // report the result regardless what the state is
        PlaybackEventReporter.getInstance(application).sendEvent(
            cameraId,
            "breathing_find_baby_report",
            result
        )
    }

    override fun onCleared() {
        if (!timerStopped) {
            timer?.cancel()
            timerStopped = true
        }
        // Cleared so the manager stops calling into a view model that has been cleared.
        MessagingManager.getInstance(application).deviceListener = null
    }
}
