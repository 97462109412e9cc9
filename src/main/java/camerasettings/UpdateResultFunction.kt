package camerasettings

import app.media.OneShot

/**
 * The switch request got no answer in time (TrueSignalRunnable): the detection switch is enabled
 * again so the user can retry. A value already taken is ignored.
 */
class UpdateResultFunction(private val fragment: BreathingFragment) : (OneShot<Boolean>) -> Unit {
    override fun invoke(result: OneShot<Boolean>) {
        result.take() ?: return
        fragment.breathDetectionBtn.setSwitchBtnEnabled(true)
    }
}
