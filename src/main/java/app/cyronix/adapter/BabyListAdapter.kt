/*
 * Shows a list of Baby items in a RecyclerView, each row a BabyViewHolder built with the shared
 * click listener. updateData swaps the backing list and redraws every row, and binding picks
 * rounded corners from each row's position.
 */
package app.cyronix.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.ItemBabyBindingViewBinding
import lollipop.ui.babylist.BabyViewHolder

class BabyListAdapter(private val onItemInteractionListener: ItemInteractionListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val babyList = ArrayList<Baby>()

    /**
     * The old list is cleared before copying, and notifyDataSetChanged rebinds all rows because no
     * per-item changes are reported.
     */
    fun updateData(babies: List<Baby>) {
        babyList.clear()
        babyList.addAll(babies)
        notifyDataSetChanged()
    }

    interface ItemInteractionListener {
        fun onItemClick(baby: Baby)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branches are tried in order, so a one-item list gets TOP; three items get TOP, NONE and
        // BOTTOM.
        when (position) {
            0 -> (holder as BabyViewHolder).bindBaby(babyList[position], BabyViewHolder.RoundedCornerType.TOP)
            itemCount - 1 -> (holder as BabyViewHolder).bindBaby(babyList[position], BabyViewHolder.RoundedCornerType.BOTTOM)
            else -> (holder as BabyViewHolder).bindBaby(babyList[position], BabyViewHolder.RoundedCornerType.NONE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            BabyViewHolder(ItemBabyBindingViewBinding.inflate(LayoutInflater.from(parent.context), parent, false), onItemInteractionListener)

    override fun getItemCount() = babyList.size
}
