/*
 * Adds 54 dp of bottom spacing, converted once from system resources, to items in the last row,
 * treating the grid as three columns.
 */
package app.ui.gridspacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.res.Resources
import app.media.AppUtils

class GridSpacingDecoration() : RecyclerView.ItemDecoration() {
    private val spacing = AppUtils.dpToPxFloat(Resources.getSystem(), 54f)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Without an adapter no offset is set.
        val itemCount = parent.adapter?.itemCount ?: return
        val position = (parent.getLayoutManager() as GridLayoutManager).getPosition(view)
        // Items in the last row of a three-column grid get bottom spacing
        val extra = itemCount.mod(3)

        // For example, 7 items leave 1 over, so only position 6 gets spacing; 9 items leave 0, so
        // positions 6 to 8 get it.
        when (extra) {
            0 -> if (itemCount - position <= 3) {
                outRect.bottom = spacing.toInt()
            }
            1 -> if (itemCount - position <= 1) {
                outRect.bottom = spacing.toInt()
            }
            2 -> if (itemCount - position <= 2) {
                outRect.bottom = spacing.toInt()
            }
        }
    }
}
