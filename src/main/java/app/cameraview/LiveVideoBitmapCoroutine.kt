/*
 * Produces a bitmap of what the live video fragment shows. While the camera is streaming or the
 * player is playing, it grabs the current frame from the texture view. Otherwise it loads the
 * thumbnail on the IO dispatcher and draws it into a new bitmap. Both paths throw RuntimeException
 * when no image is available, so callers must handle that.
 */
package app.cameraview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.TextureView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LiveVideoFragment.liveVideoBitmapCoroutine() : Bitmap {
    var bitmap: Bitmap? = null

    // A null streaming service counts as offline, which falls through to the thumbnail path unless
    // the player is playing.
    val isOnline = streamingService?.isCameraStreaming(viewModel.cameraId) ?: false
    if (isOnline || exoSession.isPlaying()) {

        bitmap = view?.findViewById<TextureView>(R.id.widget_video_view)?.bitmap

        if (bitmap != null) {
            return bitmap
        } else {
            throw RuntimeException("no drawable")
        }

    } else {

        // dynamic load
        val deferred = withContext(Dispatchers.IO) {
            val drawable = thumbnailRequest?.get()
            if (drawable == null) {
                throw RuntimeException("no drawable")

            } else {

                val width = drawable.intrinsicWidth
                val height = drawable.intrinsicHeight
                // The bitmap takes the drawable's intrinsic size; a drawable without one reports
                // -1, and createBitmap rejects that.
                val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                // Bounds must be set before draw, because a drawable's default bounds are empty
                // and nothing would be painted.
                drawable.setBounds(0, 0, width, height)
                drawable.draw(canvas)
                return@withContext bmp
            }
        }

        return deferred
    }
}
