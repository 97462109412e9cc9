/*
 * Draws a 24-hour sleep-state strip above an hourly time axis. Callers set dayStart and sleepLogs
 * and then invalidate, because assigning them does not redraw. onDraw maps each log through
 * timestampToX to a five-minute bar in a row chosen by its state, then draws 25 hour ticks with
 * centred labels. onMeasure forces margins of half the screen width on both sides, so the parent
 * must supply MarginLayoutParams.
 */
package com.teltavio.lollipop.veltenia

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.VelteNia

import java.text.DateFormat

class VelteNiaVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private fun dp(dp: Float): Float {
        return resources.displayMetrics.density * dp
    }

    /**
     * One row height, and also the stroke width of the three state paints, so each bar is 8dp
     * thick and the rows touch without overlapping.
     */
    private val padding = dp(8f)

    private val awakePaint = Paint().also { it.strokeWidth = padding; it.color = ContextCompat.getColor(context, R.color.chartStateAwake) }
    private val sleepPaint = Paint().also { it.strokeWidth = padding; it.color = ContextCompat.getColor(context, R.color.chartStateAsleep) }
    private val outOfBedPaint = Paint().also { it.strokeWidth = padding; it.color = ContextCompat.getColor(context, R.color.chartStateOutOfBed) }

    // built like the axis paint of VelteNiaView, but never drawn with here
    private val axisPaint = Paint(1).also { it.strokeWidth = dp(48f); it.color = ContextCompat.getColor(context, R.color.ff_white) }

    /**
     * The 8dp stroke width sets the height of each hour tick.
     */
    private val timelinePaint = Paint(1).also { it.strokeWidth = dp(8f); it.color = ContextCompat.getColor(context, R.color.ff_white_alpha) }

    /**
     * Only measures label widths; the labels are drawn with timeLabelHighlightPaint, which shares
     * its text size and font, so the centring still matches.
     */
    private val timeLabelPaint = Paint(1).also {
        it.color = ContextCompat.getColor(context, R.color.ff_white)
        it.textSize = context.resources.getDimension(R.dimen.text_size_tiny)
        it.typeface = Typeface.createFromAsset(context.assets, "fonts/DINRoundPro.otf")
        it.isAntiAlias = true
    }
    private val timeLabelHighlightPaint = Paint(1).also {
        it.color = ContextCompat.getColor(context, R.color.ff_white_alpha)
        it.textSize = context.resources.getDimension(R.dimen.text_size_tiny)
        it.typeface = Typeface.createFromAsset(context.assets, "fonts/DINRoundPro.otf")
        it.isAntiAlias = true
    }

    /**
     * Epoch milliseconds at the chart's left edge; the axis covers the 24 hours that follow.
     */
    var dayStart: Long = 0

    /**
     * A null list draws no bars but still draws the axis.
     */
    var sleepLogs: List<VelteNia>? = null

    /**
     * Converts the time since dayStart to a fraction of a day capped at 1 but not floored, so
     * timestamps before dayStart land left of the 1dp inset. Example: width 1000px at density 2
     * and t = dayStart + 6 h gives 2 + 0.25 × 996 = 251px.
     */
    private fun timestampToX(t: Long): Float {
        val delta = Math.min((t - dayStart) / (24 * 60 * 60 * 1000).toFloat(), 1.0f)
        return dp(1f) + delta * (width - dp(2f))
    }
    override fun onDraw(canvas: Canvas) {
        run {
            // Row 0 (awake) is centred at 16dp and row 1 (sleep and sleep_out_of_bed) at 24dp. Any
            // other state goes to row 2 at 32dp in the out-of-bed colour.
            sleepLogs?.forEach { log ->
                val y = dp(16f) + padding * when (log.state) {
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
                val x1 = timestampToX(log.timestamp) - dp(0.5f)
                // 300_000 ms is five minutes; extending each end by 0.5dp makes neighbouring bars
                // overlap by 1dp, so no gaps show between them.
                val x2 = timestampToX(log.timestamp + 300_000) + dp(0.5f)
                canvas.drawLine(x1, y, x2, y, paint)
            }
        }

        run {
            // 52dp plus half the 8dp tick stroke centres the ticks at 56dp, so they span 52dp to
            // 60dp, below the state rows.
            val y = dp(44f + 8f) + timelinePaint.strokeWidth / 2

            // Ticks start at x = 0 without the 1dp inset that timestampToX uses, so each one sits
            // up to 1dp left of a bar at the same time.
            val step = (canvas.width - dp(2f)) / 24
            for (i in 0..24) {
                // Labels use the default locale and time zone; i × 3,600,000 stays within Int
                // range, with a maximum of 86,400,000 at i = 24.
                val hourLabel = DateFormat.getTimeInstance(DateFormat.SHORT).format(dayStart + i * 60 * 60 * 1000)
                val x = step * i

                canvas.drawLine(x, y, x + dp(1f), y, timelinePaint)
                val labelWidth = timeLabelPaint.measureText(hourLabel)
                canvas.drawText(hourLabel, x - labelWidth /2, dp(44f+28f), timeLabelHighlightPaint)
            }

        }
    }

    /**
     * The check skips the update once the margins already match; without it, every measure pass
     * would request another layout.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val l = layoutParams as ViewGroup.MarginLayoutParams
        val halfScreenWidth = resources.displayMetrics.widthPixels / 2
        if (l.leftMargin != halfScreenWidth || l.topMargin != 0 || l.rightMargin != halfScreenWidth || l.bottomMargin != 0) {
            l.setMargins(halfScreenWidth, 0, halfScreenWidth, 0)
            requestLayout()
            layoutParams = l
        }
    }

    /**
     * Only delegates to View.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

}
