/*
 * Shows date headers, single-photo rows and, for any other type, a footer in a RecyclerView for
 * AddPhotosFragment, diffing items with SelectAlbumPhotosAdapter's callback. An item's view type
 * picks its holder in onCreateViewHolder and its binding in onBindViewHolder. Header rows read the
 * per-date selected and total counts from the fragment's imageViewModel to set their checkbox.
 * refreshItem lets callers redraw a header after those counts change.
 */
package app.listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.AddPhotosFragment
import com.teltavio.lollipop.babyalbum.MediaStoreImage
import com.teltavio.lollipop.databinding.PhotoRowBinding

/**
 * View types are enum ordinals, and onCreateViewHolder matches the same ordinals, so the two stay
 * consistent if ViewType is reordered.
 */
class BabyPhotoAdapter(val fragment: AddPhotosFragment) :
    ListAdapter<SelectAlbumPhotosAdapter.ListItem, RecyclerView.ViewHolder>(
        SelectAlbumPhotosAdapter.ListItem.DIFF_CALLBACK
    ) {


    // Redraws one row, e.g. a date header after a photo of that date changed selection
    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal doubles as the RecyclerView view type, e.g. DATE_HEADER maps to its
        // ordinal and back in onCreateViewHolder.
        return getItem(position).viewType.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item.viewType) {
            SelectAlbumPhotosAdapter.ViewType.DATE_HEADER -> {
                (holder as BabyItemViewHolder).apply {
                    // Keeps the bound item on the holder, since holders are recycled across
                    // positions.
                    selectedItem = item
                    titleView?.text = item.date
                    // Drops any listener left from the row this holder showed before.
                    selectionView?.setOnClickListener(null)
                    // A click selects or clears every photo of the date and updates the counts read
                    // below.
                    selectionView?.setOnClickListener(ClickDispatcher2(this, 1))
                        val dateKey = item.date
                        // Both counts default to 0 when the date key is missing from either map.
                        val selectedCount =
                            fragment.imageViewModel.dateCounts.getOrDefault(dateKey, 0)
                        val totalCount = fragment.imageViewModel.imagesByDate2.getOrDefault(dateKey, 0)

                        // The box is checked only when every photo of the date is selected, e.g. 3
                        // of 3 checks it and 2 of 3 clears it; a date absent from both maps gives
                        // 0 == 0 and shows as checked.
                        selectionView?.isSelected = (selectedCount == totalCount)
                }
            }
            // Photo rows reuse SelectAlbumPhotosAdapter's holder, which binds itself.
            SelectAlbumPhotosAdapter.ViewType.ROW_TYPE_SINGLE -> {
                (holder as SelectAlbumPhotosAdapter.PhotoRowViewHolder).bind(item)
            }
            else -> {
                // Other item types don't need binding
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SelectAlbumPhotosAdapter.ViewType.DATE_HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photos_header, parent, false)
                BabyItemViewHolder(view, fragment)
            }
            SelectAlbumPhotosAdapter.ViewType.ROW_TYPE_SINGLE.ordinal -> {
                val binding = PhotoRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SelectAlbumPhotosAdapter.PhotoRowViewHolder(binding, fragment)
            }
            else -> {
                // Any view type other than the two above, the footer included, gets the footer
                // layout.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_footer, parent, false)
                SelectAlbumPhotosAdapter.FooterViewHolder(view)
            }
        }
    }


    class BabyItemViewHolder(itemView: View, val fragment: AddPhotosFragment) : RecyclerView.ViewHolder(itemView) {
        companion object {
            const val PHOTO_TYPE = 0
        }

        /**
         * Returns an empty list both when imagesByDate has no value yet and when the date key has
         * no entry.
         */
        fun getImagesForKey(key: String): List<MediaStoreImage> {
            return (fragment.imageViewModel.imagesByDate.value)?.getOrDefault(key, emptyList()) ?: emptyList()
        }

        var selectedItem: SelectAlbumPhotosAdapter.ListItem? = null
        /**
         * Nullable because findViewById returns null if the layout lacks the id; binding uses ?.
         * so a missing view is simply skipped.
         */
        val titleView: TextView? = itemView.findViewById(R.id.headerTitle)
        val selectionView: ImageView? = itemView.findViewById(R.id.selectionCheckbox)
    }
}
