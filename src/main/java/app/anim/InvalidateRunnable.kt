/*
 * Requests a redraw of the wrapped timer view whenever it runs.
 */
package app.anim

import com.teltavio.lollipop.cameraview.talk.TalkingTimerView

class InvalidateRunnable(val view: TalkingTimerView) : Runnable {
    override fun run() {
        val t = this.view
        t.invalidate()
    }
}
