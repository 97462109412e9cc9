/*
 * Holds a summary card's views together with the view model and permission launcher that card
 * actions reach through it. runWhenReady gates an action on the progress bar having reached 100
 * and otherwise shows a not-ready dialog. The companion shareVideo first scans a file into the
 * media store, and its listener then starts the sharing intent.
 */
package app.summary.ui

import android.animation.ObjectAnimator
import android.content.Intent
import android.media.MediaScannerConnection
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.CameraViewModel
import app.media.ShareScanListener
import com.teltavio.lollipop.R
import com.google.android.material.progressindicator.LinearProgressIndicator

class SummaryViewHolder(
    view: View,
    val viewModel: CameraViewModel,
    val permissionLauncher: androidx.activity.result.ActivityResultLauncher<String>,
) : RecyclerView.ViewHolder(view) {
    companion object {

        /**
         * The scan is asynchronous; ShareScanListener gets the context and a callback that starts
         * whichever intent it hands back.
         */
        fun shareVideo(holder: SummaryViewHolder, filePath: String) {
            val mediaSaved = { intent: Intent ->
                holder.itemView.context.startActivity(intent)
            }
            // Passing null for the MIME types lets the scanner infer the type from the file.
            MediaScannerConnection.scanFile(
                holder.itemView.context,
                arrayOf(filePath),
                null,
                ShareScanListener(mediaSaved, holder.itemView.context),
            )
        }

    }

    val card = view.findViewById<CardView>(R.id.card_view)
    val thumbnailView = view.findViewById<ImageView>(R.id.thumbnail)
    val progressBar = view.findViewById<LinearProgressIndicator>(R.id.progress_bar)
    val deleteButton = view.findViewById<ImageView>(R.id.delete_button)
    val downloadButton = view.findViewById<ImageView>(R.id.download_button)
    /**
     * Built on first use and then reused, so repeated taps reopen the same dialog.
     */
    val infoDialog by lazy {
        AlertDialog.Builder(itemView.context).apply {
            setTitle(R.string.video_summary_not_ready_title)
            setMessage(R.string.video_summary_not_ready_message)
            setPositiveButton(R.string.ok, null)
        }.create()
    }
    /**
     * Set by SummaryAdapter when it starts the progress animation; null until then.
     */
    var progressAnimator: ObjectAnimator? = null

    fun runWhenReady(action: () -> Unit) {
        // Any lower value, including mid-animation, counts as not ready.
        if (progressBar.progress == 100) {
            action()
        } else {
            infoDialog.show()
        }
    }
}
