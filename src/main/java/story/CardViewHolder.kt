/*
 * Wraps a tag item binding in a RecyclerView holder that keeps a tag interaction listener and a
 * count provider. The binding's root must be a ConstraintLayout, because the constructor casts it
 * and would throw otherwise.
 */
package story

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.storymedia.TagAdapter
import com.teltavio.lollipop.databinding.TagItemBinding

internal class CardViewHolder(
    val binding: TagItemBinding,
    val onItemInteractionListener: TagAdapter.OnTagInteractionListener,
    val onItemInteractionCallback: ItemCountProvider,
) : RecyclerView.ViewHolder(binding.root as ConstraintLayout){

    companion object {
        const val VIEW_TYPE = 0
    }

    interface ItemCountProvider {
        fun getCount(): Int
    }
}
