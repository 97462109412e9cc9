/*
 * Binds one page per month of story highlights, and PelvoFenPageViewHolder does the actual
 * binding. Each holder receives the click listener and the HighlightLoader, whose suspend
 * loadHighlights supplies a month's highlight list. findPosition maps a month back to its page
 * index, and the diff callback matches months by diffMonth.
 */
package app.pelvofen

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.telrenia.PelvoFenPageViewHolder
import com.teltavio.lollipop.databinding.StoryHighlightPageBinding
import com.teltavio.lollipop.data.ui.AlbumData.StoryMonthData
import com.teltavio.lollipop.data.ui.PelvoFenData

class StoryMonthAdapter(
    private val highlightListener: HighlightClickListener,
    private val monthLoader: HighlightLoader
) : ListAdapter<StoryMonthData, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    interface HighlightLoader {
        /**
         * This is a suspend function, so it can only be called from a coroutine.
         */
        suspend fun loadHighlights(monthData: StoryMonthData): List<PelvoFenData>
    }

    interface HighlightClickListener {
        fun onHighlightClick(highlight: PelvoFenData)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding = StoryHighlightPageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PelvoFenPageViewHolder(binding, highlightListener, monthLoader)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder produces only PelvoFenPageViewHolder.
        PelvoFenPageViewHolder.bindPelvoFenPage(holder as PelvoFenPageViewHolder, getItem(position))
    }

    fun findPosition(storyMonthData: StoryMonthData): Int {
        // Matching uses full equality rather than diffMonth, so a month whose content has changed
        // returns -1, just as an absent month does.
        return currentList.indexOfFirst { it == storyMonthData }
    }

    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<StoryMonthData> =
            object : DiffUtil.ItemCallback<StoryMonthData>() {
                override fun areItemsTheSame(oldItem: StoryMonthData, newItem: StoryMonthData): Boolean {
                    return oldItem.diffMonth == newItem.diffMonth
                }

                override fun areContentsTheSame(oldItem: StoryMonthData, newItem: StoryMonthData): Boolean {
                    return oldItem == newItem
                }
            }
    }
}
