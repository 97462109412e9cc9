package story

import androidx.recyclerview.widget.RecyclerView
import app.storymedia.MediaAdapter
import databinding.StoryMediaBinding

/**
 * The item view is the binding root; the listener stays private.
 */
class GridItemViewHolder constructor(
    val binding: StoryMediaBinding,
    private val onItemInteractionListener: MediaAdapter.MediaListener
) : RecyclerView.ViewHolder(binding.root)
