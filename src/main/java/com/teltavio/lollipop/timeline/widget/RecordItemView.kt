/*
 * Draws each recording segment as a 14 dp vertical bar on the view's centre line, with later times
 * higher up. The owner sets startTime, interval and list before the view draws.
 */
package com.teltavio.lollipop.timeline.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.RecordSegment

/**
 * RecordItemView
 *
 * A View to show record segments in camera timeline
 */

class RecordItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val linePaint = Paint().apply {
        strokeWidth = dpToPx(14f)
        color = ContextCompat.getColor(context, R.color.themeBlockGreen)
    }

    var startTime = 0L
    var interval = 1L
    var list: List<RecordSegment>? = null

    /**
     * Linear map where startTime + interval gives y = 0 and startTime gives y = height.
     */
    private fun timeToY(time: Long): Float {
        return (height * (startTime + interval - time) / interval.toDouble()).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        val x = width / 2f
        list?.forEach {
            // The bar runs from the segment's end (upper) down to its start, with no minimum
            // length.
            canvas.drawLine(x, timeToY(it.startTime + it.duration), x, timeToY(it.startTime), linePaint)
        }
    }

    private fun dpToPx(dp: Float) = dp * resources.displayMetrics.density
}
