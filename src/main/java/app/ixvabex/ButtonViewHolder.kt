package app.ixvabex

import androidx.appcompat.widget.AppCompatButton
import com.teltavio.lollipop.databinding.ParameterAdapterBinding
import androidx.recyclerview.widget.RecyclerView
import app.family.adapters.ParameterAdapter

/**
 * ViewHolder for button items
 */
class ButtonViewHolder(
    val binding: ParameterAdapterBinding,
    val listener: ParameterAdapter.ParameterClickListener
) : RecyclerView.ViewHolder(binding.root) {

}
