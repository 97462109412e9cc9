/*
 * Horizontal scroll view that reports its position to a ScrollListener as a fraction of its
 * scrollable width, and marks which scrolls come from the user. onTouchEvent sets touching between
 * down and up or cancel. fling sets flinging, and a posted runnable polls scrollX until it stops
 * moving. onScrollChanged always calls onScrolled, but calls onUserScrolled only while touching or
 * flinging. So a scrollToFraction call made outside a touch or fling produces only onScrolled.
 */
package com.teltavio.lollipop.videosummary.cvr

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView


class TimePickerHorizontalScrollView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : HorizontalScrollView(context, attrs, defStyle) {

    internal var touching = false
    internal var flinging = false
    /**
     * Holds the scrollX seen at the last fling check, so the next check can tell whether the view
     * is still moving.
     */
    internal var pendingScroll = 0
    /**
     * Child width minus the inner width. For example, a 1600 px child in a 1000 px view with no
     * padding gives 600. The result is 0 when there is no child or the child fits.
     */
    private val scrollRange: Int
        get() {
            if (childCount > 0) {
                val maxChildScroll = getChildAt(0).width - (width - paddingLeft - paddingRight)
                if (maxChildScroll > 0) {
                    return maxChildScroll
                }
            }
            return 0
        }
    private val flingCheckRunner: Runnable by lazy {
        // Re-checks every 50 ms until the scroll position stops moving, then the fling is over.
        Runnable {
            if (pendingScroll == scrollX) {
                flinging = false
            } else {
                pendingScroll = scrollX
                postDelayed(flingCheckRunner, 50L)
            }
        }
    }
    private var listener: ScrollListener? = null

    interface ScrollListener {
        fun onScrolled(scrollX: Double)
        fun onUserScrolled(scrollX: Double)
    }

    fun setListener(listener: ScrollListener) {
        this.listener = listener
    }

    /**
     * Inverse of the fraction reported by onScrollChanged. With a range of 600, 0.5 becomes
     * scrollTo(300, 0), and toInt truncates any remainder.
     */
    fun scrollToFraction(fraction: Double) {
        val x = (fraction * scrollRange).toInt()
        scrollTo(x, 0)
    }

    override fun fling(velocityX: Int) {
        super.fling(velocityX)
        // Set before posting, so scroll changes during the fling count as user scrolls. The first
        // check waits 50 ms too, so the fling has moved off its start by then.
        flinging = true
        postDelayed(flingCheckRunner, 50L)
    }

    private fun trackValueAsFraction(value: Int, bottom: Int, top: Int): Double {
        val start = 0
        return (value - bottom).toDouble() / (top - start)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val scrollRange = scrollRange
        // With bottom 0 and top equal to the range, the fraction is l divided by the range; for
        // example, 150 of 600 gives 0.25.
        val fraction = trackValueAsFraction(l, 0, scrollRange)
        listener?.onScrolled(fraction)

        if (touching || flinging) {
            listener?.onUserScrolled(fraction)
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // A null event matches neither branch and goes straight to super.
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> touching = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touching = false
        }

        return super.onTouchEvent(ev)
    }

    companion object {
        /**
         * Gives callers the same runner instance that fling posts, so they can refer to it, for
         * example to remove pending callbacks.
         */
        @JvmStatic
        fun flingRunnerOf(view: TimePickerHorizontalScrollView): Runnable = view.flingCheckRunner
    }
}
