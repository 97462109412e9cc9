/*
 * Binds Inbox items to RecyclerView rows and diffs new lists by objectId for identity and by
 * equality for content. Each bind fills the row's text and time views, toggles the unread dot and
 * the promotion icon, and routes row clicks to the callback given at construction.
 */
package app.inbox

import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.teltavio.lollipop.data.Inbox
import java.text.DateFormat

class InboxAdapter(private val onItemClick:(v: View) -> Unit) : ListAdapter<Inbox, InboxViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: InboxViewHolder, position: Int) {
        val item = getItem(position)
        // Keeps the item on the row, so the click callback, which only receives the View, can read
        // it back.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener { holder.onItemClick(it) }

        // INVISIBLE, not GONE, keeps the row layout the same whether or not the item is read.
        holder.unreadIndicator.visibility = if (item.readLocal) View.INVISIBLE else View.VISIBLE

        holder.run {
            val context = itemView.context

            titleView.text = item.getContentTitle(context)
            contentView.text = item.getContentText(context)
            relativeTimeView.text = DateUtils.getRelativeTimeSpanString(item.createdAt).toString()
            dateView.text = DateFormat.getDateTimeInstance().format(item.createdAt)

            promotionIcon.visibility = if (item.action == "promotion") {
            View.VISIBLE
            } else {
                View.GONE
            }
            promotionIcon.setOnClickListener { item.openPromotion(context) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxViewHolder {
        return InboxViewHolder(parent, onItemClick)
    }

    companion object {
        val DIFF_CALLBACK = object :DiffUtil.ItemCallback<Inbox>() {
            override fun areItemsTheSame(oldItem: Inbox, newItem: Inbox): Boolean {
                // Rows with the same objectId count as one item, so an edited item updates in
                // place rather than being removed and reinserted.
                return oldItem.objectId == newItem.objectId
            }

            override fun areContentsTheSame(oldItem: Inbox, newItem: Inbox): Boolean {
                return oldItem == newItem
            }
        }
    }
}
