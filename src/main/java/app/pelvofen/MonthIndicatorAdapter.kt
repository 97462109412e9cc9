/*
 * Shows one selectable indicator per month in a RecyclerView, binding each row through
 * MonthPagerViewHolder. The adapter tracks a single selected position and passes itself to every
 * holder as the PageCountProvider, reporting the selected item's diffMonth. Rows count as the same
 * item when their diffMonth matches, and as unchanged only when they are fully equal.
 */
package app.pelvofen

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.telrenia.MonthPagerViewHolder
import com.teltavio.lollipop.databinding.MonthIndicatorItemBinding
import com.teltavio.lollipop.data.ui.AlbumData.StoryMonthData

class MonthIndicatorAdapter(
    private val onItemInteractionListener: MonthClickListener
) : ListAdapter<StoryMonthData, RecyclerView.ViewHolder>(DIFF_CALLBACK), MonthPagerViewHolder.PageCountProvider {

    interface MonthClickListener {
        fun onMonthClick(monthData: StoryMonthData, position: Int)
    }

    /**
     * Int.MIN_VALUE means no selection, and the rest of the adapter treats any negative value as
     * unset.
     */
    private var selectedPosition = Int.MIN_VALUE

    /**
     * Ignores negative or unchanged positions. Moving from 2 to 5 redraws rows 2 and 5, while the
     * first selection redraws only the new row. pos must be a valid index, because getPageCount
     * later reads getItem(pos).
     */
    fun setSelectedPosition(pos: Int) {
        val currentSelection = selectedPosition
        if (pos != currentSelection && pos >= 0) {
            if (currentSelection >= 0) {
                notifyItemChanged(currentSelection)
            }
            notifyItemChanged(pos)
            selectedPosition = pos
        }
    }

    /**
     * With selection 3 this returns getItem(3).diffMonth; with no selection it returns
     * Int.MIN_VALUE.
     */
    override fun getPageCount(): Int {
        val pos = selectedPosition
        return if (pos >= 0) {
            getItem(pos).diffMonth
        } else {
            Int.MIN_VALUE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = MonthIndicatorItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MonthPagerViewHolder(binding, onItemInteractionListener, this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder produces only MonthPagerViewHolder.
        MonthPagerViewHolder.bindMonth(holder as MonthPagerViewHolder, getItem(position))
    }

    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<StoryMonthData> =
            object : DiffUtil.ItemCallback<StoryMonthData>() {
                override fun areItemsTheSame(
                    oldItem: StoryMonthData,
                    newItem: StoryMonthData
                ): Boolean {
                    // A month whose diffMonth is unchanged but whose other fields differ is
                    // rebound in place rather than removed and reinserted.
                    return oldItem.diffMonth == newItem.diffMonth
                }

                override fun areContentsTheSame(
                    oldItem: StoryMonthData,
                    newItem: StoryMonthData
                ): Boolean {
                    return oldItem == newItem
                }
            }
    }
}
