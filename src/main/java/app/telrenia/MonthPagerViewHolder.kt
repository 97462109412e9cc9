package app.telrenia

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.d_2
import app.pelvofen.MonthIndicatorAdapter

class MonthPagerViewHolder(
    val viewPager: d_2,
    val listener: MonthIndicatorAdapter.MonthClickListener,
    val callback: PageCountProvider
) : RecyclerView.ViewHolder(viewPager.b()) {

    /**
     * Interface for providing page count to the ViewHolder
     */
    interface PageCountProvider {
        /**
         * Implementers supply the count; this holder neither computes nor caches it.
         */
        fun getPageCount(): Int
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
