package story

import androidx.appcompat.widget.MediaCellBinding
import androidx.recyclerview.widget.RecyclerView
import app.storymedia.MediaGridAdapter

internal class SelectableViewHolder(
    val binding: MediaCellBinding,
    val onItemInteractionListener: MediaGridAdapter.GridListener
) : RecyclerView.ViewHolder(binding.root){

    /**
     * VIEW_TYPE is 0, the same value the other holders here declare.
     */
    companion object {
        const val VIEW_TYPE = 0
    }
}
