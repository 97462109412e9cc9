/*
 * Binds a media thumbnail into a grid cell, and SuccessCropRequestListener crops it once it loads.
 * Taps and expired thumbnail URLs are reported to the grid listener.
 */
package story

import com.teltavio.lollipop.databinding.StoryMediaGridBinding
import com.bumptech.glide.Glide
import com.teltavio.lollipop.data.ui.MediaData
import androidx.recyclerview.widget.RecyclerView
import app.storymedia.MediaGridAdapter

internal class SelectableViewHolder(
    val binding: StoryMediaGridBinding,
    val onItemInteractionListener: MediaGridAdapter.GridListener
) : RecyclerView.ViewHolder(binding.root){

    companion object {
        const val VIEW_TYPE = 0
    }

    /**
     * Shows the media's thumbnail, cropped to the cell; a tap reports the media and its position.
     */
    fun bind(media: MediaData) {
        Glide.with(binding.imageView).load(media.thumbnailImageUrl)
            .listener(SuccessCropRequestListener(binding.imageView)).into(binding.imageView)
        // bindingAdapterPosition is read when the tap happens, not at bind time, so it reflects
        // moves since binding. It is NO_POSITION (-1) if the holder has been detached.
        binding.root.setOnClickListener { onItemInteractionListener.onMediaClick(media, bindingAdapterPosition) }
        if (isSignedUrlExpired(media.thumbnailImageUrl)) onItemInteractionListener.onMediaExpired(media)
    }
}
