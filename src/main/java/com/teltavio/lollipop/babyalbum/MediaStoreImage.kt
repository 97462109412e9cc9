/*
 * Describes a photo record that can be passed between Android components as a Parcelable and
 * carries mutable headIdx and isSelected fields. Its companion supplies a DiffUtil callback that
 * matches items by id, plus a helper that returns a selected copy.
 */
package com.teltavio.lollipop.babyalbum

import android.net.Uri
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import kotlinx.parcelize.Parcelize

@Parcelize
data class MediaStoreImage(
    val id: Long,
    val displayName: String,
    val captureTime: Long,
    val storyDate: Long,
    val contentUri: Uri,
    val path: String,
    var headIdx: Int,
    var isSelected: Boolean
): Parcelable {

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<MediaStoreImage>() {
            override fun areItemsTheSame(
                oldItem: MediaStoreImage,
                newItem: MediaStoreImage
            ) = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: MediaStoreImage,
                newItem: MediaStoreImage
            ): Boolean {
                // Data-class equality compares every constructor property, so a change in
                // isSelected alone counts as changed contents.
                return oldItem == newItem
            }
        }

        @JvmStatic
        fun copySelected(image: MediaStoreImage) =
            image.copy(isSelected = true)
    }
}
