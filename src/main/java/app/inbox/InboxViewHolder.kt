/*
 * Holds one inflated inbox row and its child views, looked up once so that each bind reuses them,
 * along with the click callback that the adapter wires to the row.
 */
package app.inbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R

/**
 * The parent is used only for context and layout params; passing false leaves attaching the row to
 * RecyclerView.
 */
class InboxViewHolder(parent: ViewGroup, val onItemClick:(v: View) -> Unit): RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_inbox, parent, false)
) {

    val unreadIndicator: View = itemView.findViewById(R.id.unread_indicator)
    val titleView: TextView = itemView.findViewById(R.id.title)
    val relativeTimeView: TextView = itemView.findViewById(R.id.relative_time)
    val contentView: TextView = itemView.findViewById(R.id.content)
    val dateView: TextView = itemView.findViewById(R.id.date)
    val promotionIcon: ImageView = itemView.findViewById(R.id.promotion_icon)

    companion object {
        const val VIEW_TYPE = 0
    }
}
