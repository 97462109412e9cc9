/*
 * Shows MediaData items in a selectable RecyclerView grid, building one SelectableViewHolder per
 * item and diffing submitted lists through ListAdapter. Rows keep their identity by objectId and
 * rebind when the item stops being equal to its previous version. Every holder receives the same
 * GridListener, through which clicks with a position and expired media can be reported.
 */
package app.storymedia

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.StoryMediaGridBinding
import com.teltavio.lollipop.data.ui.MediaData
import story.SelectableViewHolder

class MediaGridAdapter(
    private val onItemInteractionListener: GridListener
) : ListAdapter<MediaData, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MediaData>() {
            override fun areItemsTheSame(oldItem: MediaData, newItem: MediaData): Boolean {
                // Identity rests on objectId alone, so a list with two items sharing one objectId
                // confuses the diff.
                return oldItem.objectId == newItem.objectId
            }

            override fun areContentsTheSame(oldItem: MediaData, newItem: MediaData): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * The cast holds because onCreateViewHolder ignores viewType and only ever builds
     * SelectableViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SelectableViewHolder).bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectableViewHolder(
            StoryMediaGridBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            onItemInteractionListener
        )
    }

    interface GridListener {
        /**
         * Receives the clicked item together with a position.
         */
        fun onMediaClick(data: MediaData, position: Int)
        // Called when the media URL's "Expires" time has passed.
        fun onMediaExpired(mediaData: MediaData)
    }
}
