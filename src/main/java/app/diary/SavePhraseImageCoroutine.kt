/*
 * Renders the dialog's card into a PNG in the app cache, then runs the dialog's confirm callback
 * on success and dismisses the dialog either way. launchSavePhraseImage starts the work on the IO
 * dispatcher in the dialog's scope; the UI calls at the end switch back to Main.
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
import com.teltavio.lollipop.R
import kotlinx.coroutines.launch

/**
 * Multiplies by the system density and truncates: at density 2.75, 1.dp is 2.
 */
private val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/** Saves the dialog's card on the IO dispatcher once it has been laid out. */
fun launchSavePhraseImage(dialog: CompanionInfoDialog) =
    dialog.scope.launch(Dispatchers.IO) { SavePhraseImageCoroutine(dialog).saveFile() }

class SavePhraseImageCoroutine(private val dialog: CompanionInfoDialog) {

    suspend fun saveFile() {
        dialog.binding.run {
            val context = dialog.context

            // Detaches dialog.layoutListener from the root before the capture.
            root.viewTreeObserver.removeOnGlobalLayoutListener(dialog.layoutListener)

            // Sized from the root's current size; a zero width or height makes createBitmap throw,
            // so the root must already be laid out.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val lightborder = Paint()
            lightborder.color = context.getColor(R.color.outline_lighter)
            lightborder.strokeWidth = 1.dp.toFloat()
            val canvas = Canvas(bitmap)
            // drawPaint fills the whole bitmap with the outline color, then the card draws on top
            // at the bitmap's origin.
            canvas.drawPaint(lightborder)
            cardView.draw(canvas)
            val imageName = "shared_phrase_big.png"
            val imagesDir = File(context.cacheDir, "/shared_images")
            val imageFile: File

            // mkdir only when the folder is missing; it creates one level, under the existing
            // cacheDir.
            imagesDir.takeIf {
                !it.exists()
            }?.mkdir()
            // Fixed name, so each save overwrites the previous image.
            imageFile = File(imagesDir, imageName)
            val saved = try {
                FileOutputStream(imageFile).use {
                    // PNG is lossless, so Android ignores the quality value of 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
                    it.flush()
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            // Recycled after the write whether or not it succeeded.
            bitmap.recycle()
            withContext(Dispatchers.Main) {
                if (saved) dialog.onConfirm?.invoke()
                dialog.dismiss()
            }
        }
    }
}
