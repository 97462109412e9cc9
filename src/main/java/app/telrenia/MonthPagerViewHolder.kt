/*
 * Holder for one month indicator: the static bindMonth writes the month label from the item's
 * start time and attaches a click dispatcher, while the page-count provider is kept as a
 * constructor property.
 */
package app.telrenia

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.databinding.MonthIndicatorItemBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.pelvofen.MonthIndicatorAdapter

class MonthPagerViewHolder(
    val viewPager: MonthIndicatorItemBinding,
    val listener: MonthIndicatorAdapter.MonthClickListener,
    val callback: PageCountProvider
) : RecyclerView.ViewHolder(viewPager.root) {

    /**
     * Interface for providing page count to the ViewHolder
     */
    interface PageCountProvider {
        fun getPageCount(): Int
    }

    companion object {
        const val VIEW_TYPE = 0

        /** Shows the month the item starts in; a tap reports it (ClickDispatcher order 8). */
        fun bindMonth(holder: MonthPagerViewHolder, data: AlbumData.StoryMonthData) {
            // Formats only month and year, so every start time within the same month yields the
            // same label.
            holder.viewPager.tvMonth.text =
                SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(Date(data.startTimeInMillis))
            // Replaces the listener from any earlier bind, since holders are reused across items.
            holder.itemView.setOnClickListener(app.melvavex.ClickDispatcher(holder, data, 8))
        }
    }
}
