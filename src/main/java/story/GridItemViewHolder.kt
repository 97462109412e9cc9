/*
 * Binds one media item into a RecyclerView cell. It loads the original image with a fallback
 * listener, and when isSignedUrlExpired flags that URL, it passes the item to the media listener.
 */
package story

import androidx.recyclerview.widget.RecyclerView
import app.storymedia.MediaAdapter
import com.teltavio.lollipop.databinding.StoryMediaBinding
import com.bumptech.glide.Glide
import com.teltavio.lollipop.data.ui.MediaData

class GridItemViewHolder constructor(
    val binding: StoryMediaBinding,
    private val onItemInteractionListener: MediaAdapter.MediaListener
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Shows the media's original image, whole; an expired signed URL is reported for a reload.
     */
    fun bind(media: MediaData) {
        Glide.with(binding.imageView).load(media.originalImageUrl)
            .listener(ErrorFallbackRequestListener(binding.imageView)).into(binding.imageView)
        // The expiry check runs after the load has started, so the load still goes ahead while the
        // listener is told.
        if (isSignedUrlExpired(media.originalImageUrl)) onItemInteractionListener.onMediaExpired(media)
    }
}
