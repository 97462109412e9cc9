/*
 * Shows story tags as buttons in a RecyclerView and marks at most one of them as selected. The
 * adapter keeps the selected position and passes itself to each CardViewHolder as its
 * ItemCountProvider. Binding then compares the holder's position with getCount() to set the
 * button's selected state. setSelectedPosition redraws the old row and the new row. Clicks report
 * the tag and its current position to the listener, and DIFF lets a submitted list rebind only the
 * rows that changed.
 */
package app.storymedia

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ui.StoryData
import com.teltavio.lollipop.databinding.TagItemBinding
import story.CardViewHolder
import android.view.LayoutInflater

class TagAdapter(private val listener: OnTagInteractionListener) : ListAdapter<StoryData.Tag, RecyclerView.ViewHolder>(DIFF), CardViewHolder.ItemCountProvider {

    interface OnTagInteractionListener {
        fun onTagClick(tag: StoryData.Tag, position: Int)
    }

    /**
     * Int.MIN_VALUE means nothing is selected: no bound position equals it, so no button is
     * highlighted.
     */
    private var selectedPosition = Int.MIN_VALUE

    // Selected position, read by the view holders to mark the selected tag
    override fun getCount(): Int {
        return selectedPosition
    }

    fun setSelectedPosition(pos: Int) {
        // Repeated or negative positions are ignored, so this method can move the selection but
        // never clear it.
        if (pos == selectedPosition
            || pos < 0) {
            return
        }
        // Redraws the previously selected row so it loses its highlight, for example moving from 2
        // to 5 rebinds rows 2 and 5.
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = pos
        notifyItemChanged(selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tag_item, parent, false)
        // Throws with the resource name if the inflated layout has no tag_button.
        val button = view.findViewById<AppCompatButton>(R.id.tag_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tag_button))
        // Assumes the layout root is a ConstraintLayout; any other root throws ClassCastException.
        val layout = view as ConstraintLayout
        return CardViewHolder(TagItemBinding.bind(layout), listener, this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val tag = getItem(position) as StoryData.Tag
        val holder = viewHolder as CardViewHolder
        val binding = holder.binding
        // Prefer the well-known name when it is set
        val wellKnownTagName = tag.wellKnownTagName.takeIf { it.isNotEmpty() }
        binding.tagButton.text = wellKnownTagName ?: tag.tagName
        // Highlight the tag at the selected position
        binding.tagButton.isSelected = holder.bindingAdapterPosition == holder.onItemInteractionCallback.getCount()
        // The position is read when the click happens, so it reflects any moves made since
        // binding.
        binding.tagButton.setOnClickListener { holder.onItemInteractionListener.onTagClick(tag, holder.bindingAdapterPosition) }
    }

    companion object {
        val DIFF = object : DiffUtil.ItemCallback<StoryData.Tag>() {
            override fun areItemsTheSame(oldItem: StoryData.Tag, newItem: StoryData.Tag): Boolean {
                // Rows are matched by objectId, and changed contents are then detected by data
                // class equality.
                return oldItem.objectId == newItem.objectId
            }

            override fun areContentsTheSame(oldItem: StoryData.Tag, newItem: StoryData.Tag): Boolean {
                return oldItem == newItem
            }
        }
    }
}
