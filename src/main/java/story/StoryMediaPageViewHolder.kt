/*
 * Shows one story tag's media as a three-column grid inside a pull-to-refresh page. bind stores
 * the tag, attaches this holder's layout manager and grid adapter, wires the refresh gesture and
 * starts refreshData. Grid taps are forwarded with the current tag, and an expired media URL asks
 * the media source to refresh.
 */
package story

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.storymedia.MediaGridAdapter
import app.storymedia.StoryTagAdapter
import app.manager.CoroutineManager.scopeFor
import com.teltavio.lollipop.data.ui.MediaData
import com.teltavio.lollipop.data.ui.StoryData
import com.teltavio.lollipop.databinding.StoryListBinding
import kotlinx.coroutines.Job

internal class StoryMediaPageViewHolder(
    val binding: StoryListBinding,
    val onItemInteractionListener: StoryTagAdapter.TagListener,
    val onItemInteractionCallback: StoryTagAdapter.MediaSource,
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * The grid listener and refreshData both read this tag, so bind must set it before either
     * runs, or the read throws.
     */
    lateinit var currentStoryTagData: StoryData.Tag

    /**
     * Holds the load that is running, so a later refreshData can cancel it.
     */
    var job: Job? = null

    val scope = scopeFor(this)

    /**
     * One manager is created per holder and reused on every bind.
     */
    val layoutManager = GridLayoutManager(binding.root.context,3)
    val adapter = MediaGridAdapter(object : MediaGridAdapter.GridListener {
        /***
         * User click at a media cell inside the page
         */
        override fun onMediaClick(data: MediaData, position: Int) {
            onItemInteractionListener.onMediaClick(currentStoryTagData, data, position)
        }

        override fun onMediaExpired(data: MediaData) {
            // An expired URL triggers a refresh of the story through the source, not a reload of
            // this single cell.
            onItemInteractionCallback.onRefresh()
        }
    })

    /**
     * Shows the media of [tag] in the page's grid; pulling the page down refreshes the story.
     */
    fun bind(tag: StoryData.Tag) {
        currentStoryTagData = tag
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.swipeRefreshLayout.setOnRefreshListener { finishRefresh(binding) }
        refreshData()
    }
}
