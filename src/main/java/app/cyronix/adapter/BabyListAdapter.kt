package app.cyronix.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.data.Baby
import databinding.ItemBabyBindingView
import lollipop.ui.babylist.BabyViewHolder

class BabyListAdapter(private val onItemInteractionListener: ItemInteractionListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val babyList = ArrayList<Baby>()

    interface ItemInteractionListener {
        fun onItemClick(baby: Baby)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The first row binds with 1, the last with 2 and the rest with 4. A one-item list matches
        // the first branch only, so its row gets 1.
        when (position) {
            0 -> (holder as BabyViewHolder).bindBaby(babyList[position], 1)
            itemCount - 1 -> (holder as BabyViewHolder).bindBaby(babyList[position], 2)
            else -> (holder as BabyViewHolder).bindBaby(babyList[position], 4)
        }
    }

    /**
     * Every view type builds a BabyViewHolder, which is what makes the casts in onBindViewHolder
     * hold.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            BabyViewHolder(ItemBabyBindingView.inflate(LayoutInflater.from(parent.context), parent, false), onItemInteractionListener)

    override fun getItemCount() = babyList.size
}
