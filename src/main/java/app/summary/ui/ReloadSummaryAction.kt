/*
 * Launches a coroutine in the view model scope that saves the item's summary to the gallery;
 * invoke returns at once without waiting for the save.
 */
package app.summary.ui

import app.cameraview.saveVideoSummaryToGallery
import com.teltavio.lollipop.data.VideoSummary
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

class ReloadSummaryAction(private val viewHolder: SummaryViewHolder, private val item: VideoSummary) : () -> Unit {

    override fun invoke() {
        viewHolder.run {
            item.run {
                viewModel.viewModelScope.launch {
                    viewModel.saveVideoSummaryToGallery(this@run)
                }
            }
        }
    }

}
