/*
 * Shows the video summary state of the selected camera inside a single list item. Construction
 * inflates the layout, looks up its views and attaches an inner SummaryAdapter to the nested list.
 * bindState reads the view model's current camera, schedules and summaries and shows exactly one
 * of three panels: introduction, status or list. updateEmptyText relies on bindState having set
 * the panel visibility first.
 */
package app.summary.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.CameraViewModel
import app.listeners.ClickDispatcher2
import app.listeners.ViewClickDispatcher
import app.melvavex.ClickRouter
import com.teltavio.lollipop.R

class VideoSummaryViewHolder(
    parent: ViewGroup,
    launcher: ActivityResultLauncher<String>,
    val viewModel: CameraViewModel,
    val fragmentManager: FragmentManager
) : RecyclerView.ViewHolder(inflate(parent)) {

    companion object {
        const val VIEW_TYPE = 0

        /**
         * attachToRoot is false because RecyclerView adds the item view itself; the parent only
         * supplies the layout params.
         */
        private fun inflate(parent: ViewGroup): View {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_humming_bird_summary, parent, false)
        }
    }

    val introductionView: View = itemView.findViewById(R.id.summary_introduction_view)

    val listContainer: View = itemView.findViewById(R.id.summary_list_container)
    val addButton: View = itemView.findViewById(R.id.summary_add_button)
    val listTitle: TextView = itemView.findViewById(R.id.summary_list_title)
    val listSubtitle: TextView = itemView.findViewById(R.id.summary_list_subtitle)
    /**
     * This is built once per holder with the same view model and launcher, then attached to the
     * nested list below.
     */
    val adapter: SummaryAdapter = SummaryAdapter(viewModel, launcher)
    val recyclerView: RecyclerView = itemView.findViewById<RecyclerView>(R.id.summary_list).also {
        it.adapter = adapter
    }

    val statusContainer: View = itemView.findViewById(R.id.summary_status_container)
    val statusTitle: TextView = itemView.findViewById(R.id.summary_status_title)
    val statusMessage: TextView = itemView.findViewById(R.id.summary_status_message)
    val statusActionButton: ImageView =
        itemView.findViewById(R.id.summary_status_action_button)
    val statusCloseButton: ImageView =
        itemView.findViewById(R.id.summary_status_back_button)

    /**
     * Reads each value once instead of observing it, so it must be called again whenever the
     * camera, schedules or summaries change.
     */
    fun bindState() {
        val camera = viewModel.selectedCamera.value
        // A null camera counts as having no playbacks.
        val hasPlayback = camera?.let {
            return@let it.hasPlaybacks()
        } ?: false

        val schedulesData = viewModel.schedules.value
        // True only when the schedule list is non-null and non-empty; enable flags are not checked
        // here.
        val hasSchedule = schedulesData?.any { return@any true } ?: false

        // Branches are tried in order. For example, a camera with playbacks, one disabled schedule
        // and an empty summary list skips the first branch, enters the second, and then gets false
        // from hasEnabledSchedule.
        when {
            (!hasPlayback || !hasSchedule) -> {
                listContainer.isVisible = false
                statusContainer.isVisible = false

                introductionView.isVisible = true
                // The introduction opens the video summary tutorial.
                introductionView.setOnClickListener(ClickRouter(this, 19))
            }

            // Reached only when both playbacks and schedules exist; a null summary list counts as
            // empty.
            viewModel.videoSummaries.value.isNullOrEmpty() -> {
                listContainer.isVisible = false
                introductionView.isVisible = false

                statusContainer.isVisible = true
                if (hasEnabledSchedule()) {
                    statusTitle.text = itemView.context.getString(R.string.summary_empty_list_0)
                    statusMessage.text = itemView.context.getString(R.string.summary_empty_list_1)
                } else {
                    // listContainer was hidden above, so this writes the empty texts into the
                    // status title and message.
                    updateEmptyText()
                }

                statusActionButton.isVisible = true
                // The action opens the summary settings of this camera.
                statusActionButton.setOnClickListener(ViewClickDispatcher(this, 24))
                statusCloseButton.isVisible = true
                statusCloseButton.setOnClickListener {
                    fragmentManager.popBackStack()
                }
            }

            else -> {
                statusContainer.isVisible = false
                introductionView.isVisible = false

                listContainer.isVisible = true
                // Adding opens the camera's video summary screen.
                addButton.setOnClickListener(ClickDispatcher2(this, 20))
                if (hasEnabledSchedule()) {
                    listTitle.text = itemView.context.getString(R.string.summary_title)
                    listSubtitle.text = itemView.context.getString(R.string.summary_subtitle)
                } else {
                    // listContainer was made visible above, so this writes into the list title and
                    // subtitle instead.
                    updateEmptyText()
                }
                // This branch runs only when the summary list is non-empty.
                adapter.submitList(viewModel.videoSummaries.value)
            }
        }
    }

    /**
     * Null or empty schedules give false; otherwise the result is true if at least one schedule
     * has enable set.
     */
    fun hasEnabledSchedule(): Boolean {
        val schedules = viewModel.schedules.value
        return if (!schedules.isNullOrEmpty()) {
            schedules.any { it.enable }
        } else false
    }

    /**
     * Picks its target by listContainer visibility, so callers must set panel visibility before
     * calling it.
     */
    fun updateEmptyText() {
        if (listContainer.isVisible) {
            listTitle.text = itemView.context.getString(R.string.summary_empty_title)
            listSubtitle.text = itemView.context.getString(R.string.summary_empty_content)
        } else {
            statusTitle.text = itemView.context.getString(R.string.summary_empty_title)
            statusMessage.text = itemView.context.getString(R.string.summary_empty_content)
        }
    }
}
