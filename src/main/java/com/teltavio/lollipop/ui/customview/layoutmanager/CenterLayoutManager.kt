/*
 * A horizontal LinearLayoutManager whose smooth scrolls end with the target item centered in the
 * RecyclerView, not merely brought into view. smoothScrollToPosition starts a
 * CenterSmoothScroller, which supplies the distance between the item's center and the visible
 * area's center.
 */
package com.teltavio.lollipop.ui.customview.layoutmanager

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager : LinearLayoutManager {

    /**
     * This constructor fixes the orientation to horizontal and not reversed. The XML constructor
     * leaves both to the attributes.
     */
    constructor(context: Context) : super(context, LinearLayoutManager.HORIZONTAL, false)

    constructor(context: Context,
                attrs: AttributeSet,
                defStyleAttr: Int,
                defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)


    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val linearSmoothScroller = CenterSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    private class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Returns the box center minus the view center and ignores snapPreference. For
            // example, box 0..1000 and view 100..300 give 500 - 200 = 300, which moves the view's
            // center from 200 to 500.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
    }
}
