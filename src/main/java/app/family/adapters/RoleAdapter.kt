package app.family.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.melvavex.ClickDispatcher
import app.databinding.RoleItemBinding
import app.ixvabex.ActionItemViewHolder
import com.teltavio.lollipop.data.FamilyRole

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
                // Identity is full equality, so any change to a role removes and reinserts it
                // instead of updating in place. A matched pair is therefore always equal in
                // areContentsTheSame.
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
        // The click handler is reassigned on every bind, so a recycled row reports its current
        // role.
        binding.root.setOnClickListener(ClickDispatcher(roleHolder, item, 13))
        (binding.label as TextView).text =
            roleHolder.binding.root.context.getString(item.stringResId)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = android.support.v4.media.d_2.d(parent, 2131558720, parent, false)
        // missingId always names the lookup in progress, so the exception reports the first
        // missing view.
        var missingId = 2131364058
        val view1 = com.google.android.play.core.appupdate.d_2.B(view, 2131364058) as TextView?
        if (view1 != null) {
            missingId = 2131364142
            val view2 = com.google.android.play.core.appupdate.d_2.B(view, 2131364142)
            if (view2 != null) {
                val layout = view as ConstraintLayout
                val binding = RoleItemBinding(layout, view1, view2, 1)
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

    interface RoleSelectListener {
        fun onRoleSelected(role: FamilyRole)
    }
}
