package app.ui2

import androidx.recyclerview.widget.RecyclerView
import app.databinding.FragmentCarePlanBinding

/**
 * Holds the generated binding; its root view becomes itemView.
 */
class ItemViewHolder(val binding: FragmentCarePlanBinding) : RecyclerView.ViewHolder(binding.root)
