/*
 * Reports the horizontal scroll position to a listener as a fraction of the scrollable range.
 * onScrolled fires on every position change, while onUserScroll fires only while a finger is down
 * or a fling is running. Touch events maintain the touch flag. A fling sets the fling flag and
 * starts a 50 ms polling loop, which reports the position until it stops changing.
 * scrollToFraction moves the view programmatically and so produces only onScrolled.
 */
package com.teltavio.lollipop.veltenia

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class SleepTimePickerHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : HorizontalScrollView(context, attrs, defStyle) {

    private val scrollRange: Int
        get() {
            return when {
                // The range is the child's width minus the padded inner width, clamped at 0. For
                // example, a 1500 px child in a 500 px view with 20 px padding on each side gives
                // 1500 − 460 = 1040.
                childCount > 0 -> (getChildAt(0).width - (width - paddingLeft - paddingRight)).run {
                    if (this > 0) this else 0
                }
                else -> 0
            }
        }

    private var listener: ScrollListener? = null

    fun setListener(listener: ScrollListener) {
        this.listener = listener
    }

    var userTouching: Boolean = false
    var flinging: Boolean = false

    fun scrollToFraction(fraction: Double) {
        // With a range of 1040, a fraction of 0.5 scrolls to x = 520.
        scrollTo((scrollRange * fraction).toInt(), 0)
    }

    // Keeps reporting the position while a fling is still moving
    private val flingCheckRunner: Runnable by lazy {
        Runnable {
            // The fling counts as over once the position stops changing between checks; one that
            // starts at an edge and leaves it still counts.
            flinging = scrollX != scrollPosition
            scrollPosition = scrollX
            listener?.onUserScroll(scrollPosition.toDouble() / scrollRange)
            if (flinging)
                // Re-checks every 50 ms, so some frames have moved the fling in between.
                postDelayed(flingCheckRunner, 50L)
        }
    }

    override fun fling(velocityY: Int) {
        super.fling(velocityY)
        flinging = true
        // Polling starts 50 ms after the fling begins and keeps rescheduling itself while the
        // position moves.
        postDelayed(flingCheckRunner, 50L)
    }

    /**
     * Holds the position from the previous fling check and is compared against scrollX to detect
     * that the fling has stopped.
     */
    var scrollPosition = 0

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrolled(l.toDouble() / scrollRange)
        // Programmatic scrolls outside a touch or fling reach only onScrolled, so the listener can
        // tell user motion apart.
        if (userTouching || flinging)
            listener?.onUserScroll(l.toDouble() / scrollRange)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                userTouching = true
            }
            MotionEvent.ACTION_UP -> {
                userTouching = false
            }
        }

        return super.onTouchEvent(ev)
    }


    interface ScrollListener {
        fun onScrolled(fraction: Double)
        fun onUserScroll(fraction: Double)
    }
}
