/*
 * Scrolls a list of hour rows, reports how far through it the user is, and paints a fixed date,
 * time and marker line over the rows at 40% of one row's height. A scroll listener turns the first
 * visible row into a pixel offset, divides it by a range of all rows but four, and sends the
 * listener the complement on each vertical move and again when scrolling settles. seekTo goes the
 * other way, putting a given fraction of a row under the marker line. Both directions cast the
 * layout manager to LinearLayoutManager.
 */
package com.teltavio.lollipop.timeline.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R

class TimelineRecyclerView(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
    RecyclerView(context, attributeSet, defStyleAttr) {
    constructor(context: Context, attributeSet: AttributeSet?):this(context, attributeSet, 0)
    constructor(context: Context):this(context, null, 0)

    data class Position(val position: Int, val progress: Double)

    interface OnScrollProgressListener {
        fun onScrollStopped(progress: Double)

        fun onScrolled(progress: Double)
    }

    var listener: OnScrollProgressListener? = null

    // For date
    var date: String? = null
    // For time
    var time: String? = null
    var hasRecord = false

    private val textPaint = Paint().apply {
        typeface = Typeface.createFromAsset(context.assets, "fonts/DINRoundPro.otf")
        color = ContextCompat.getColor(context, R.color.dark_gray)
        textSize = dpToPx(14f)
        isAntiAlias = true
    }

    private val linePaint = Paint().apply {
        strokeWidth = 1f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.gray)
    }

    private val videoPaint = Paint().apply {
        typeface = Typeface.createFromAsset(context.assets, "fonts/DINRoundPro.otf")
        color = ContextCompat.getColor(context, R.color.sand)
        textSize = dpToPx(8f)
        isAntiAlias = true
    }

    private val itemHeight: Float = resources.getDimension(R.dimen.timeline_hour_item_height)
    /**
     * The marker line's y in view pixels; with 100px rows it sits at y=40.
     */
    private val centerY = itemHeight * 0.4f

    init {
        // For detect scrolling offset
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A dy of zero is skipped so only vertical movement is reported, and a range that
                // is not positive is skipped so the division below cannot run.
                if (dy != 0 && getCustomVerticalScrollRange() > 0.0) {
                    listener?.onScrolled(1 - getCustomVerticalScrollOffset() / getCustomVerticalScrollRange())
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && getCustomVerticalScrollRange() > 0.0) {
                    listener?.onScrollStopped(1 - getCustomVerticalScrollOffset() / getCustomVerticalScrollRange())
                }
            }
        })
    }

    companion object

    /**
     * Update top indicators
     */
    fun updateDate(value: String) {
        date = value
        invalidate()
    }

    fun updateTime(value: String) {
        time = value
        invalidate()
    }

    private fun getCustomVerticalScrollOffset(): Double {
        val first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val firstTop = (layoutManager as LinearLayoutManager).findViewByPosition(first)?.top ?: 0
        // Pixels scrolled past the list top plus centerY. With 100px rows, first=2 and a top of
        // -30, this gives 200+30+40=270.
        return (first * itemHeight - firstTop + centerY).toDouble()
    }

    private fun getCustomVerticalScrollRange(): Double {
        // Four rows are left out, so 10 rows of 100px give 600 and progress 1-270/600=0.55. Four
        // or fewer rows, or no adapter, give a range that is not positive, and the listener then
        // gets nothing.
        return adapter?.itemCount?.let { ((it - 4) * itemHeight).toDouble() } ?: 0.0
    }

    override fun draw(c: Canvas) {
        super.draw(c)

        date?.let { c.drawText(it, dpToPx(16f), centerY - dpToPx(12f), textPaint) }

        time?.let {
            c.drawText(it, dpToPx(16f) + dpToPx(6f), centerY + dpToPx(4f), textPaint)
            val endX = dpToPx(16f) + dpToPx(6f) + textPaint.measureText(it) + dpToPx(8f)
            // The line stops 4dp before the time text, which starts at 22dp, and resumes 8dp after
            // its measured end.
            c.drawLine(0f, centerY, dpToPx(18f), centerY, linePaint)
            c.drawLine(endX, centerY, width.toFloat(), centerY, linePaint)
        }

        if (hasRecord) {
            // After this rotation the canvas x axis runs down the view, so the label lies along
            // the left edge, ending 4dp above the bottom.
            c.rotate(90f)
            val textWidth = videoPaint.measureText("Video footage")
            c.drawText("Video footage", height - textWidth - dpToPx(4f), -dpToPx(1f), videoPaint)
        }
    }

    fun seekTo(position: Int, progress: Double) {
        // With 100px rows and centerY 40, a progress of 0.5 gives an offset of -10, which puts the
        // row's midpoint on the marker line.
        val offset = (centerY - progress*itemHeight).toInt()
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, offset)
    }

    private fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }
}
