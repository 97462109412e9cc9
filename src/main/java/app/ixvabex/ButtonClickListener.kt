package app.ixvabex

import android.view.View
import app.family.adapters.ParameterAdapter

/**
 * A tap on a diary parameter button marks that button selected and reports the choice; the
 * adapter's listener clears the previous one (or this one again when it was already selected).
 */
class ButtonClickListener(
    private val holder: ButtonViewHolder,
    private val parameter: ParameterAdapter.DiaryParameter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        v.isSelected = true
        holder.listener.onParameterClick(parameter, position, holder)
    }
}
