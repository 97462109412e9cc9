/*
 * Glide listener for full images. On a failed load it shows a black drawable centred over a mask
 * colour and marks the failure handled. On success it sets CENTER_INSIDE scaling and lets Glide
 * set the image.
 */
package story

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Shows a fallback image when a Glide load operation fails.
 */
internal class ErrorFallbackRequestListener(private val imageView: ImageView) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setImageResource(R.drawable.bg_black)
        imageView.setBackgroundColor(ContextCompat.getColor(imageView.context, R.color.scanner_mask_backgroud))
        // Returning true stops Glide from applying its own error handling to the target, so the
        // fallback set above stays.
        return true
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Returning false lets Glide put the loaded drawable into the view as usual, with the
        // scaling set above.
        return false
    }
}
