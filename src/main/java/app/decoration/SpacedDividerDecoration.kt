/*
 * Draws a divider under each visible RecyclerView child except the last, and reserves
 * dividerHeight pixels below every item for it. Each divider is two 0.5 dp lines at the same
 * height. The first uses dividerPaint and spans the child's padded width. The second uses
 * insetPaint and is 16 dp shorter at each end, so only the two end segments keep the divider
 * colour.
 */
package app.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.content.res.Resources
import app.media.AppUtils

class SpacedDividerDecoration(insetColor: Int, dividerColor: Int) : RecyclerView.ItemDecoration() {
    val insetPaint = Paint().apply {
        color = insetColor
        strokeWidth = AppUtils.dpToPxFloat(Resources.getSystem(), 0.5f)
    }

    val dividerPaint = Paint().apply {
        color = dividerColor
        strokeWidth = AppUtils.dpToPxFloat(Resources.getSystem(), 0.5f)
    }

    val dividerHeight = AppUtils.dpToPxFloat(Resources.getSystem(), 0.5f)

    val insetPadding = AppUtils.dpToPxFloat(Resources.getSystem(), 16f).toInt()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Stops before the last child, so zero or one visible child draws nothing.
        for (i in 0 until parent.childCount - 1) {
            val view = parent.getChildAt(i)
            val insetLeftStart = view.left + view.paddingLeft + insetPadding
            val insetRightEnd = view.right - view.paddingRight - insetPadding
            // Places the lines half the divider height below the child's bottom, in the middle of
            // the reserved gap.
            val insetTop = view.bottom + dividerHeight / 2
            val insetBottom = view.bottom + dividerHeight / 2
            canvas.drawLine(view.left + view.paddingLeft.toFloat(), insetTop, view.right - view.paddingRight.toFloat(), insetBottom, dividerPaint)
            // This line is drawn after the full-width one, so its colour covers the middle part.
            canvas.drawLine(insetLeftStart.toFloat(), insetTop, insetRightEnd.toFloat(), insetBottom, insetPaint)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Truncates the height, so at density 3 the 1.5 px height gives 1 px.
        outRect.bottom = dividerHeight.toInt()
    }
}
