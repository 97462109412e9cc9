/*
 * Shows a fixed list of parameter buttons with at most one selected at a time. Selection state
 * lives in each DiaryParameter's isSelected flag, which onBindViewHolder copies to the button. The
 * adapter-wide selectionListener keeps the previous pick in oldSelection so that it can be cleared
 * when another button is tapped.
 */
package app.family.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.teltavio.lollipop.databinding.ParameterAdapterBinding
import androidx.recyclerview.widget.RecyclerView
import app.ixvabex.ButtonClickListener
import app.ixvabex.ButtonViewHolder
import java.util.Objects

class ParameterAdapter(private val items: List<DiaryParameter>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the parameter, position and holder of the current pick, or null when nothing is
     * selected.
     */
    var oldSelection: Triple<DiaryParameter, Int, ButtonViewHolder>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val buttonHolder = holder as ButtonViewHolder
        val parameter = items[position]
        val binding = buttonHolder.binding
        binding.root.text = parameter.parameter
        // Rebinding restores the highlight from the model, because selectionListener updates
        // isSelected on the items themselves.
        binding.root.isSelected = parameter.isSelected
        binding.root.setOnClickListener(
            ButtonClickListener(buttonHolder, parameter, position)
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding = ParameterAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Every holder shares the same selectionListener, so all the buttons update one
        // oldSelection.
        return ButtonViewHolder(binding, selectionListener)
    }

    override fun getItemCount() = items.size

    val selectionListener: ParameterClickListener = object : ParameterClickListener {
        override fun onParameterClick(
            parameter: DiaryParameter,
            position: Int,
            holder: ButtonViewHolder
        ) {
            // Tapping 2 and then 5 clears item 2 and selects 5. Tapping 2 again instead clears it
            // and returns early, leaving nothing selected.
            oldSelection?.let { old ->
                items[old.second].isSelected = false
                old.third.binding.root.isSelected = false

                if (old.second == position) {
                    oldSelection = null
                    return
                }
            }
            oldSelection = Triple(parameter, position, holder)
            items[position].isSelected = true
        }
    }

    data class DiaryParameter(val parameter: String, var isSelected: Boolean = false)

    interface ParameterClickListener {
        fun onParameterClick(
            parameter: DiaryParameter,
            position: Int,
            holder: ButtonViewHolder
        )
    }
}
