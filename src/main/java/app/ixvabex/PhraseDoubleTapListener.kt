/*
 * Turns a double tap on one phrase card into a save request sent to the holder's listener.
 */
package app.ixvabex

import android.view.GestureDetector
import android.view.MotionEvent
import com.teltavio.lollipop.data.UserPhrase

/**
 * Forwards a double tap on a phrase to the holder's listener
 */
class PhraseDoubleTapListener(
    val holder: GestureCardViewHolder,
    val phrase: UserPhrase
) : GestureDetector.OnDoubleTapListener {

    /**
     * Returning true marks the double tap as handled.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        holder.listener.onPhraseSaveRequested(phrase)
        return true
    }

    /**
     * Returning false leaves the events inside a double tap, and confirmed single taps, unhandled
     * here.
     */
    override fun onDoubleTapEvent(e: MotionEvent): Boolean = false
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean = false
}
