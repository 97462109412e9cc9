/*
 * Shows the same ListItem rows as SelectAlbumPhotosAdapter and reuses its ViewType, DIFF_CALLBACK
 * and view holders, but puts a text header where that adapter puts a blank spacer. Each item's
 * ViewType ordinal is its RecyclerView view type, so getItemViewType and onCreateViewHolder must
 * agree on that mapping. Photo rows take the fragment as their OnPhotoClickListener, so photo taps
 * go back to SearchBabyPhotosFragment.
 */
package app.listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.listeners.SelectAlbumPhotosAdapter.ViewType
import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.SearchBabyPhotosFragment
import com.teltavio.lollipop.databinding.PhotoRowBinding

/**
 * Adapter for the media store image list in [SearchBabyPhotosFragment].
 */
class SearchBabyPhotosAdapter(
    private val fragment: SearchBabyPhotosFragment
) : ListAdapter<SelectAlbumPhotosAdapter.ListItem, RecyclerView.ViewHolder>(SelectAlbumPhotosAdapter.ListItem.DIFF_CALLBACK) {

    /**
     * Fills the header text once, when the holder is created, using the view model's babyName.
     * onBindViewHolder never touches it, so a later change to the name shows only in a newly
     * created header.
     */
    class SearchHeaderViewHolder(view: View, fragment: SearchBabyPhotosFragment) : RecyclerView.ViewHolder(view) {
        init {
            val tv = itemView.findViewById<TextView>(R.id.tv_name)
            val name = fragment.babyPhotosViewModel.babyName
            // If the layout has no tv_name view, no text is set.
            tv?.let {
                val label = fragment.getString(R.string.album_loading_finding_photo_title)
                it.text = String.format(label, name)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.LIST_HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_list_header, parent, false)
                SearchHeaderViewHolder(view, fragment)
            }
            ViewType.DATE_HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.photo_list_date_header, parent, false)
                SelectAlbumPhotosAdapter.DateHeaderViewHolder(view)
            }
            ViewType.ROW_TYPE_SINGLE.ordinal -> {
                val binding = PhotoRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SelectAlbumPhotosAdapter.PhotoRowViewHolder(binding, fragment)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.photo_list_footer, parent, false)
                SelectAlbumPhotosAdapter.FooterViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item.viewType) {
            // A header built by SearchHeaderViewHolder and the footer need no per-position
            // binding.
            ViewType.DATE_HEADER -> (holder as SelectAlbumPhotosAdapter.DateHeaderViewHolder).dateText?.text = item.date
            ViewType.ROW_TYPE_SINGLE -> (holder as SelectAlbumPhotosAdapter.PhotoRowViewHolder).bind(item)
            else -> Unit
        }
    }
}
