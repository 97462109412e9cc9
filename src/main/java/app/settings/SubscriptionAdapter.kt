/*
 * Shows each CameraSubscription as a SettingItemNextButton titled with the camera name plus an
 * active or not active label, rounding the corners at the list's ends so the rows read as one
 * group. Each holder carries the bound subscription and the FragmentManager for its click
 * listener.
 */
package app.settings

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.diary.ActionClickListener
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.SettingItemNextButton

class SubscriptionAdapter(val dataSet: ArrayList<CameraSubscription>, val fragmentManager: FragmentManager)
    : RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder>() {

    /**
     * itemCount is the data size at the time the holder was created; the corner logic below
     * compares positions against it.
     */
    class SubscriptionViewHolder(view: View, @JvmField val fragmentManager: FragmentManager, val itemCount: Int)
        : RecyclerView.ViewHolder(view) {

        val button = view as SettingItemNextButton
        @JvmField var subscription: CameraSubscription? = null

        init {
            // Set once per holder; binding only swaps subscription, so the listener receives the
            // same holder for every row it shows.
            view.setOnClickListener(ActionClickListener(this, 17))
        }

        companion object {
            const val VIEW_TYPE = 0
        }
    }

    override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {

        val item = dataSet[position]
        holder.subscription = item

        val title = if (item.isSubscribed) "${item.cameraName} ${holder.itemView.context.getString(R.string.active)}" else "${item.cameraName} ${holder.itemView.context.getString(R.string.not_active)}"
        holder.button.setTitle(title)
        holder.button.hideIcon()

        // Only one item
        if (holder.itemCount == 1) {
            holder.button.roundedCornerHelper.setRoundedCorner("all")
            holder.button.setDividerVisible(false)
            // Top item
        } else if (holder.adapterPosition == 0) {
            // With three rows, position 0 gets top corners, position 1 keeps the button's own
            // corners, and position 2 gets bottom corners with its divider hidden.
            holder.button.roundedCornerHelper.setRoundedCorner("top")
            // Bottom item
        } else if (holder.adapterPosition == holder.itemCount - 1) {
            holder.button.roundedCornerHelper.setRoundedCorner("bottom")
            holder.button.setDividerVisible(false)
        }
    }



    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SubscriptionViewHolder {

        val view = SettingItemNextButton(viewGroup.context).apply {
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }


        return SubscriptionViewHolder(view, fragmentManager, dataSet.size)
    }



    override fun getItemCount() = dataSet.size
}
