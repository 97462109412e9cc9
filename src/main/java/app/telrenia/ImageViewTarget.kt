/*
 * Glide request listener that picks the ImageView's scale type by load outcome, centering a fixed
 * drawable on failure and cropping on success.
 */
package app.telrenia

import com.bumptech.glide.request.RequestListener
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.teltavio.lollipop.R

class ImageViewTarget(val imageView: ImageView) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setImageResource(R.drawable.no_thumbnail1)
        // Returning true marks the failure as handled, so Glide's target does not override the
        // drawable set above.
        return true
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Returning false lets Glide put the loaded drawable in place.
        return false
    }
}
