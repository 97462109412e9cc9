/*
 * Shows a vertical list of evenly spaced ticks, draws a date, a time and a horizontal marker line
 * over it, and reports scroll progress to a ScrollProgressListener. Progress comes from the first
 * visible item's position and top, not from RecyclerView's own scroll metrics, so every item is
 * taken to be tickSpacing tall. The marker line sits at lineY, and both the drawing and the offset
 * use it. Setting date, time or hasRecord does not itself trigger a redraw.
 */
package com.teltavio.lollipop.cameraview.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R

class TimelineRecyclerView : RecyclerView {

    private val textPaint: Paint = Paint().apply {
        typeface = Typeface.createFromAsset(context.assets, "fonts/DINRoundPro.otf")
        color = ContextCompat.getColor(context, R.color.colorNeutral5)
        textSize = dpToPx(14f)
        isAntiAlias = true
    }
    private val linePaint: Paint = Paint().apply {
        strokeWidth = resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.colorNeutral3)
    }

    private val footagePaint: Paint = Paint().apply {
        typeface = Typeface.createFromAsset(context.assets, "fonts/DINRoundPro.otf")
        color = ContextCompat.getColor(context, R.color.colorWhiteAlpha30)
        textSize = dpToPx(8f)
        isAntiAlias = true
    }

    val tickSpacing = resources.getDimension(R.dimen.timeline_tick_spacing)
    /**
     * Vertical position of the marker line, 40% of one tick below the view's top; e.g. a 40 px
     * spacing puts it at 16 px.
     */
    val lineY = 0.4f * tickSpacing

    var listener: ScrollProgressListener? = null

    var date: String? = null

    var time: String? = null

    var hasRecord: Boolean = false

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Both callbacks report progress as 1 - offset/range, so values near 1 mean near the start
        // of the list and values near 0 mean near its end; nothing clamps the result. They stay
        // silent while the range is zero or less, which covers a null adapter and four items or
        // fewer.
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && getCustomVerticalScrollRange() > 0.0) {
                    listener?.onScrollIdle(1 - getCustomVerticalScrollOffset() / getCustomVerticalScrollRange())
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0 && getCustomVerticalScrollRange() > 0.0) {
                    listener?.onScrolling(1 - getCustomVerticalScrollOffset() / getCustomVerticalScrollRange())
                }
            }
        })
    }

    private fun getCustomVerticalScrollOffset(): Double {
        // Needs a LinearLayoutManager, since the cast throws otherwise. With no visible item the
        // position is -1 and the view lookup yields null, so top falls back to 0.
        val position = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val itemView = (layoutManager as LinearLayoutManager).findViewByPosition(position)
        val top = itemView?.top ?: 0
        // Scrolled distance measured at the marker line: e.g. spacing 40, lineY 16, first visible
        // item 10 with top -8 gives 400 + 8 + 16 = 424.
        return (position * tickSpacing - top + lineY).toDouble()
    }

    private fun getCustomVerticalScrollRange(): Double {
        // Scrollable span is four ticks fewer than the items; 24 items at spacing 40 give 800, so
        // the offset 424 above yields progress 1 - 0.53 = 0.47.
        return adapter?.let {
            ((it.itemCount - 4) * tickSpacing).toDouble()
        } ?: 0.0
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        date?.let {
            canvas.drawText(it, dpToPx(16f), lineY - dpToPx(12f), textPaint)
        }
        // The marker line is split around the time text: a stub from 0 to 18 dp, then the text
        // from 22 dp, then the rest of the line from 8 dp past the text's end to the right edge.
        // With density 2 and a 60 px text, the text ends at 104 px and the line resumes at 120 px.
        time?.let {
            val startX = dpToPx(22f)
            canvas.drawText(it, startX, lineY + dpToPx(4f), textPaint)
            val widthOfTime = dpToPx(8f) + (textPaint.measureText(it) + dpToPx(22f))
            canvas.drawLine(0f, lineY, dpToPx(18f), lineY, linePaint)
            canvas.drawLine(widthOfTime, lineY, width.toFloat(), lineY, linePaint)
        }
        if (hasRecord) {
            // After a 90 degree rotation x runs down the view and negative y points right, so the
            // label runs down the left edge, 1 dp in, ending 4 dp above the bottom.
            canvas.rotate(90f)
            val text = "Video footage"
            val measureText = footagePaint.measureText(text)
            canvas.drawText(text, height - measureText - dpToPx(4f), -dpToPx(1f), footagePaint)
        }
    }

    fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    interface ScrollProgressListener {
        fun onScrolling(progress: Double)
        fun onScrollIdle(progress: Double)
    }

    data class Position(val position: Int, val progress: Double)
}
