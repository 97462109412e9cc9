/*
 * Draws the dialog's clScreen view onto a bitmap, writes it as shared_phrase_small.png under
 * cacheDir/shared_images, and then dismisses the dialog on the main thread. It first removes the
 * dialog's layout listener and reads the view's current size, so clScreen must already be laid
 * out; a zero width or height makes createBitmap throw.
 */
package app.diary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.teltavio.lollipop.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import android.content.res.Resources
import app.media.AppUtils

class IxvaBexSaver(
  private val dialog: ShareIxvaBexDialog
) {
  suspend fun saveFile() {
    val binding = dialog.binding
    binding.root.viewTreeObserver.removeOnGlobalLayoutListener(dialog.layoutListener)

    val bitmap = Bitmap.createBitmap(
      binding.clScreen.width,
      binding.clScreen.height,
      Bitmap.Config.ARGB_8888
    )

    val paint = Paint().apply {
      color = dialog.context.getColor(R.color.warm_grey_6)
      strokeWidth = AppUtils.dpToPxFloat(Resources.getSystem(), 1f)
    }

    val cv = Canvas(bitmap)
    // Fills the whole bitmap with the paint colour first, so it forms the background behind the
    // drawn view.
    cv.drawPaint(paint)
    binding.clScreen.draw(cv)

    val sharedDir = File(dialog.context.cacheDir, "/shared_images")
    if (!sharedDir.exists()) {
      sharedDir.mkdir()
    }
    val outputFile = File(sharedDir, "shared_phrase_small.png")
    try {
      val fos = FileOutputStream(outputFile)
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
      fos.flush()
      fos.close()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    bitmap.recycle()

    withContext(Dispatchers.Main) {
      dialog.onDismissed()
      dialog.dismiss()
    }
  }
}
