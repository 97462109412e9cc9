/*
 * Shows MediaData items in a RecyclerView, one GridItemViewHolder per item, with ListAdapter
 * diffing each submitted list. Items count as the same when their objectId matches and as
 * unchanged when they are equal, so new field values under the same objectId rebind that row
 * rather than insert one. The listener is passed to every holder, which can report expired media
 * through it.
 */
package app.storymedia

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.StoryMediaBinding
import com.teltavio.lollipop.data.ui.MediaData
import story.GridItemViewHolder

class MediaAdapter(
    private val onItemInteractionListener: MediaListener
) : ListAdapter<MediaData, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MediaData>() {
            override fun areItemsTheSame(oldItem: MediaData, newItem: MediaData): Boolean {
                // Identity rests on objectId alone; two items sharing an objectId are treated as
                // one row.
                return oldItem.objectId == newItem.objectId
            }

            override fun areContentsTheSame(oldItem: MediaData, newItem: MediaData): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder ignores viewType and only ever builds
        // GridItemViewHolder.
        return (holder as GridItemViewHolder).bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GridItemViewHolder(
            StoryMediaBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ), onItemInteractionListener
        )
    }

    interface MediaListener {
        // Called when the media URL's "Expires" time has passed.
        fun onMediaExpired(mediaData: MediaData)
    }
}
