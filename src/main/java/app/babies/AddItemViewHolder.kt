package app.babies

import androidx.recyclerview.widget.RecyclerView
import app.baby.select.BabyListAdapter
import app.veltenia.MultiClickListener
import com.teltavio.lollipop.databinding.AddBabyItemBinding

/**
 * The trailing "add a baby" item of the baby list; a tap asks the listener to add one.
 */
class AddItemViewHolder(
    val binding: AddBabyItemBinding,
    @JvmField val listener: BabyListAdapter.ItemInteractionListener
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.root.setOnClickListener(MultiClickListener(this, 4))
    }
}
