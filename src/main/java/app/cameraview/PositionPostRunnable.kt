/*
 * Publishes the current wall-clock time to seekResult, then posts composeRunnable on
 * composeHandler one second later.
 */
package app.cameraview

import app.media.OneShot

internal class PositionPostRunnable(private val viewModel: CameraViewModel) : Runnable {
    override fun run() {
        viewModel.apply {
            seekResult.postValue(OneShot(System.currentTimeMillis()))
            composeHandler.postDelayed(composeRunnable!!, 1000L)
        }
    }
}
