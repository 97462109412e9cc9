/*
 * Adds horizontal gaps to grid items in a RecyclerView while leaving header rows flush. The
 * indices of items that are a CategoryItem reporting isHeader are cached in headerPositions,
 * filled at construction and again by setItems. getItemOffsets then gives headers no offset and
 * works out every other item's column after subtracting the headers before it, so each section
 * restarts at column 0.
 */
package com.teltavio.lollipop.adapter.decoration

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import app.cameraview.volume.MusicBrowserDialogFragment.CategoryItem

class SpacesItemDecoration(private var items: ArrayList<*>?, private val spacing: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    private val headerPositions = ArrayList<Int>()

    private fun collectHeaderPositions(items: ArrayList<*>) {
        headerPositions.clear()
        for (i in 0 until items.size) {
            val item = items[i]
            if (item is CategoryItem && item.isHeader()) {
                headerPositions.add(i)
            }
        }
    }

    /**
     * Call this whenever the adapter's list changes, because offsets read only the cached header
     * indices; null leaves no headers.
     */
    fun setItems(items: ArrayList<*>?) {
        headerPositions.clear()
        if (items != null) {
            collectHeaderPositions(items)
        }
    }

    init {
        if (items != null) {
            collectHeaderPositions(items!!)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)
        // headers before this position are not part of the grid columns
        var headerOffset = 0
        for (headerPosition in headerPositions) {
            if (position == headerPosition) {
                // a header gets no spacing
                with(outRect) {
                    setEmpty()
                }
                return
            } else if (position > headerPosition) {
                headerOffset++
            }
        }
        // With spanCount 3 and headers at 0 and 4, position 5 has headerOffset 2, so it lands in
        // column 0 and gets left spacing; position 6 lands in column 1 and gets none.
        val colIndex = Math.abs(position - headerOffset) % spanCount
        if (colIndex == 0) {
            with(outRect) {
                set(spacing, 0, 0, 0)
            }
        } else if (colIndex == spanCount - 1) { //if last column, right padding
            with(outRect) {
                set(0, 0, spacing, 0)
            }
        } else {
            with(outRect) {
                setEmpty()
            }
        }
    }
}
