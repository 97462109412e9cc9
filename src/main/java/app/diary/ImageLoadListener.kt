/*
 * Re-attaches the pager's prev/next listeners once Glide has the image, both with action code 11,
 * after bindImage detached them. Both callbacks return false, so Glide still applies its default
 * handling and sets the resource or error on the target.
 */
package app.diary

import android.graphics.drawable.Drawable
import app.melvavex.ClickDispatcher
import app.melvavex.ViewActionClickListener
import com.teltavio.lollipop.databinding.DiaryListBinding
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(
    private val presenter: DiaryPagerPresenter,
    private val binding: DiaryListBinding
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // Sets no listeners, so paging stays off after a failed load until the next bind.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        binding.prevButton.setOnClickListener(
            ViewActionClickListener(presenter, binding, 11)
        )
        binding.nextButton.setOnClickListener(
            ClickDispatcher(presenter, binding, 11)
        )
        // False lets Glide put the drawable into the ImageView itself.
        return false
    }
}
