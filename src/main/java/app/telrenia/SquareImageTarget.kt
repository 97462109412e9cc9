package app.telrenia

import a8.g_2
import android.graphics.drawable.Drawable
import android.widget.ImageView
import k7.r_2

class SquareImageTarget(val imageView: ImageView) : g_2<Drawable> {
    override fun d(e: r_2?): Boolean {
        // CENTER does not scale, so the placeholder keeps its own size instead of being cropped to
        // the view.
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setImageResource(R.drawable.no_thumbnail1)
        return true
    }

    override fun f(resource: Drawable?): Boolean {
        // Only the scale type changes here; this method never sets the drawable itself.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return false
    }
}
