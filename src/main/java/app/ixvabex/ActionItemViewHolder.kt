/*
 * Keeps one row's bound role views and its role-select listener together so the recycler can reuse
 * them.
 */
package app.ixvabex

import androidx.recyclerview.widget.RecyclerView
import app.family.adapters.RoleAdapter
import com.teltavio.lollipop.databinding.RoleAdapterBinding

/**
 * ViewHolder for action items
 */
class ActionItemViewHolder(
    val binding: RoleAdapterBinding,
    val listener: RoleAdapter.RoleSelectListener
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        const val VIEW_TYPE = 0
    }
}
