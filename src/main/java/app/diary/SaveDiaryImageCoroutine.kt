/*
 * Renders the share dialog's screen layout into a PNG under the cache folder shared_images, over a
 * one-colour background, then runs the dismiss callback and closes the dialog on the main thread.
 */
package app.diary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import android.content.res.Resources
import app.media.AppUtils
import com.teltavio.lollipop.R

internal suspend fun ShareDiaryDialog.saveDiaryImage() {
    val composedBinding = binding
    // The bitmap takes the layout's current size, so the layout must be measured; a zero width or
    // height makes createBitmap throw.
    val b = Bitmap.createBitmap(
        composedBinding.clScreen.width,
        composedBinding.clScreen.height, Bitmap.Config.ARGB_8888
    )
    val paint = Paint().apply {
        color = context.getColor(R.color.save_diary_image_coroutine)
        strokeWidth = AppUtils.dpToPxFloat(Resources.getSystem(), 1f)
    }
    val canvas = Canvas(b)
    // drawPaint fills the whole bitmap, giving transparent parts of the layout a background.
    canvas.drawPaint(paint)
    composedBinding.clScreen.draw(canvas)
    val imageFolderPath = context.cacheDir
    val folder = File(imageFolderPath, "/shared_images")
    if (!folder.exists()) {
        folder.mkdir()
    }
    val file = File(folder, "shared_diary.png")
    try {
        FileOutputStream(file).use {
            // compress the image to storage
            b.compress(Bitmap.CompressFormat.PNG, 90, it)
            it.flush()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    b.recycle()
    withContext(Dispatchers.Main) {
        onDismissCallback()
        dismiss()
    }
}
