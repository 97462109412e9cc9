/*
 * Glide request callback that sets an ImageView's scale type according to how the load ended.
 */
package app.image

import com.bumptech.glide.request.RequestListener
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.teltavio.lollipop.R

/**
 * onLoadFailed shows a centered broken-image icon and returns true; onResourceReady only switches to center crop and
 * returns false.
 */
class ImageViewListener(private val imageView: ImageView) :
    RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setImageResource(R.drawable.ic_broken_image_black_24dp)
        // Returning true tells Glide the failure is handled, so it does not apply its own error
        // drawable and the broken-image icon stays.
        return true
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Returning false lets Glide place the loaded drawable into the target as usual.
        return false
    }
}
