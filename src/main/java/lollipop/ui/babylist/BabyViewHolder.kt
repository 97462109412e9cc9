/*
 * Binds one baby to a list row. It picks the row background from the requested corner rounding,
 * shows the name or a placeholder, and forwards clicks to the adapter's listener. The caller
 * decides the RoundedCornerType for each position; the holder only maps it to a drawable.
 */
package lollipop.ui.babylist

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cyronix.adapter.BabyListAdapter
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.ItemBabyBindingViewBinding

class BabyViewHolder(private val binding: ItemBabyBindingViewBinding, val listener: BabyListAdapter.ItemInteractionListener) :
    RecyclerView.ViewHolder(binding.root) {

    fun bindBaby(baby:Baby, roundedCornerType: RoundedCornerType) {
        // The when is exhaustive over all four enum values, so adding a value to RoundedCornerType
        // requires a new drawable branch here.
        binding.root.background = when (roundedCornerType) {
            RoundedCornerType.TOP -> ContextCompat.getDrawable(binding.root.context, R.drawable.aoi_selector_list_item_rounded_top_corners)
            RoundedCornerType.BOTTOM -> ContextCompat.getDrawable(binding.root.context, R.drawable.aoi_selector_list_item_rounded_bottom_corners)
            RoundedCornerType.ALL -> ContextCompat.getDrawable(binding.root.context, R.drawable.aoi_selector_list_item_rounded_all_corners)
            RoundedCornerType.NONE -> ContextCompat.getDrawable(binding.root.context, R.drawable.background_rounded_corner_none)
        }

        // An empty name shows the gender-unknown string in the hint color. Both branches set the
        // color because a recycled row keeps the one it had before.
        if (baby.babyName.isEmpty()) {
            binding.nameView.text = binding.root.context.getString(R.string.baby_profile_gender_unknown)
            binding.nameView.setTextColor(ContextCompat.getColor(binding.root.context,
                R.color.baby_profile_hint
                ))
        } else {
            binding.nameView.text = baby.babyName
            binding.nameView.setTextColor(ContextCompat.getColor(binding.root.context,
                R.color.babylist_item_name
                ))
        }
        binding.root.setOnClickListener { listener.onItemClick(baby) }
    }

    enum class RoundedCornerType {
        TOP,
        BOTTOM,
        ALL,
        NONE
    }
}
