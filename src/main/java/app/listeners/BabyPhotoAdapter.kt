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
import databinding.PhotoRowBinding

/**
 * View types are enum ordinals, and onCreateViewHolder matches the same ordinals, so the two stay
 * consistent if ListItemType is reordered.
 */
class BabyPhotoAdapter(val fragment: AddPhotosFragment) :
    ListAdapter<SelectAlbumPhotosAdapter.ListItem, RecyclerView.ViewHolder>(
        SelectAlbumPhotosAdapter.ListItem.DIFF_CALLBACK
    ) {


    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item.viewType) {
            SelectAlbumPhotosAdapter.ListItemType.HEADER -> {
                (holder as BabyItemViewHolder).apply {
                    selectedItem = item
                    titleView?.text = item.date
                    // Holders are recycled, so the listener from a previous row is cleared first.
                    selectionView?.setOnClickListener(null)
                    selectionView?.setOnClickListener {
                        // A click only flips the view's own selected state and does not change the
                        // counts read below.
                        it.isSelected = !it.isSelected
                    }
                        val dateKey = item.date
                        val selectedCount =
                            fragment.inferViewModel.selectedCountByDate.getOrDefault(dateKey, 0)
                        val totalCount = fragment.inferViewModel.totalCountByDate.getOrDefault(dateKey, 0)

                        // The header shows as selected when every photo of that date is picked: 5
                        // of 5 is selected, 3 of 5 is not. A date missing from both maps reads 0
                        // == 0, so it also shows as selected.
                        selectionView?.isSelected = (selectedCount == totalCount)
                }
            }
            SelectAlbumPhotosAdapter.ListItemType.PHOTO_ROW -> {
                (holder as SelectAlbumPhotosAdapter.PhotoRowViewHolder).bind(item)
            }
            else -> {
                // Other item types don't need binding
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SelectAlbumPhotosAdapter.ListItemType.HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photos_header, parent, false)
                BabyItemViewHolder(view, fragment)
            }
            SelectAlbumPhotosAdapter.ListItemType.PHOTO_ROW.ordinal -> {
                val binding = PhotoRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SelectAlbumPhotosAdapter.PhotoRowViewHolder(binding, fragment)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_footer, parent, false)
                SelectAlbumPhotosAdapter.FooterViewHolder(view)
            }
        }
    }


    class BabyItemViewHolder(itemView: View, val fragment: AddPhotosFragment) : RecyclerView.ViewHolder(itemView) {
        companion object {
            const val PHOTO_TYPE = 0
        }

        fun getImagesForKey(key: String): List<MediaStoreImage> {
            // Returns an empty list when the query has no value or lacks the key.
            return (fragment.inferViewModel.query.value)?.getOrDefault(key, emptyList()) ?: emptyList()
        }

        var selectedItem: SelectAlbumPhotosAdapter.ListItem? = null
        val titleView: TextView? = itemView.findViewById(R.id.headerTitle)
        val selectionView: ImageView? = itemView.findViewById(R.id.selectionCheckbox)
    }
}
