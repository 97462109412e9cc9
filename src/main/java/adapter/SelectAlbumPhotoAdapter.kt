/*
 * Shows each StoryUploadMedia of the submitted list as one image cell of a grid. ListAdapter
 * compares each new list with the old one through DIFF_CALLBACK, onCreateViewHolder inflates a
 * cell, and onBindViewHolder loads that item's image with Glide.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.teltavio.lollipop.data.ui.StoryUploadMedia
import com.teltavio.lollipop.databinding.StoryMediaGridBinding

/**
 * Grid of the media being uploaded: the server's preview once it exists, else the local file.
 */
class SelectAlbumPhotoAdapter : ListAdapter<StoryUploadMedia, SelectAlbumPhotoAdapter.PhotoViewHolder>(DIFF_CALLBACK) {

    class PhotoViewHolder(val binding: StoryMediaGridBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val binding = StoryMediaGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PhotoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val media = getItem(position)
        // Only an empty preview url falls back to the original file's path.
        val source: Any = media.thumbnailImageFileInfo.imagePreviewUrl.ifEmpty { media.originalImageFileInfo.imageFilePath }
        Glide.with(holder.binding.imageView).load(source).into(holder.binding.imageView)
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StoryUploadMedia>() {
            // Items count as the same only when they are the same object, so a list rebuilt from
            // new copies is treated as removals and inserts.
            override fun areItemsTheSame(oldItem: StoryUploadMedia, newItem: StoryUploadMedia) = oldItem === newItem

            // A rebind happens only when StoryUploadMedia's equals reports a change.
            override fun areContentsTheSame(oldItem: StoryUploadMedia, newItem: StoryUploadMedia) = oldItem == newItem
        }
    }
}
