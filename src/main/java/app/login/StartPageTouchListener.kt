package app.login

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.teltavio.lollipop.ui.fragment.startpage.FirstFragment

/**
 * Touches on the start page's sentence carousel: the carousel turns by itself, so a touch does not
 * drag it; lifting the finger starts the timed carousel over from the sentence shown.
 */
internal class StartPageTouchListener(private val fragment: FirstFragment) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            fragment.restartCarousel()
        }
        return true
    }
}
