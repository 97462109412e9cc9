package app.breathing

import android.app.Application
import androidx.lifecycle.g0_2
import androidx.lifecycle.v0_2
import java.util.Timer
import messaging.MessagingManager
import org.json.JSONObject
import telemetry.PlaybackEventReporter

/**
 * Owns the find-baby timer and animation state. It is the messaging device listener until cleared.
 */
class FindBabyViewModel(val cameraId: String, val application: Application) : v0_2(),
    MessagingManager.ControlListener {

    var timer: Timer? = null
    var timerStopped = false

    var animationLiveData = g0_2<FindBabyAnimation>()
    var progressLiveData = g0_2<Int>()

    init {
        // Tell Messaging manager to let our ViewModel listen to control from device
        val messagingManager = MessagingManager.getInstance(application)
        // The manager holds a single deviceListener, so this replaces any earlier one.
        messagingManager.deviceListener = this
    }

    override fun onControlResult(result: JSONObject) {
        // the string form is built but not used
        result.toString()
        result.optJSONObject("result")?.run {
            val state = this.optString("state")
            // Only these two states count as found. Any other state leaves the animation
            // unchanged.
            if (state == "Breathing" ||
                state == "Breathing (not reliable)") {
                animationLiveData.k(FoundBabyState(result))
            }
        }

        // report the result regardless what the state is
        PlaybackEventReporter.getInstance().sendEvent(
            cameraId,
            "breathing_find_baby_report",
            result
        )
    }

    /**
     * Cancels the timer unless the timeout already did. Then it clears the listener so results no
     * longer reach this ViewModel.
     */
    override fun f() {
        if (!timerStopped) {
            timer?.cancel()
            timerStopped = true
        }
        MessagingManager.getInstance(application).deviceListener = null
    }
}
