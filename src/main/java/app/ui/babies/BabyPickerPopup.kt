/*
 * Shows a dropdown popup whose RecyclerView lists babies and marks the selected one with a check.
 * It can also append one extra row for adding a baby. The adapter reads the popup's babies list
 * and selected id directly. setBabies and setSelectedBaby change that shared state and then call
 * notifyDataSetChanged to redraw every row. Row clicks go to the listener, and showAtAnchor opens
 * the popup under an anchor view.
 */
package app.ui.babies

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.BabyPickerItemBinding
import com.teltavio.lollipop.databinding.TagItemBinding

/**
 * Popup that lists the babies to pick from, optionally followed by an item for adding a baby.
 */
class BabyPickerPopup(context: Context, parent: ViewGroup, hasAddItem: Boolean, listener: BabyPickerListener) :
    PopupWindow(context) {
    /**
     * Receives row clicks: onBabySelected with the tapped baby, or onAddBaby for the trailing add
     * row.
     */
    interface BabyPickerListener {
        fun onBabySelected(baby: Baby)
        fun onAddBaby()
    }

    val hasAddItem: Boolean

    val listener: BabyPickerListener

    /**
     * Property initializers and init blocks run in declaration order, so this adapter already
     * exists when init attaches it to the list.
     */
    private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = BabyListAdapter()

    private val babies = arrayListOf<Baby>()
    /**
     * Empty means nothing is selected, so no row shows the check mark.
     */
    private var selectedBabyId = ""

    init {
        this.hasAddItem = hasAddItem
        this.listener = listener

        val popupView = LayoutInflater.from(context).inflate(R.layout.baby_picker_popup, parent, false)
        val list = popupView.findViewById<RecyclerView>(R.id.list)

        contentView = popupView
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        list.adapter = adapter
        isOutsideTouchable = true
    }

    inner class BabyViewHolder(val binding: BabyPickerItemBinding) : RecyclerView.ViewHolder(binding.root)

    inner class AddBabyViewHolder(val binding: TagItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    inner class BabyListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * With the add row enabled, three babies give four items, and the add row sits at index
         * babies.size.
         */
        override fun getItemCount(): Int =
            if (hasAddItem) babies.size + 1 else babies.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == babyViewHolderDefaultViewType) {
                val binding = BabyPickerItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return BabyViewHolder(binding)
            } else {
                val binding = TagItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return AddBabyViewHolder(binding)
            }
        }

        /**
         * Positions 0 until babies.size are baby rows, and any later position, which can only be
         * the add row, gets the add type.
         */
        override fun getItemViewType(position: Int): Int =
            if (position in 0 until babies.size) {
                babyViewHolderDefaultViewType
            } else {
                addBabyViewHolderDefaultViewType
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == babyViewHolderDefaultViewType) {
                val vh = holder as BabyViewHolder
                val baby = babies[position]
                with(vh.binding) {
                    // The check shows only when a non-empty selected id equals this baby's
                    // objectId, so a baby with an empty or missing id never matches the empty
                    // default.
                    ivCheck.visibility = if (selectedBabyId.isNotEmpty() && selectedBabyId == baby.objectId) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    var babyName = baby.babyName
                    // Unnamed babies fall back to a string resource.
                    if (babyName.isEmpty()) {
                        babyName = root.context.getString(R.string.baby_picker_popup_text)
                    }
                    babyNameText.text = babyName
                    // Each bind replaces the click listener, so a recycled row reports the baby it
                    // currently shows.
                    root.setOnClickListener { listener.onBabySelected(baby) }
                }
            } else {
                val ab = holder as AddBabyViewHolder
                with(ab.binding) {
                    root.setOnClickListener { listener.onAddBaby() }
                }
            }
        }
    }

    fun setSelectedBaby(baby: Baby) {
        // A null objectId clears the selection, because the empty string matches no row.
        selectedBabyId = baby.objectId ?: ""
        adapter.notifyDataSetChanged()
    }

    fun setBabies(babies: List<Baby>) {
        // Copies the given elements into the popup's own list, so later changes to the caller's
        // list stay hidden until setBabies runs again.
        this.babies.clear()
        this.babies.addAll(babies)
        adapter.notifyDataSetChanged()
    }

    companion object {
        private const val babyViewHolderDefaultViewType = 0

        private const val addBabyViewHolderDefaultViewType = 1

        fun showAtAnchor(popup: BabyPickerPopup, anchor: View) {
            // Shows the popup below the anchor with no x or y offset and no gravity.
            PopupWindowCompat.showAsDropDown(popup, anchor, 0, 0, 0)
        }
    }
}
