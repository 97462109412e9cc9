/*
 * Draws the time axis of a timeline column covering startTime to startTime + interval in epoch
 * milliseconds, with the latest time at the top: time t sits at y = (startTime + interval - t) /
 * interval * height. Windows of 8 hours or more get a tick and date label at each local midnight,
 * and shorter ones get a tick and short time label at each hour.
 */
package com.teltavio.lollipop.cameraview.timeline

import android.app.AlarmManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import java.text.DateFormat
import java.util.TimeZone

class DateItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    var startTime: Long = 0
    var interval: Long = 1L

    private val tickPaint: Paint = Paint().apply {
        strokeWidth = dpToPx(1f)
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.date_item_view)
    }
    private val labelPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.date_item_view)
        textSize = dpToPx(12f)
    }

    override fun onDraw(canvas: Canvas) {
        if (interval >= AlarmManager.INTERVAL_HOUR * 8) {
            // Draw each day
            val timeZone = TimeZone.getDefault()
            val startTimeAtStartOfDay = startTime
            val endTimeAtStartOfDay = startTimeAtStartOfDay + interval
            // Scans the window in 1000 ms steps, so each boundary is hit by exactly one step in
            // its first second; a one-day window takes 86,401 iterations.
            for (dayLine in startTimeAtStartOfDay..endTimeAtStartOfDay step 1000L) {
                // Adding the zone offset turns local midnight into a multiple of a day: at an
                // offset of +2 h, 22:00 UTC gives 24:00, which passes the test.
                if ((dayLine + timeZone.getOffset(dayLine)) % AlarmManager.INTERVAL_DAY < 1000L) {
                    // Example: startTime 0, interval 24 h and dayLine at 6 h give y = 18 / 24 *
                    // height, three quarters of the way down.
                    val y = (((startTimeAtStartOfDay + interval - dayLine).toDouble()) / interval * height).toFloat()
                    canvas.drawLine(0f, y, dpToPx(16f), y, tickPaint)
                    // The label starts 4 dp past the 16 dp tick, and its baseline sits 4 dp below
                    // the tick.
                    canvas.drawText(DateFormat.getDateInstance().format(dayLine), dpToPx(20f), y + dpToPx(4f), labelPaint)
                }
            }
        } else {
            // Draw each hour
            for (hourLine in startTime..startTime + interval step 1000L) {
                // The hour test uses the epoch value with no zone offset added, so ticks fall on
                // UTC hour boundaries.
                if (hourLine % AlarmManager.INTERVAL_HOUR < 1000L) {
                    val y = (((startTime + interval - hourLine).toDouble()) / interval * height).toFloat()
                    canvas.drawLine(0f, y, dpToPx(16f), y, tickPaint)
                    canvas.drawText(DateFormat.getTimeInstance(DateFormat.SHORT).format(hourLine), dpToPx(20f), y + dpToPx(4f), labelPaint)
                }
            }
        }
    }

    /**
     * Multiplies by the screen density: 16 dp is 32 px at density 2.
     */
    fun dpToPx(dp: Float): Float {
        val scale = resources.displayMetrics.density
        return dp * scale
    }
}
