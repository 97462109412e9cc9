package app.listeners

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Each side gets 4dp, so neighbouring items sit 8dp apart and the outer edges get 4dp.
 */
// dp to pixels at the display's density
private val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    val spacing = 4.dp
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.left = spacing
        outRect.right = spacing
        outRect.top = spacing
        outRect.bottom = spacing
    }
}
