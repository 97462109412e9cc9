/*
 * Drives a RecyclerView of single-choice radio rows plus a footer button, with the view type of
 * each position taken from its BabyItem's type: 1 makes a radio row and any other value makes a
 * footer. selectedPosition holds the checked row. A row click redraws the old and new selected
 * rows, and binding then sets each row's check by comparing its position with that index. The
 * footer's corner style depends on whether it is the only item.
 */
package app.melvavex

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ViewClickDispatcher
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.SettingItemCustomRadioButton
import com.teltavio.lollipop.widget.SettingItemFooterButton

class BabyListAdapter(val items: List<BabyItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the checked row. It starts at 0, so the first row shows as checked until the user
     * clicks another row.
     */
    var selectedPosition = 0

    /**
     * True while onBindViewHolder sets a row's check, which fires the row's checked-change listener.
     */
    private var isBinding = false

    private inner class BabyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val radioButton = view as SettingItemCustomRadioButton

        init {
            // The listener is attached once per holder and reads adapterPosition at click time, so
            // it stays correct after the holder is recycled onto another row.
            radioButton.setSettingItemListener(BabyItemListener(this@BabyListAdapter, this))
        }

        private inner class BabyItemListener(private val adapter: BabyListAdapter, private val holder: BabyViewHolder) :
            SettingItemCustomRadioButton.OnSettingItemListener {

            override fun onItemClick() {
                // Calls that arrive while binding are dropped, so the programmatic setChecked in
                // onBindViewHolder cannot move the selection or trigger more notifications.
                if (adapter.isBinding) return
                // The old index is notified before it is overwritten, so both rows rebind. For
                // example, with row 0 selected, a click on row 2 rebinds row 0 unchecked and row 2
                // checked.
                adapter.notifyItemChanged(adapter.selectedPosition)
                adapter.selectedPosition = holder.adapterPosition
                adapter.notifyItemChanged(adapter.selectedPosition)
            }
        }
    }

    inner class FooterViewHolder(val button: SettingItemFooterButton) : RecyclerView.ViewHolder(button) {

        init {
            button.setOnClickListener(ViewClickDispatcher(this, 3))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType. Both branches build the view in code at full width
        // and wrapped height, with no layout inflation.
        return if (viewType == 1) {
            BabyViewHolder(
                SettingItemCustomRadioButton(parent.context).apply {
                    layoutParams =
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            )
        } else {
            FooterViewHolder(
                SettingItemFooterButton(parent.context).apply {
                    layoutParams =
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when (item.type) {
            1 -> {
                holder as BabyViewHolder
                item.baby?.let {
                    holder.radioButton.apply {
                        setTitle(it.babyName)
                        isBinding = true
                        setChecked(position == selectedPosition)
                        isBinding = false
                        // Only the first row rounds its top corners, and every radio row shows a
                        // divider.
                        if (position == 0) {
                            setRoundedCorner("top")
                            setItemDividerVisible(true)
                        } else {
                            setRoundedCorner("none")
                            setItemDividerVisible(true)
                        }
                    }
                }
            }
            2 -> {
                holder as FooterViewHolder
                holder.button.apply {
                    setTitle(holder.button.context.getString(R.string.common_add_new_baby))
                    // When the footer is the only item it rounds all corners. Otherwise it closes
                    // the list with a rounded bottom. Item types other than 1 and 2 are not bound.
                    if (items.size == 1) {
                        setRoundedCorner("all")
                    } else {
                        setRoundedCorner("bottom")
                    }
                }
            }
        }
    }
}
