package com.teltavio.lollipop.timeline.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.NoiseSegment
import kotlin.math.min

/**
 * NoiseItemView
 *
 * A View to show noise segments in camera timeline
 */

class NoiseItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val linePaint = Paint().apply {
        strokeWidth = dpToPx(8f)
        color = ContextCompat.getColor(context, R.color.themeSoftPurple)
    }

    var startTime = 0L
    var interval = 1L
    var list: List<NoiseSegment>? = null

    /**
     * Newer times map higher: startTime maps to the bottom edge and startTime + interval to the
     * top.
     */
    private fun timeToY(time: Long): Float {
        return (height * (startTime + interval - time) / interval.toDouble()).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        val x = width / 2f
        list?.forEach {
            val y1 = timeToY(it.startTime)
            // For a non-negative duration y2 ≤ y1, so the bar rises from the segment's start to
            // its end along the horizontal centre, at least 1 dp long so a short one shows.
            val y2 = timeToY(it.startTime + it.duration)
            canvas.drawLine(x, min(y2, y1 - dpToPx(1f)), x, y1, linePaint)
        }
    }

    private fun dpToPx(dp: Float) = dp * resources.displayMetrics.density
}
