/*
 * Backs a RecyclerView of ringtone choices in which each item's type picks the row: 0 builds a
 * category header, 1 a radio row, and any other type an inflated category block that binding
 * leaves untouched. Selection is one index into items, set from the initial selected item and
 * moved by row clicks, which notify the listener and rebind both the old and the new row so one
 * row shows checked. Corner and divider styling is tied to fixed positions, so rows look right
 * only when the groups start at 1 and 5 and end at 3 and at the second-to-last item.
 */
package app.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.SettingItemCategoryBlock
import com.teltavio.lollipop.widget.SettingItemRadioButton

internal class SessionListAdapter2(
    private val items: List<RingtoneItem>,
    selectedItem: RingtoneItem,
    private val listener: RingtonePickerFragment.OnRingtonePickerInteractionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the checked row; indexOf gives -1 when selectedItem is not in items, so then no row
     * starts checked.
     */
    private var selectedIndex: Int

    init {
        selectedIndex = items.indexOf(selectedItem)
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Types other than 0 and 1 match no branch here, so their rows are left as created.
        when (item.type) {
            0 -> {
                val categoryViewHolder = holder as CategoryViewHolder
                val categoryHeader =
                    categoryViewHolder.categoryView as SettingItemCategoryBlock
                categoryHeader.setCategoryTitle(item.title)
            }
            1 -> {
                val radioViewHolder = holder as RadioViewHolder
                radioViewHolder.item = item
                radioViewHolder.radioButton.setTitle(item.title)
                radioViewHolder.radioButton.setChecked(position == selectedIndex)

                // Corners and dividers depend on the item's place within its group
                if (position == 1) {
                    radioViewHolder.radioButton.setRoundedCorner("top")
                    radioViewHolder.radioButton.setItemDividerVisible(true)
                } else if (position == 3) {
                    radioViewHolder.radioButton.setRoundedCorner("bottom")
                    radioViewHolder.radioButton.setItemDividerVisible(false)
                } else if (position == 5) {
                    radioViewHolder.radioButton.setRoundedCorner("top")
                    radioViewHolder.radioButton.setItemDividerVisible(true)
                } else if (position == items.size - 2) {
                    radioViewHolder.radioButton.setRoundedCorner("bottom")
                    radioViewHolder.radioButton.setItemDividerVisible(false)
                } else {
                    radioViewHolder.radioButton.setRoundedCorner("none")
                    radioViewHolder.radioButton.setItemDividerVisible(true)
                }
            }
        }
    }

    /**
     * viewType comes from getItemViewType, which is the item's own type field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                val categoryView = SettingItemCategoryBlock(parent.context)
                categoryView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                viewHolder = CategoryViewHolder(categoryView)
            }
            1 -> {
                val radioButton = SettingItemRadioButton(parent.context)
                radioButton.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                viewHolder = RadioViewHolder(radioButton)
            }
            else -> {
                val categoryView =
                    LayoutInflater.from(parent.context).inflate(R.layout.category_block, parent, false)
                viewHolder = CategoryViewHolder(categoryView)
            }
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Keeps the bound item so the click listener, attached once per holder in init, reports
     * whichever item the holder shows at click time.
     */
    inner class RadioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioButton: SettingItemRadioButton
        var item: RingtoneItem? = null

        init {
            radioButton = view as SettingItemRadioButton
            radioButton.setSettingItemListener(object : SettingItemRadioButton.ItemListener {
                override fun onItemClick() {
                    listener?.onRingtoneSelected(item)
                    // Remove "checked" display from previously selected session if any.
                    notifyItemChanged(selectedIndex)

                    // The position is read at click time rather than captured at creation, because
                    // holders are recycled across positions.
                    selectedIndex = this@RadioViewHolder.bindingAdapterPosition
                    notifyItemChanged(selectedIndex)
                }
            })
        }
    }

    /**
     * Wraps either a header or the fallback view and holds no state of its own.
     */
    inner class CategoryViewHolder(val categoryView: View) : RecyclerView.ViewHolder(categoryView)
}
