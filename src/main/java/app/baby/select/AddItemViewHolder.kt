package app.baby.select

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.AddBabyItemBinding

/** The trailing "add a baby" item of BabyListAdapter; a tap asks the listener to add one. */
class AddItemViewHolder(
    val binding: AddBabyItemBinding,
    val listener: BabyListAdapter.ItemInteractionListener
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.root.setOnClickListener { listener.onAddItemClick() }
    }

    fun bind(cornerType: RoundedCornerType) {
        binding.root.setBackgroundResource(cornerType.background)
    }
}
