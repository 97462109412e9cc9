/*
 * Lists StoryData.Tag entries, one StoryMediaPageViewHolder per tag, with ListAdapter diffing by
 * objectId and content equality. Every holder is built with the same TagListener and MediaSource.
 * The holder can pull a tag's media from MediaSource and report media clicks back through
 * TagListener. Because tags are compared with equals, any change in a tag's fields rebinds its
 * row.
 */
package app.storymedia

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.StoryListBinding
import com.teltavio.lollipop.data.ui.MediaData
import com.teltavio.lollipop.data.ui.StoryData
import story.StoryMediaPageViewHolder

class StoryTagAdapter(
    private val listener: TagListener,
    private val mediaSource: MediaSource,
) : ListAdapter<StoryData.Tag, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StoryData.Tag>() {
            override fun areItemsTheSame(oldItem: StoryData.Tag, newItem: StoryData.Tag): Boolean {
                // Identity rests on objectId alone, so tags with the same objectId are matched as
                // one row across lists.
                return oldItem.objectId == newItem.objectId
            }

            override fun areContentsTheSame(
                oldItem: StoryData.Tag,
                newItem: StoryData.Tag
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as StoryMediaPageViewHolder).bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StoryMediaPageViewHolder(
            StoryListBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            listener,
            mediaSource
        )
    }

    interface TagListener {
        /**
         * Passes both the tag and the media, so the handler knows which tag's page the click came
         * from.
         */
        fun onMediaClick(tag: StoryData.Tag, mediaData: MediaData, position: Int)
    }

    interface MediaSource {
        fun onRefresh()
        /**
         * Returns the tag's media directly as a list rather than through a callback.
         */
        fun loadMediaForTag(tag: StoryData.Tag): List<MediaData>
    }
}
