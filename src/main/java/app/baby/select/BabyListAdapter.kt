/*
 * Shows the baby list in a RecyclerView, followed by one extra trailing item for adding a baby.
 * The item count and view type both come from the size of babies, so that last position always
 * gets the add-item holder. Each bind picks a rounded-corner style from the row's position and
 * marks the row at selectedPosition as checked. Click handling is passed to the holders through
 * the listener; updateData swaps in new contents and redraws every row.
 */
package app.baby.select

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.AddBabyItemBinding
import com.teltavio.lollipop.databinding.BabyItemBinding

class BabyListAdapter(
    private val listener: ItemInteractionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val babies: ArrayList<Baby> = arrayListOf()

    /**
     * Index into babies of the checked row. Bind compares each position against it. Inside this
     * adapter, only updateData changes it, resetting it to 0.
     */
    var selectedPosition = 0

    // 1: the trailing "add" item, 0: a baby item
    override fun getItemViewType(position: Int): Int {
        return if (position == babies.size) 1 else 0
    }

    override fun getItemCount(): Int {
        // One row more than babies for the add item. With an empty list, the count is 1 and
        // position 0 is the add item.
        return babies.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            AddItemViewHolder(
                AddBabyItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                listener
            )
        } else {
            BabyItemViewHolder(
                BabyItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                listener
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With two babies, position 0 gets LEFT, position 1 gets NONE, and the add item at
        // position 2 gets RIGHT. With no babies, the add item stands alone and gets ALL.
        if (getItemViewType(position) == 1) {
            (holder as AddItemViewHolder).bind(
                if (babies.isEmpty()) {
                    RoundedCornerType.ALL
                } else {
                    RoundedCornerType.RIGHT
                }
            )
        } else {
            (holder as BabyItemViewHolder).bind(
                if (position == 0) {
                    RoundedCornerType.LEFT
                } else {
                    RoundedCornerType.NONE
                },
                position == selectedPosition,
                babies[position]
            )
        }
    }

    /** Shows these babies; the selection stays on its row when it still exists. */
    fun updateData(babies: List<Baby>) {
        this.babies.clear()
        this.babies.addAll(babies)
        // A selection past the end of the new list falls back to the first row. For example, 3
        // with two babies becomes 0.
        if (selectedPosition >= babies.size) selectedPosition = 0
        notifyDataSetChanged()
    }

    interface ItemInteractionListener {
        fun onAddItemClick()

        fun onBabyCheckedChanged(baby: Baby, position: Int)
    }
}
