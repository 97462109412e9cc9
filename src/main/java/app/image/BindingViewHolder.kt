/*
 * Gives a RecyclerView item typed access to its AddBabyItemBinding, using the binding's root as
 * item view.
 */
package app.image

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.AddBabyItemBinding

class BindingViewHolder(val binding: AddBabyItemBinding) : RecyclerView.ViewHolder(binding.root)
