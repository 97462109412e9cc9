/*
 * Shows selectable family roles as labelled rows. Both diff checks use equality, so ListAdapter
 * treats a changed role as a removal plus an insertion. Each bind sets the row's label from the
 * role's string resource and attaches a ClickDispatcher built from the holder, the role and the
 * constant 13.
 */
package app.family.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.melvavex.ClickDispatcher
import com.teltavio.lollipop.databinding.RoleAdapterBinding
import app.ixvabex.ActionItemViewHolder
import com.teltavio.lollipop.data.FamilyRole
import android.view.LayoutInflater
import com.teltavio.lollipop.R

class RoleAdapter(private val listener: RoleSelectListener) :
    ListAdapter<FamilyRole, RecyclerView.ViewHolder>(
        DIFF_CALLBACK
    ) {
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FamilyRole>() {

            override fun areItemsTheSame(
                oldItem: FamilyRole,
                newItem: FamilyRole
            ): Boolean {
                // Equality is also the identity rule here. areContentsTheSame is reached only for
                // items that pass this check, so it then always returns true.
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: FamilyRole,
                newItem: FamilyRole
            ): Boolean {
                return oldItem == newItem
            }


        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val roleHolder = holder as ActionItemViewHolder
        val binding = roleHolder.binding
        // A new dispatcher is attached on each bind, so a recycled row reports the role it now
        // shows rather than the previous one.
        binding.root.setOnClickListener(ClickDispatcher(roleHolder, item, 13))
        (binding.tvRole as TextView).text =
            roleHolder.binding.root.context.getString(item.stringResId)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.role_adapter, parent, false)
        // tv_role is checked first, then view_internal_rectangle, and missingId names whichever
        // lookup failed.
        var missingId = R.id.tv_role
        val view1 = view.findViewById<TextView>(R.id.tv_role)
        if (view1 != null) {
            missingId = R.id.view_internal_rectangle
            val view2 = view.findViewById<View>(R.id.view_internal_rectangle)
            if (view2 != null) {
                // The root must be a ConstraintLayout; RoleAdapterBinding is built from it only
                // after both views are found.
                val layout = view as ConstraintLayout
                val binding = RoleAdapterBinding.bind(layout)
                return ActionItemViewHolder(
                    binding,
                    listener
                )
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    /**
     * Passed to every ActionItemViewHolder that this adapter creates.
     */
    interface RoleSelectListener {
        fun onRoleSelected(role: FamilyRole)
    }
}
