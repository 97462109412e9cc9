/*
 * Inflates one event row and looks up its child views once, so the adapter's bind only sets their
 * content; it also carries the shared InboxViewModel and listener that the adapter reads while
 * binding.
 */
package app.inbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Event

/**
 * Inflated with attachToRoot false: RecyclerView adds the view itself, while the parent still
 * supplies layout params.
 */
class EventViewHolder(
  parent: ViewGroup,
  val viewModel: InboxViewModel,
  val listener: EventViewHolder.EventItemListener
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.lollipop_list_item_event, parent, false)) {

  val thumbnailView: ImageView = itemView.findViewById(R.id.imageview_thumbnail)

  val statusView: ImageView = itemView.findViewById(R.id.imageview_status)

  val cameraNameText: TextView = itemView.findViewById(R.id.textview_camera_title)

  val titleText: TextView = itemView.findViewById(R.id.textview_title)

  val timeText: TextView = itemView.findViewById(R.id.textview_time)

  val actionView: View = itemView.findViewById(R.id.imageview_action)

  val unreadDot: View = itemView.findViewById(R.id.view_unread)

  // Selection state for multi-delete
  val selectedIcon: ImageView = itemView.findViewById(R.id.icon_selected)
  val selectionOverlay: View = itemView.findViewById(R.id.view_selection_overlay)

  interface EventItemListener {
    fun onEventClick(item: Event)
    fun onMoreClick(view: View, item: Event)
    // Returns true when the long click is consumed.
    fun onEventLongClick(item: Event): Boolean
  }


  companion object {
    /**
     * The adapter shows the uploading icon for any uploadFlag other than this value.
     */
    const val DEFAULT_VALUE = 0
  }

}
