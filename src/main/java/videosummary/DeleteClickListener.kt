package videosummary

import android.graphics.drawable.Drawable
import android.view.View
import a8.g_2
import k7.r_2
import q4.VideoSummaryItemBinding

/**
 * 缩略图加载监听器
 *
 * @property binding [VideoSummaryItemBinding]
 *
 */
class DeleteClickListener(val binding: VideoSummaryItemBinding) : g_2<Drawable?> {

    override fun d(e: r_2?): Boolean {
        binding.loadErrorView.visibility = View.VISIBLE
        // INVISIBLE, not GONE, keeps the thumbnail's space in the layout.
        binding.thumbnail.visibility = View.INVISIBLE
        return true
    }

    override fun f(drawable: Drawable?): Boolean {
        // The error view is reset because a reused binding may still show it.
        binding.loadErrorView.visibility = View.GONE
        binding.thumbnail.visibility = View.VISIBLE
        return false
    }
}
