package app.babies

import androidx.recyclerview.widget.RecyclerView
import app.baby.select.BabyListAdapter
import com.teltavio.lollipop.databinding.BabyItemBinding

/**
 * One baby of the baby list; checking it reports the baby and its position to the listener
 * (through app.veltenia.CheckedChangeDispatcher).
 */
class BabyItemViewHolder(
    val binding: BabyItemBinding,
    @JvmField val listener: BabyListAdapter.ItemInteractionListener
) : RecyclerView.ViewHolder(binding.root)
