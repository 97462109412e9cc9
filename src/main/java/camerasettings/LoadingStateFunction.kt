package camerasettings

import android.view.View
import app.media.OneShot

/**
 * Shows the breath polling state read from the server: the detection switch follows it, and the
 * chest indicator row is shown only while detection is on. A value already taken is ignored.
 */
class LoadingStateFunction(private val fragment: BreathingFragment) : (OneShot<Boolean>) -> Unit {
    override fun invoke(state: OneShot<Boolean>) {
        val breathOn = state.take() ?: return
        fragment.breathDetectionBtn.setChecked(breathOn)
        fragment.chestItemBtn.visibility = if (breathOn) View.VISIBLE else View.GONE
    }
}
