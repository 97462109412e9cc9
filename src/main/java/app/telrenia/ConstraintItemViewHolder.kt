package app.telrenia

import androidx.recyclerview.widget.RecyclerView
import app.pelvofen.PelvoFenAdapter
import java.text.SimpleDateFormat
import java.util.Locale
import com.teltavio.lollipop.databinding.ConstraintItemBinding

class ConstraintItemViewHolder(
    val binding: ConstraintItemBinding, val listener: PelvoFenAdapter.OnItemInteractionListener
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        const val VIEW_TYPE = 0
    }

    /**
     * Abbreviated month, two-digit day, four-digit year, in the default locale as read at
     * construction.
     */
    val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

    /** The signed URLs of this item have expired: the holder keeps nothing of its own; the
     * adapter's listener reloads the story. */
    fun onExpired() = Unit
}
