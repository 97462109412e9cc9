/*
 * Binds video summaries to card views, with list changes diffed by VideoSummary.DIFF_CALLBACK.
 * Each bind sizes the card for tablet or phone, loads the preview bitmap, then either starts a
 * one-time ten-second progress animation plus a summary update or marks progress complete. The
 * progress value set here is what SummaryViewHolder.runWhenReady checks before card actions may
 * run.
 */
package app.summary.ui

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.melvavex.ActionClickListener
import app.melvavex.ClickDispatcher
import app.cameraview.CameraViewModel
import app.cameraview.VideoSummaryUpdater
import app.listeners.MultiClickListener
import app.media.dpToPixels
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.VideoSummary
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide

class SummaryAdapter(
    private val viewModel: CameraViewModel,
    private val permissionLauncher: androidx.activity.result.ActivityResultLauncher<String>,
) :
    androidx.recyclerview.widget.ListAdapter<VideoSummary, RecyclerView.ViewHolder>(VideoSummary.DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.summary_card_view, parent, false)
        return SummaryViewHolder(
            view,
            viewModel,
            permissionLauncher,
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns SummaryViewHolder.
        holder as SummaryViewHolder
        val item = getItem(position)

        // Resize the card
        holder.card.let {
            it.layoutParams = it.layoutParams.apply {
                // Tablet cards are 280 by 196 dp, phone cards 184 by 140 dp.
                width = if (holder.itemView.resources.getBoolean(R.bool.isTablet))
                    holder.itemView.context.dpToPixels(280)
                else
                    holder.itemView.context.dpToPixels(184)
                height = if (holder.itemView.resources.getBoolean(R.bool.isTablet))
                    holder.itemView.context.dpToPixels(196)
                else
                    holder.itemView.context.dpToPixels(140)
            }
        }

        // Placeholder and error share the generating drawable, so a missing or failed preview
        // shows the same image.
        Glide.with(holder.itemView).asBitmap().apply {
            load(item.previewFile?.url)
                .placeholder(R.drawable.summary_generating_placeholder)
                .error(R.drawable.summary_generating_placeholder)
                .into(holder.thumbnailView)
        }

        if (item.showRunAnimation) {
            with(holder.viewModel) {
                // The progress animation runs only once per summary
                item.showRunAnimation = false
                // Launched in the view model scope, so the update is not tied to this holder being
                // recycled.
                this.viewModelScope.launch {
                    VideoSummaryUpdater(this@with, item).updateSummary()
                }
                // Animates from 0 to 100 over 10 000 ms. The card counts
                // as ready in runWhenReady only at 100.
                holder.progressAnimator?.cancel()
                // The animator is kept on the holder so a later bind can cancel it; cancelling
                // also triggers onAnimationEnd, restoring full thumbnail alpha.
                holder.progressAnimator = ObjectAnimator.ofInt(
                    holder.progressBar,
                    "progress",
                    0,
                    100
                ).apply {
                    addListener(
                        AlphaAnimatorListener(holder)
                    )
                    duration = 10_000L
                    start()
                }
            }
        } else {
            // Already-animated items show full progress at once, so runWhenReady lets their
            // actions through immediately.
            holder.progressBar.progress = 100
        }

        // Listeners are replaced on every bind so a recycled holder acts on its current item, not
        // an earlier one.
        holder.card.setOnClickListener(ClickDispatcher(holder, item, 3))
        holder.deleteButton.setOnClickListener(MultiClickListener(holder, item, 5))
        holder.downloadButton.setOnClickListener(ActionClickListener(5, holder, item))
    }

}
