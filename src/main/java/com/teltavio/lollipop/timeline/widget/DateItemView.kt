package com.teltavio.lollipop.timeline.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import java.text.DateFormat
import java.util.TimeZone

/**
 * DateItemView
 *
 * A View to show date or hour marks in camera timeline
 */

class DateItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val linePaint = Paint().apply {
        strokeWidth = dpToPx(1f)
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.black)
    }

    private val textPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.black)
        textSize = dpToPx(12f)
    }

    /**
     * The range runs from startTime at the bottom edge to startTime + interval at the top.
     * interval defaults to 1 rather than 0 because it divides every y.
     */
    var startTime = 0L
    var interval = 1L

    private fun drawDateLines(canvas: Canvas) {
        // Timestamps stay real instants; each is shifted by the zone's offset at that instant
        // (daylight saving included) only to find the local midnights.
        val timeZone = TimeZone.getDefault()
        val startAtBeginDate = startTime
        val endAtBeginDate = startAtBeginDate + interval

        // Stepping by 1 s costs interval/1000 iterations per draw, for example 28,800 for 8 hours.
        for (timestamp in startAtBeginDate .. endAtBeginDate step 1000) { // Make sure we never lose boundary
            // The 1 s window equals the step, so each local midnight is hit exactly once even
            // when startTime is not second-aligned.
            if ((timestamp + timeZone.getOffset(timestamp)) % 86400000 < 1000) {
                // Example: with height 1000 and interval 8 h, a mark 2 h before the end gets y =
                // 250.
                val y = (height * (endAtBeginDate - timestamp) / interval.toDouble()).toFloat()
                canvas.drawLine(0f, y, dpToPx(16f), y, linePaint)
                canvas.drawText(DateFormat.getDateInstance().format(timestamp), dpToPx(20f), y + dpToPx(4f), textPaint)
            }
        }
    }

    private fun drawTimeLines(canvas: Canvas) {
        for (timestamp in startTime .. startTime + interval step 1000) { // Make sure we never lose boundary
            if (timestamp % 3600000 < 1000) {
                val y = (height * (startTime + interval - timestamp) / interval.toDouble()).toFloat()
                canvas.drawLine(0f, y, dpToPx(16f), y, linePaint)
                canvas.drawText(DateFormat.getTimeInstance(DateFormat.SHORT).format(timestamp), dpToPx(20f), y + dpToPx(4f), textPaint)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The threshold is 28,800,000 ms. Shorter ranges get hourly marks instead of dates.
        if (interval >= 60 * 60 * 8 * 1000) { // 8 hours and above
            drawDateLines(canvas)
        } else {
            drawTimeLines(canvas)
        }
    }

    private fun dpToPx(dp: Float) = dp * resources.displayMetrics.density
}
