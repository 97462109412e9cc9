package app.summary.ui

import app.cameraview.SaveVideoSummaryContinuation
import com.teltavio.lollipop.data.VideoSummary
import com.google.android.play.core.appupdate.d_2
import kotlinx.coroutines.launch

/**
 * Launches SaveVideoSummaryContinuation for this item in a scope obtained from the view model. The
 * returned job is not kept.
 */
class ReloadSummaryAction(private val viewHolder: SummaryViewHolder, private val item: VideoSummary) : () -> Unit {

    override fun invoke() {
        viewHolder.run {
            item.run {
                d_2.a0(viewModel).launch(
                    block = SaveVideoSummaryContinuation(viewModel, this, null)
                )
            }
        }
    }

}
