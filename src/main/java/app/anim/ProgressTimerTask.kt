/*
 * Raises the timer view's fill level on each tick, then posts a redraw.
 */
package app.anim

import com.teltavio.lollipop.cameraview.talk.TalkingTimerView
import java.util.TimerTask

class ProgressTimerTask(val view: TalkingTimerView) : TimerTask() {
    override fun run() {
        val t = this.view
        val fillLevel = this.view.fillLevel
        // Adds 1/120 per tick, so the level reaches 1.0 after 120 ticks and stays clamped there.
        t.fillLevel = Math.min(fillLevel + 0.008333334f, 1.0f)
        this.view.post(InvalidateRunnable(this.view))
    }
}
