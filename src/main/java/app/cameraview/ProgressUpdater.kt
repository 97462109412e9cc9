/*
 * Writes playback progress into selectedTab as a rounded percentage; for example, position 30000
 * of duration 120000 gives 25.
 */
package app.cameraview

import java.lang.Runnable

internal class ProgressUpdater(private val owner: LiveViewFragment): Runnable {
    override fun run() = with(owner) {
        viewModel.selectedTab.value = (with(exoSession.player) {
            Math.round(currentPosition.toDouble() / duration * 100).toInt()
        })
    }
}
