package app.baby.select

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.BabyItemBinding

/** One baby of BabyListAdapter: its name and a check mark for the selected one; a tap selects it. */
class BabyItemViewHolder(
    val binding: BabyItemBinding,
    @JvmField val listener: BabyListAdapter.ItemInteractionListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(cornerType: RoundedCornerType, checked: Boolean, baby: Baby) {
        binding.root.setBackgroundResource(cornerType.background)
        binding.babyName.text = baby.babyName
        binding.checkBox.isChecked = checked
        binding.root.setOnClickListener {
            binding.checkBox.isChecked = true
            // The previously checked row is redrawn unchecked.
            (bindingAdapter as? BabyListAdapter)?.let { adapter ->
                val old = adapter.selectedPosition
                adapter.selectedPosition = bindingAdapterPosition
                adapter.notifyItemChanged(old)
            }
            listener.onBabyCheckedChanged(baby, bindingAdapterPosition)
        }
    }
}
