/*
 * RecyclerView holder for one video summary row. It keeps the row binding and a callback that
 * takes an action type code and the clicked item.
 */
package videosummary

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.data.VideoSummary
import com.teltavio.lollipop.databinding.VideoSummaryItemBinding

class VideoSummaryViewHolder(
    val binding: VideoSummaryItemBinding,
    val onActionClick: (actionType: Int, item: VideoSummary) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
