/*
 * Opens the summary screen for a card: builds the activity intent from the item's camera id, adds
 * its object id as summary_id and starts it from the card's context.
 */
package app.summary.ui

import com.teltavio.lollipop.data.VideoSummary
import com.teltavio.lollipop.videosummary.VideoSummaryActivity

class OpenSummaryAction(private val viewHolder: SummaryViewHolder, private val item: VideoSummary) : () -> Unit {

    override fun invoke() {
        viewHolder.run {
            item.run {
                VideoSummaryActivity.createIntent(itemView.context, cameraId).putExtra("summary_id", objectId).apply {
                    itemView.context.startActivity(this)
                }
            }
        }
    }

}
