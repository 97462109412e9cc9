package app.ixvabex

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Feeds touches on a phrase card to the card's gesture detector, which reports double taps. */
class PhraseTouchListener(private val holder: GestureCardViewHolder) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = holder.gestureDetector.onTouchEvent(event)
}
