/*
 * Shows a list of strings as a horizontal carousel that moves one page at a time. A row of dots
 * along its bottom edge marks the current page. setTextList copies the strings into items and
 * passes a further copy to the ListAdapter, which diffs it against the previous list. The dot
 * decoration reads the same items list to count its dots. It also asks the LinearLayoutManager
 * installed in init which item is fully on screen.
 */
package com.teltavio.lollipop.ui.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.teltavio.lollipop.R
import android.content.res.Resources
import app.media.AppUtils

class TextCarouselView : RecyclerView {

    /**
     * Holds the last list given to setTextList. The dot decoration counts its entries, so it has
     * to stay in step with what the adapter was given.
     */
    private val items = ArrayList<String>()
    private val carouselAdapter = CarouselAdapter()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Each fling settles with one item snapped into place, which lets the decoration treat the
        // fully visible item as the current page.
        PagerSnapHelper().attachToRecyclerView(this)
        adapter = carouselAdapter
        addItemDecoration(CircleIndicatorDecoration())
    }

    fun setTextList(list: List<String>) {
        // Clearing before addAll replaces the old strings instead of appending to them. An empty
        // list leaves no pages and no dots.
        this.items.clear()
        items.addAll(list)
        // Submit a copy so the adapter sees a new list and dispatches the changes
        carouselAdapter.submitList(ArrayList(items))
    }

    internal class CarouselAdapter : ListAdapter<String, RecyclerView.ViewHolder>(diffCallback) {

        companion object {

            private val diffCallback = object : DiffUtil.ItemCallback<String>() {
                // Items are matched by identity, not equality. Two equal strings held in separate
                // instances count as different items, so DiffUtil treats them as a removal plus an
                // insertion rather than a match.
                override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem === newItem

                override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(parent.context)
            val params = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT)
            // Margins are 16dp left and right and 36dp top and bottom, converted with the system
            // display metrics and truncated to whole pixels. Because the text is pinned to the
            // bottom, it ends 36dp above the item's bottom edge, while the dots sit within the
            // lowest 12dp.
            params.setMargins(AppUtils.dpToPxFloat(Resources.getSystem(), 16f).toInt(), AppUtils.dpToPxFloat(Resources.getSystem(), 36f).toInt(), AppUtils.dpToPxFloat(Resources.getSystem(), 16f).toInt(), AppUtils.dpToPxFloat(Resources.getSystem(), 36f).toInt())

            textView.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                setTextColor(parent.resources.getColor(R.color.indicator_selected_color, parent.context.theme))
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                layoutParams = params
            }

            return TextViewHolder(textView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as TextViewHolder).textView.text = getItem(position)
        }
    }

    private class TextViewHolder(view: TextView) : RecyclerView.ViewHolder(view) {
        val textView = view
    }

    private inner class CircleIndicatorDecoration : RecyclerView.ItemDecoration() {

        /**
         * Cached dot centers. They are rebuilt when the item count or the view size changes.
         */
        val centers = ArrayList<Pair<Float, Float>>()
        /**
         * A width and height of -1 never match a real view size, so the first draw always builds
         * the centers.
         */
        var centersWidth = -1
        var centersHeight = -1

        var activePaint: Paint = Paint().apply {
            style = Paint.Style.FILL
            color = resources.getColor(R.color.indicator_selected_color, context.theme)
        }

        val inactivePaint: Paint = Paint().apply {
            style = Paint.Style.FILL
            color = resources.getColor(R.color.indicator_unselected_color, context.theme)
        }

        var currentPosition = 0
        /**
         * The radius and the gap are truncated to whole pixels before use.
         */
        val dotRadius = AppUtils.dpToPxFloat(Resources.getSystem(), 4f).toInt().toFloat()
        val dotSpacing = AppUtils.dpToPxFloat(Resources.getSystem(), 12f).toInt().toFloat()

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

            if (centers.size != items.size || centersWidth != parent.width || centersHeight != parent.height) {
                val totalSpaceInBetween = if (items.size > 1) items.size - 1 else 0
                // The row width is the gaps plus every dot's diameter. For example, 3 dots with
                // radius 8px and spacing 24px give 2*24 + 2*8*3 = 96px. On a 400px-wide view, the
                // first center is then (400 - 96)/2 + 8 = 160, and the centers step by 40 to 200
                // and 240, leaving 152px on each side.
                val totalSpacing = (totalSpaceInBetween * dotSpacing) + (2 * dotRadius * items.size)
                val x = (parent.width - totalSpacing) / 2f + dotRadius
                // Centers sit one diameter above the bottom edge, so each dot's lowest point is
                // one radius above it.
                val y = parent.height.toFloat() - (2 * dotRadius)

                centers.clear()
                centersWidth = parent.width
                centersHeight = parent.height
                repeat(items.size) {
                    centers.add(Pair(x + ((2 * dotRadius) + dotSpacing) * it, y))
                }
            }


            if (parent.adapter != null) {
                // Draw all the inactive dots first
                for (center in centers) {
                    canvas.drawCircle(center.first, center.second, dotRadius, inactivePaint)
                }

                // Redraw the dots, highlighting the current position
                currentPosition = (parent.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition().takeIf { it >= 0 }
                        ?: currentPosition
                // currentPosition, computed just above, keeps its previous value whenever
                // findFirstCompletelyVisibleItemPosition returns a negative value, as it does
                // mid-swipe when no item is fully shown. So one dot stays highlighted, painted
                // over the inactive dot at the same center.
                centers.forEachIndexed { i, pair ->
                    canvas.drawCircle(pair.first, pair.second, dotRadius, if (i == currentPosition) activePaint else inactivePaint)
                }
            }
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
