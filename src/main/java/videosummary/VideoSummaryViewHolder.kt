package videosummary

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.data.VideoSummary
import q4.VideoSummaryItemBinding

/**
 * onActionClick gets an Int action type together with the item it applies to.
 */
class VideoSummaryViewHolder(
    val binding: VideoSummaryItemBinding,
    private val onActionClick: (actionType: Int, item: VideoSummary) -> Unit
) : RecyclerView.ViewHolder(binding.rootView) {

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
