/*
 * Copies the diary image cached at cacheDir/shared_images/shared_diary.png into the public
 * Pictures folder, named after the diary's image name, and posts the outcome as a OneShot on
 * saveImageResult. On API 29 and above it inserts a MediaStore row and writes through the content
 * resolver without asking for permission. Below that it needs WRITE_EXTERNAL_STORAGE and writes a
 * file directly. The permission launcher is registered when the saver is built, and currentDiary
 * lets a later grant rerun the save.
 */
package app.diary

import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.media.OneShot
import com.teltavio.lollipop.data.FamilyDiary
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import java.io.File
import java.io.FileOutputStream

/**
 * Saves generated diary images to shared folders.
 */
class DiaryImageSaver(
  val fragment: DiaryFragment
) {
  /**
   * Set on every saveDiaryImage call so the permission callback knows which diary to retry; if it
   * is null when a grant arrives, nothing is saved.
   */
  var currentDiary: FamilyDiary? = null

  val storagePermissionLauncher: ActivityResultLauncher<String> = fragment.registerForActivityResult(
    ActivityResultContracts.RequestPermission()
  ) { granted ->
    if (granted) {
      saveDiaryImage(currentDiary ?: return@registerForActivityResult)
    }
  }

  fun saveDiaryImage(it: FamilyDiary) {
    currentDiary = it
    fragment.showProgress()
    val viewModel = fragment.companionViewModel
    val requestStoragePermission = storagePermissionLauncher
    val sharedFile = File(viewModel.context.cacheDir, "/shared_images/shared_diary.png")
    if (Build.VERSION.SDK_INT >= 29) {
      val context = viewModel.context
      val name = it.image.name
      val values = ContentValues()
      values.put("_display_name", name)
      values.put("mime_type", "image/png")
      values.put("relative_path", Environment.DIRECTORY_PICTURES)
      try {
        val contentResolver = context.contentResolver
        val bitmap = BitmapFactory.decodeFile(sharedFile.path) ?: throw IllegalStateException()
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        if (uri != null) {
          val stream = contentResolver.openOutputStream(uri)
          if (stream != null) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
            viewModel.saveImageResult.value = OneShot(true)
          } else {
            viewModel.saveImageResult.value = OneShot(false)
          }
        } else {
          viewModel.saveImageResult.value = OneShot(false)
        }
      } catch (e: Exception) {
        // A failed decode of the cached file throws before the insert and ends here as a
        // failure.
        viewModel.saveImageResult.value = OneShot(false)
      }
    } else if (ContextCompat.checkSelfPermission(
        viewModel.context, "android.permission.WRITE_EXTERNAL_STORAGE"
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      // This only launches the request. A grant calls saveDiaryImage again, which then reaches the
      // direct-write branch, while a denial posts no saveImageResult at all.
      requestStoragePermission.launch("android.permission.WRITE_EXTERNAL_STORAGE")
    } else {
      try {
        val bitmap = BitmapFactory.decodeFile(sharedFile.path) ?: throw IllegalStateException()
        val outputFile = File(
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
          it.image.name
        )
        val stream = FileOutputStream(outputFile)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        stream.flush()
        stream.close()
        viewModel.saveImageResult.value = OneShot(true)
      } catch (e: Exception) {
        viewModel.saveImageResult.value = OneShot(false)
      }
    }
  }
}
