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
        (binding.tvRole as TextView).text =
            roleHolder.binding.root.context.getString(item.stringResId)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(2131558720, parent, false)
        // missingId always names the lookup in progress, so the exception reports the first
        // missing view.
        var missingId = 2131364058
        val view1 = view.findViewById<TextView>(2131364058)
        if (view1 != null) {
            missingId = 2131364142
            val view2 = view.findViewById<View>(2131364142)
            if (view2 != null) {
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

    interface RoleSelectListener {
        fun onRoleSelected(role: FamilyRole)
    }
}
