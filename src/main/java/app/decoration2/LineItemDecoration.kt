/*
 * Draws a short vertical line near the left edge of each visible RecyclerView item, forming a rail
 * down the list, and adds extra space below the last adapter item. All sizes are converted from dp
 * once, at construction, with the system display metrics. getItemOffsets and onDraw then reuse
 * those values on every layout and draw pass.
 */
package app.decoration2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import android.content.res.Resources
import app.media.AppUtils

class LineItemDecoration(@ColorInt color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        this.color = color
        strokeWidth = AppUtils.dpToPxFloat(Resources.getSystem(), 1f)
    }
    private val itemSpacing = AppUtils.dpToPxFloat(Resources.getSystem(), 48f)
    private val startInset = AppUtils.dpToPxFloat(Resources.getSystem(), 7.5f)
    private val lineOffsetY = AppUtils.dpToPxFloat(Resources.getSystem(), 24.5f)
    private val lineHeight = AppUtils.dpToPxFloat(Resources.getSystem(), 50f)
    private val horizontalLineLength = AppUtils.dpToPxFloat(Resources.getSystem(), 50f)


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        // 只有最後一個項目加上底部間距
        if (pos == (parent.adapter?.let { it.itemCount - 1 } ?: -1)) {
            // Only the last adapter position gets the 48dp gap; with 10 items, only position 9
            // matches.
            outRect.bottom = itemSpacing.toInt()
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // childCount counts only attached views, so lines are drawn for items on screen, not for
        // the whole adapter.
        val itemCount = parent.childCount
        for (i in 0 until itemCount) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            val isFirstItem = pos == 0

            // Start and end X are equal, so each segment is vertical, 7.5dp to the right of the
            // item's left padding.
            val vStartX = child.left + child.paddingLeft + startInset
            val vEndX = child.left + child.paddingLeft + startInset

            // Position 0 starts 24.5dp below its top and ends at 74.5dp; every other item runs
            // from its top to 50dp below.
            if (isFirstItem) {
                // 畫從 lineOffsetY 開始的一段線
                canvas.drawLine(
                    vStartX,
                    child.top + lineOffsetY,
                    vEndX,
                    child.top + lineOffsetY + lineHeight,
                    paint
                )
            } else {
                // 畫從頂端開始的一段線
                canvas.drawLine(
                    vStartX,
                    child.top + 0f,
                    vEndX,
                    child.top + 0f + horizontalLineLength,
                    paint
                )
            }
        }
    }
}
