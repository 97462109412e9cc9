/*
 * Glide listener for grid thumbnails. A failed load shows a black drawable centred on a mask
 * colour and is marked handled. A successful load is cropped to fill the view before Glide sets
 * it.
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

internal class SuccessCropRequestListener(
    private val imageView: ImageView
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setImageResource(R.drawable.bg_black)
        imageView.setBackgroundColor(ContextCompat.getColor(imageView.context, R.color.scanner_mask_backgroud))
        // Returning true keeps Glide from overriding the fallback image set above.
        return true
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Returning false lets Glide display the drawable with the CENTER_CROP scaling set above.
        return false
    }
}
