package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs
import kotlin.math.sign

/**
 * Layout to wrap a scrollable component inside a ViewPager2 (i.e. RecyclerView),
 * so it can be scrolled inside the ViewPager2 in the unsupported direction.
 */
class NestedScrollableHost : FrameLayout {

    private var touchSlop = 0
    private var downX = 0f
    private var downY = 0f

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        touchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop
    }

    /**
     * Only the first child is checked for scrollability.
     */
    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    private val parentViewPager: ViewPager2?
        get() {
            // Walks up to the nearest ViewPager2 ancestor. When there is none, touch handling
            // falls through to the default.
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    /**
     * Given 'offset' in pixels, check whether this view can scroll the given orientation and
     * direction.
     */
    @SuppressWarnings("deprecation")
    private fun canScroll(orientation: Int, offsetPx: Float): Boolean {
        // The sign is inverted because dragging the finger toward positive x scrolls content
        // toward the start. An offset of 0 gives direction 0.
        val direction = -sign(offsetPx).toInt()
        return when (orientation) {
            ViewPager2.ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(direction) ?: false
            ViewPager2.ORIENTATION_VERTICAL -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val parentViewPager = parentViewPager ?: return super.onInterceptTouchEvent(e)
        val orientation = parentViewPager.orientation

        // Early return if child can't scroll in same direction as parent
        if (!canScroll(orientation, -1f) && !canScroll(orientation, 1f)) {
            return super.onInterceptTouchEvent(e)
        }

        if (e.action == MotionEvent.ACTION_DOWN) {
            downX = e.x
            downY = e.y
            // Claim the gesture at once so the pager cannot steal the first moves before the
            // direction is known.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - downX
            val dy = e.y - downY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // assuming ViewPager2 touch-slop is 2x touch-slop of child
            val scaledDx = abs(dx) * if (isVpHorizontal) .5f else 1f
            val scaledDy = abs(dy) * if (isVpHorizontal) 1f else .5f

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == (abs(scaledDy) > abs(scaledDx))) {
                    // Gesture is perpendicular, don't intercept. Allow children to receive the event.
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Gesture is parallel, query child if movement in that direction is possible
                    if (canScroll(orientation, if (isVpHorizontal) dx else dy)) {
                        // Yes: disallow parent's intercept, but allow children to intercept themselves
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // No: don't intercept, allow children to receive the event. Inner-most ViewPager2
                        // will take over.
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
        // Never intercepts itself; it only toggles whether ancestors may intercept.
        return super.onInterceptTouchEvent(e)
    }
}
