package app.ixvabex

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.h_2
import androidx.recyclerview.widget.RecyclerView
import app.family.adapters.ParameterAdapter

/**
 * ViewHolder for button items
 */
class ButtonViewHolder(
    val binding: h_2,
    val listener: ParameterAdapter.ParameterClickListener
) : RecyclerView.ViewHolder(binding.o as AppCompatButton) {

}
