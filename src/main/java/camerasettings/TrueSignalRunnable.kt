/*
 * Posts a true one-shot to the view model's updateResult each time it runs.
 */
package camerasettings

import app.media.OneShot

internal class TrueSignalRunnable(private val viewModel: CameraSettingViewModel) : Runnable {

    override fun run() {
        viewModel.updateResult.postValue(OneShot(true))
    }
}
