/*
 * When run, posts a one-shot true to the view model's snapshotResult and reports a
 * breathing_switch_on_timeout event with isTimeout for this camera.
 */
package app.cameraview

import app.media.OneShot
import org.json.JSONObject
import telemetry.PlaybackEventReporter

internal class BreathingTimeoutRunnable(private val viewModel: CameraViewModel) : Runnable {
    override fun run() {
        viewModel.snapshotResult.postValue(OneShot(true))
        PlaybackEventReporter.reporter.sendEvent(
            viewModel.cameraId, "breathing_switch_on_timeout", JSONObject().apply {
                put("isTimeout", true)
            })
    }
}
