/*
 * Holds one RecyclerView row whose view is the root of a FragmentCarePlanBinding.
 */
package app.ui2

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.FragmentCarePlanBinding

class ItemViewHolder(val binding: FragmentCarePlanBinding) : RecyclerView.ViewHolder(binding.root)
