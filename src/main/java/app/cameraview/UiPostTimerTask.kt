package app.cameraview

import java.util.TimerTask

/**
 * A [TimerTask] that posts UI update in the UI Thread.
 */
internal class UiPostTimerTask (private val fragment: LiveViewFragment) : TimerTask() {
    override fun run(){
        // Views must be touched on the UI thread; nothing is posted once the fragment has no
        // activity.
        fragment.activity?.runOnUiThread(UpdateEventRunnable(fragment))
    }
}
