/*
 * Draws each Noise in list as a vertical bar 8 dp wide, centred in the column, from its timestamp
 * at the bottom up to timestamp + duration, using y = (startTime + interval - t) / interval *
 * height, so the latest time in the window is at y 0.
 */
package com.teltavio.lollipop.cameraview.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Noise

class NoiseItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    var startTime: Long = 0
    var list: List<Noise>? = null
    var interval: Long = 1L

    private val paint: Paint = Paint().apply {
        strokeWidth = 8.toFloat() * (resources.displayMetrics.density)
        color = ContextCompat.getColor(context, R.color.noise_item_view)
    }

    override fun onDraw(canvas: Canvas) {
        val position = width / 2f
        list?.forEach {
            // With startTime 1000, interval 2000, height 800, timestamp 1500 and duration 500, the
            // bar runs from y 600 up to y 400.
            val offset = ((startTime + interval - it.timestamp).toDouble() / interval.toDouble()) * height
            val offset2 = ((startTime + interval - (it.timestamp + it.duration)).toDouble() / interval.toDouble()) * height
            // min keeps the end at least 1 dp above the start, so a short, zero or negative
            // duration still draws a visible line.
            canvas.drawLine(position, Math.min(offset2.toFloat(), offset.toFloat() - 1.toFloat() * resources.displayMetrics.density), position, offset.toFloat(), paint)
        }
    }
}
