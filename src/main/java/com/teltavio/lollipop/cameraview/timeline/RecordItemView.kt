/*
 * Draws each Record in list as a vertical bar 14 dp wide in the middle of the column, from
 * timestamp + duration at the top down to timestamp, on the scale y = (startTime + interval - t) /
 * interval * height. No minimum length is applied.
 */
package com.teltavio.lollipop.cameraview.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Record

class RecordItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    var startTime: Long = 0
    var list: List<Record>? = null
    var interval: Long = 1L

    private val paint: Paint = Paint().apply {
        strokeWidth = 14.toFloat() * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.record_item_view)
    }

    override fun onDraw(canvas: Canvas) {
        val position = width / 2f
        list?.forEach {
            // offset is the top end; startTime 0, interval 1000, height 500, timestamp 100 and
            // duration 300 give a bar from y 300 down to y 450.
            val offset = ((startTime + interval - (it.timestamp + it.duration)).toDouble() / interval.toDouble()) * height
            canvas.drawLine(position, offset.toFloat(), position, (((startTime + interval - it.timestamp).toDouble() / interval.toDouble()) * height).toFloat(), paint)
        }
    }
}
