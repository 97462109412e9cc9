/*
 * Glide listener that swaps an item's thumbnail and its error view: a failed load shows the error
 * view and hides the thumbnail, and a ready image does the reverse.
 */
package videosummary

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.teltavio.lollipop.databinding.VideoSummaryItemBinding

/**
 * 缩略图加载监听器
 *
 * @property binding [VideoSummaryItemBinding]
 *
 */
class DeleteClickListener(val binding: VideoSummaryItemBinding) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        binding.loadErrorView.visibility = View.VISIBLE
        binding.thumbnail.visibility = View.INVISIBLE
        // Returning true marks the failure as handled, so Glide does not apply its own error
        // handling to the target.
        return true
    }

    override fun onResourceReady(drawable: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        binding.loadErrorView.visibility = View.GONE
        binding.thumbnail.visibility = View.VISIBLE
        // Returning false lets Glide still place the drawable into the target.
        return false
    }
}
