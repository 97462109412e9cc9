package app.baby.select

import androidx.recyclerview.widget.RecyclerView
import app.veltenia.MultiClickListener
import com.teltavio.lollipop.databinding.AddBabyItemBinding

/** The trailing "add a baby" item of BabyListAdapter; a tap asks the listener to add one. */
class AddItemViewHolder(
    val binding: AddBabyItemBinding,
    @JvmField val listener: BabyListAdapter.ItemInteractionListener
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.root.setOnClickListener(MultiClickListener(this, 4))
    }

    fun bind(cornerType: RoundedCornerType) {
        binding.root.setBackgroundResource(cornerType.background)
    }
}
