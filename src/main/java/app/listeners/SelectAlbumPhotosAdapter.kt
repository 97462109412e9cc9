/*
 * Turns date-grouped MediaStoreImage lists into one flat RecyclerView list and binds it: an
 * optional blank spacer, a header for each date, rows of up to three photos and a footer at the
 * end. buildItems in the companion builds ListItem lists of this shape and marks images whose path
 * is among the selected paths. getItemViewType maps each item to its ViewType ordinal, and
 * onCreateViewHolder maps that ordinal back to a holder. PhotoRowViewHolder shows one to three
 * photos, each with a selection icon, and reports taps through OnPhotoClickListener, which the
 * fragment implements.
 */
package app.listeners

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.MediaStoreImage
import com.teltavio.lollipop.babyalbum.SelectAlbumPhotosFragment
import com.bumptech.glide.Glide
import com.teltavio.lollipop.databinding.PhotoRowBinding

/**
 * Adapter for the media store image list in [SelectAlbumPhotosFragment].
 */
class SelectAlbumPhotosAdapter(
    private val fragment: SelectAlbumPhotosFragment
) : ListAdapter<SelectAlbumPhotosAdapter.ListItem, RecyclerView.ViewHolder>(
    SelectAlbumPhotosAdapter.ListItem.DIFF_CALLBACK
) {

    // Row kinds of the list; the ordinal is used as the RecyclerView view type.
    enum class ViewType {
        /**
         * Blank spacer at the top, added only when buildItems gets header = true.
         */
        LIST_HEADER,
        DATE_HEADER,
        ROW_TYPE_SINGLE,
        /**
         * Always the last item that buildItems adds.
         */
        LIST_FOOTER
    }

    /**
     * One list entry. date is the group key for DATE_HEADER and photo rows and is empty for the
     * spacer and the footer. list holds one to three images for ROW_TYPE_SINGLE and is empty
     * otherwise.
     */
    data class ListItem(
        val viewType: ViewType,
        val date: String,
        val list: List<MediaStoreImage>
    ) {
        companion object {
            val DIFF_CALLBACK =
                object : DiffUtil.ItemCallback<ListItem>() {
                    // Identity uses only the date. A date header and every row under that date
                    // therefore match each other, and the spacer and the footer, both with an
                    // empty date, also match.
                    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) =
                        oldItem.date == newItem.date

                    // Content is the image list, compared element by element with MediaStoreImage
                    // equality. All headers and the footer have empty lists.
                    override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) =
                        oldItem.list == newItem.list
                }
        }
    }

    /**
     * Holder for the LIST_HEADER spacer; it binds nothing.
     */
    class SpacerViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class DateHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is null if the inflated layout has no tv_date view, and then onBindViewHolder sets
         * no text.
         */
        val dateText: TextView? = itemView.findViewById(R.id.tv_date)
    }

    /**
     * Receives a tap on a photo, along with the image, its selection icon view and the row that
     * holds it. Both adapters pass their fragment in as this listener.
     */
    interface OnPhotoClickListener {
        fun onPhotoClick(image: MediaStoreImage, iconView: ImageView, listItem: ListItem)
    }

    class PhotoRowViewHolder(
        private val binding: PhotoRowBinding,
        @JvmField val itemClickListener: OnPhotoClickListener
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The row bound last. showPhoto and setClickListener read it with !!, so bind must set it
         * before either of them runs.
         */
        @JvmField var listInfo: ListItem? = null
        fun bind(item: ListItem) {
            listInfo = item
            // Shows and wires as many of the three slots as the row has images, and hides and
            // unwires the rest so a recycled holder keeps nothing from its previous row. For
            // example, a two-image row shows left and centre and hides right. Sizes other than 1,
            // 2 or 3 change nothing, and buildItems only makes rows of those sizes.
            when (item.list.size) {
                1 -> {
                    showPhoto(Gravity.LEFT)
                    hidePhoto(Gravity.CENTER_HORIZONTAL)
                    hidePhoto(Gravity.RIGHT)

                    setClickListener(Gravity.LEFT)
                    clearClickListener(Gravity.CENTER_HORIZONTAL)
                    clearClickListener(Gravity.RIGHT)
                }
                2 -> {
                    showPhoto(Gravity.LEFT)
                    showPhoto(Gravity.CENTER_HORIZONTAL)
                    hidePhoto(Gravity.RIGHT)

                    setClickListener(Gravity.LEFT)
                    setClickListener(Gravity.CENTER_HORIZONTAL)
                    clearClickListener(Gravity.RIGHT)
                }
                3 -> {
                    showPhoto(Gravity.LEFT)
                    showPhoto(Gravity.CENTER_HORIZONTAL)
                    showPhoto(Gravity.RIGHT)

                    setClickListener(Gravity.LEFT)
                    setClickListener(Gravity.CENTER_HORIZONTAL)
                    setClickListener(Gravity.RIGHT)
                }
            }
        }

        /**
         * Picks the image view, list index and icon for the slot: LEFT is index 0,
         * CENTER_HORIZONTAL is 1 and RIGHT is 2. Any other gravity throws.
         */
        private fun showPhoto(gravity: Int) {
            var ivPhoto: ImageView
            var photo: MediaStoreImage
            var iconView: ImageView
            when (gravity) {
                Gravity.LEFT -> {
                    ivPhoto = binding.ivLeftPhoto
                    photo = listInfo!!.list[0]
                    iconView = binding.ivSelectIconLeft
                }
                Gravity.CENTER_HORIZONTAL -> {
                    ivPhoto = binding.ivCenterPhoto
                    photo = listInfo!!.list[1]
                    iconView = binding.ivSelectIconCenter
                }
                Gravity.RIGHT -> {
                    ivPhoto = binding.ivRightPhoto
                    photo = listInfo!!.list[2]
                    iconView = binding.ivSelectIconRight
                }
                else -> throw NoWhenBranchMatchedException()
            }
            ivPhoto.visibility = View.VISIBLE
            // Loads the content URI without the memory cache and first shows a thumbnail at 15% of
            // full size. A solid colour placeholder fills the view until then, and the image is
            // cropped to fill the view.
            Glide.with(ivPhoto)
                .load(photo.contentUri)
                .skipMemoryCache(true)
                .thumbnail(0.15f)
                .placeholder(ColorDrawable(Color.parseColor("#CCCCCC")))
                .centerCrop()
                .into(ivPhoto)
            iconView.visibility = View.VISIBLE
            // The icon's selected state mirrors MediaStoreImage.isSelected, which buildItems sets
            // for chosen paths.
            iconView.isSelected = photo.isSelected
        }

        /**
         * Hides both the photo and its icon. Unknown gravity values are ignored here rather than
         * thrown.
         */
        private fun hidePhoto(gravity: Int) {
            when (gravity) {
                Gravity.LEFT -> {
                    binding.ivLeftPhoto.visibility = View.GONE
                    binding.ivSelectIconLeft.visibility = View.GONE
                }
                Gravity.CENTER_HORIZONTAL -> {
                    binding.ivCenterPhoto.visibility = View.GONE
                    binding.ivSelectIconCenter.visibility = View.GONE
                }
                Gravity.RIGHT -> {
                    binding.ivRightPhoto.visibility = View.GONE
                    binding.ivSelectIconRight.visibility = View.GONE
                }
            }
        }

        private fun setClickListener(gravity: Int) {
            var ivPhoto: ImageView
            var photo: MediaStoreImage
            var iconView: ImageView
            when (gravity) {
                Gravity.LEFT -> {
                    ivPhoto = binding.ivLeftPhoto
                    iconView = binding.ivSelectIconLeft
                    // The image is captured at bind time. The ListItem passed to the callback is
                    // read when the click happens.
                    photo = listInfo!!.list[0]
                }
                Gravity.CENTER_HORIZONTAL -> {
                    ivPhoto = binding.ivCenterPhoto
                    iconView = binding.ivSelectIconCenter
                    photo = listInfo!!.list[1]
                }
                Gravity.RIGHT -> {
                    ivPhoto = binding.ivRightPhoto
                    iconView = binding.ivSelectIconRight
                    photo = listInfo!!.list[2]
                }
                else -> throw NoWhenBranchMatchedException()
            }
            // The listener goes on the photo view only, not on the icon, and replaces any listener
            // from an earlier bind.
            ivPhoto.setOnClickListener {
                itemClickListener.onPhotoClick(photo, iconView, listInfo!!)
            }
        }

        /**
         * Removes a listener left by an earlier bind, whose lambda would still report that row's
         * image for a slot that is now hidden.
         */
        private fun clearClickListener(gravity: Int) {
            when (gravity) {
                Gravity.LEFT -> {
                    binding.ivLeftPhoto.setOnClickListener(null)
                }
                Gravity.CENTER_HORIZONTAL -> {
                    binding.ivCenterPhoto.setOnClickListener(null)
                }
                Gravity.RIGHT -> {
                    binding.ivRightPhoto.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * The ordinal serves as the view type, so reordering ViewType entries changes these numbers
     * but keeps this method and onCreateViewHolder consistent.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.LIST_HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_spacer, parent, false)
                SpacerViewHolder(view)
            }
            ViewType.DATE_HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.photo_list_date_header, parent, false)
                DateHeaderViewHolder(view)
            }
            ViewType.ROW_TYPE_SINGLE.ordinal -> {
                val binding = PhotoRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PhotoRowViewHolder(binding, fragment)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.photo_list_footer, parent, false)
                FooterViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item.viewType) {
            // The spacer and footer holders need no binding.
            ViewType.DATE_HEADER -> (holder as DateHeaderViewHolder).dateText?.text = item.date
            ViewType.ROW_TYPE_SINGLE -> (holder as PhotoRowViewHolder).bind(item)
            else -> Unit
        }
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Companion named BUILDER. Its buildItems makes the ListItem lists that this adapter shows.
     */
    companion object BUILDER {
        fun buildItems(
            imageMap: Map<String, List<MediaStoreImage>>,
            header: Boolean,
            imagePaths: List<String>
        ): List<ListItem> {
            val itemList = mutableListOf<ListItem>()
            // The optional spacer has an empty date and an empty list.
            if (header) {
                val spacerItem = ListItem(ViewType.LIST_HEADER, "", emptyList())
                itemList.add(spacerItem)
            }
            // Date groups follow the map's own iteration order. Each key gets a DATE_HEADER even
            // when its list is empty, and in that case no rows follow it.
            imageMap.forEach { m ->
                val headerItem =
                    ListItem(ViewType.DATE_HEADER, m.key, emptyList())
                itemList.add(headerItem)
                var offset = 0
                // Cuts full rows of three. For example, 7 images give rows at offsets 0 and 3 and
                // leave offset at 6, and the leftover image becomes a one-image row below.
                while (offset + 3 <= m.value.size) {
                    // subList is a view backed by the map's list, so the row shares its
                    // MediaStoreImage objects with the caller.
                    val subList = m.value.subList(offset, offset + 3)
                    subList.forEach {
                        // Only ever sets isSelected to true. An image already marked stays marked
                        // even if its path is no longer in imagePaths.
                        if (imagePaths.contains(it.path)) {
                            it.isSelected = true
                        }
                    }
                    val rowItem = ListItem(ViewType.ROW_TYPE_SINGLE, m.key, subList)
                    itemList.add(rowItem)
                    offset += 3
                }
                // A remainder of one or two images forms a final short row for this date.
                if (offset < m.value.size) {
                    val subList = m.value.subList(offset, m.value.size)
                    subList.forEach {
                        if (imagePaths.contains(it.path)) {
                            it.isSelected = true
                        }
                    }
                    val rowItem = ListItem(ViewType.ROW_TYPE_SINGLE, m.key, subList)
                    itemList.add(rowItem)
                }
            }
            // The footer is always added last, even when the map is empty.
            val footerItem = ListItem(ViewType.LIST_FOOTER, "", emptyList())
            itemList.add(footerItem)
            return itemList
        }
    }
}
