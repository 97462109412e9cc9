/*
 * Each timer tick posts a new ProgressUpdater to the owner's UI thread, when it is attached.
 */
package app.cameraview

import java.util.TimerTask

internal class ProgressTimerTask(private val owner: LiveViewFragment): TimerTask() {
        override fun run() {
            owner.activity?.runOnUiThread(ProgressUpdater(owner))
        }
}
