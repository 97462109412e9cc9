package app.image

import a8.g_2
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.teltavio.lollipop.R
import k7.r_2

/**
 * d shows a centered broken-image icon and returns true; f only switches to center crop and
 * returns false.
 */
class ImageViewListener(private val imageView: ImageView) :
    g_2<Drawable> {
    override fun d(e: r_2?): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setImageResource(R.drawable.ic_broken_image_black_24dp)
        return true
    }

    override fun f(resource: Drawable?): Boolean {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return false
    }
}
