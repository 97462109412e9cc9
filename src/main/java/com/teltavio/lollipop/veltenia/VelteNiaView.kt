/*
 * Draws a compact 24-hour sleep chart: 1dp end caps on an axis band, interior ticks every four
 * hours labelled through MiscUtils.formatHour, and each log as a five-minute bar in a state row.
 * Callers set dayStart and sleepLogs and then invalidate, because assigning them does not redraw.
 * Bars use the same timestamp mapping as VelteNiaVideoView, with thinner end extensions and rows
 * measured from the top edge.
 */
package com.teltavio.lollipop.veltenia

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import app.util.MiscUtils

import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.VelteNia

class VelteNiaView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        View(context, attrs, defStyle) {

    private fun dp(dp: Float): Float {
        return resources.displayMetrics.density * dp
    }

    /**
     * Row height and state stroke width, so the three rows fill the top 24dp.
     */
    private val padding = dp(8f)
    private val awakePaint = Paint().also { it.strokeWidth = padding; it.color = ContextCompat.getColor(context, R.color.chartStateAwake) }
    private val sleepPaint = Paint().also { it.strokeWidth = padding; it.color = ContextCompat.getColor(context, R.color.chartStateAsleep) }

    private val outOfBedPaint = Paint().also { it.strokeWidth = padding; it.color = ContextCompat.getColor(context, R.color.chartStateOutOfBed) }
    /**
     * The 32dp stroke sets the height of the axis band, which is also the reference for tick
     * placement.
     */
    private val axisPaint = Paint(1).also { it.strokeWidth = dp(32f); it.color = ContextCompat.getColor(context, R.color.ff_white) }
    private val tickPaint = Paint(1).also { it.strokeWidth = dp(8f); it.color = ContextCompat.getColor(context, R.color.ff_white_alpha) }
    /**
     * Draws the start and end labels and measures the interior labels.
     */
    private val labelPaint = Paint(1).also {
        it.color = ContextCompat.getColor(context, R.color.ff_white)
        it.textSize = context.resources.getDimension(R.dimen.text_size_tiny)
        it.typeface = Typeface.createFromAsset(context.assets, "fonts/DINRoundPro.otf")
        it.isAntiAlias = true
    }

    private val labelHighlightPaint = Paint(1).also {
        it.color = ContextCompat.getColor(context, R.color.ff_white_alpha)
        it.textSize = context.resources.getDimension(R.dimen.text_size_tiny)
        it.typeface = Typeface.createFromAsset(context.assets, "fonts/DINRoundPro.otf")
        it.isAntiAlias = true
    }

    /**
     * The same label prints at both ends because the axis spans exactly one day from here.
     */
    var dayStart: Long = 0

    var sleepLogs: List<VelteNia>? = null

    private fun timestampToX(t: Long): Float {
        // Same mapping as timestampToX in VelteNiaVideoView: clamped at 24 h, not clamped below
        // dayStart, with a 1dp inset on each side.
        val delta = Math.min((t - dayStart) / (24 * 60 * 60 * 1000).toFloat(), 1.0f)
        return dp(1f) + delta * (width - dp(2f))
    }
    override fun onDraw(canvas: Canvas) {
        run {
            // Centres the band at 16dp, so it covers 0 to 32dp; only two 1dp-wide caps are drawn
            // with this paint, one at each edge.
            val y = axisPaint.strokeWidth / 2
            val startLabel = MiscUtils.formatHour(context, dayStart)
            canvas.drawLine(0f, y, dp(1f), y, axisPaint)
            canvas.drawLine(canvas.width - dp(1f), y, canvas.width.toFloat(), y, axisPaint)
            // Labels sit on a baseline 4dp above the bottom, and the end label is right-aligned by
            // its measured width.
            canvas.drawText(startLabel, 0f, canvas.height - dp(4f), labelPaint)
            canvas.drawText(
                    startLabel,
                    canvas.width - labelPaint.measureText(startLabel),
                    canvas.height - dp(4f),
                    labelPaint
            )

            // Six equal steps of the inset width, so i from 1 to 5 places ticks at 4, 8, 12, 16
            // and 20 hours. Example: a 602px canvas at density 1 gives step 100 and ticks at x =
            // 100 to 500.
            val step = (canvas.width - dp(2f)) / 6
            for (i in 1..5) {
                val hourLabel = MiscUtils.formatHour(context, dayStart + i * 4 * 60 * 60 * 1000)
                val x = step * i
                // Centred at 32dp − 4dp = 28dp, so the 8dp tick fills the bottom of the axis band
                // from 24dp to 32dp.
                canvas.drawLine(x, axisPaint.strokeWidth - tickPaint.strokeWidth / 2, x + dp(1f), axisPaint.strokeWidth - tickPaint.strokeWidth / 2, tickPaint)
                canvas.drawText(hourLabel, x - labelPaint.measureText(hourLabel) / 2, canvas.height - dp(4f), labelHighlightPaint)
            }
        }

        run {
            // Rows are centred at 4dp, 12dp and 20dp, in the same state order as
            // VelteNiaVideoView.
            sleepLogs?.forEach { log ->
                val y = padding / 2 + padding * when (log.state) {
                    "awake" -> 0
                    "sleep" -> 1
                    "sleep_out_of_bed" -> 1
                    else -> 2
                }
                val paint = when (log.state) {
                    "awake" -> awakePaint
                    "sleep" -> sleepPaint
                    "sleep_out_of_bed" -> sleepPaint
                    else -> outOfBedPaint
                }
                // Each end is extended by only 0.25dp here, so neighbouring bars overlap by 0.5dp.
                val x1 = timestampToX(log.timestamp) - dp(0.25f)
                val x2 = timestampToX(log.timestamp + 300_000) + dp(0.25f)
                canvas.drawLine(x1, y, x2, y, paint)
            }
        }
    }
}
