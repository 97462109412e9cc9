/*
 * Saves the image of the first visible media item as a PNG in the device's public Pictures
 * collection. It runs in the view lifecycle scope: it returns early if progress is already
 * showing, shows progress and waits for storage permission. It then reuses the copy cached in
 * cacheDir/shared_images, or downloads one with saveMediaImageIntoCache on the IO dispatcher. The
 * image is written through MediaStore on API 29 and above, or to a plain file on older versions.
 * Any throwable shows a snackbar, and progress is hidden at the end.
 */
package app.obvetia

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.lifecycleScope
import permission.AsyncResult
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.DialogObveTiaDetailBinding
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

fun ObveTiaDetailDialogFragment.downloadImage(
    binding: DialogObveTiaDetailBinding
) = viewLifecycleOwner.lifecycleScope.launch {
    // While isProgressing reports true, repeated taps return at once without starting another
    // save.
    if (isProgressing(binding)) return@launch

    showProgress(binding)

    // Any result other than Success hides the progress and stops; this early return skips the
    // hideProgress call at the end.
    val result = storagePermissionHelper.awaitPermission(26)
    if (result !is AsyncResult.Outcome.Success) {
        hideProgress(binding)
        return@launch
    }

    try {
        val curPosition =
            (storyMediaDetailListLayoutManager.findFirstVisibleItemPosition())
        // A negative position means no item is visible, so nothing is saved but progress is still
        // hidden below.
        if (curPosition >= 0) {
            val item = mediaAdapter.currentList.get(curPosition)
            var file: File? = File(requireContext().cacheDir, "/shared_images/" + item.originalImageName)
            // A name such as "../x.png" resolves outside shared_images, so this throws and the
            // catch turns it into the snackbar.
            if (!file!!.isInside(File(requireContext().cacheDir, "shared_images"))) {
                throw IllegalArgumentException("Invalid image name")
            }
            if (file.exists()) {
                // already cached
            } else {
                // save media full size into cache
                file = withContext(Dispatchers.IO) {
                    // This returns null when the item has no original URL, which skips the whole
                    // save block below.
                    saveMediaImageIntoCache(item)
                }
            }

            file?.let {
                // API 29 and above inserts a MediaStore row with a relative Pictures path; older
                // versions write straight into the public directory.
                if (Build.VERSION.SDK_INT >= 29) {
                    val contentValues = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, item.originalImageName)
                        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }

                    val resolver = requireContext().contentResolver
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)?.also { uri ->
                        resolver.openOutputStream(uri)?.use {
                            // The cached file is decoded and re-encoded as PNG, matching the
                            // image/png MIME type declared above.
                            BitmapFactory.decodeFile(file.path).compress(Bitmap.CompressFormat.PNG, 100, it)
                            it.flush()
                            it.close()
                        }
                    }
                } else {
                    val imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    )
                    val image = File(imagesDir, item.originalImageName)
                    // This applies the same containment check to the public Pictures folder.
                    if (!image.isInside(imagesDir)) {
                        throw IllegalArgumentException("Invalid image name")
                    }

                    FileOutputStream(image).use { fos ->
                        val bitmap = BitmapFactory.decodeFile(file.path)
                        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fos)
                        fos.flush()
                        fos.close()
                        bitmap?.recycle()
                    }
                }
            }
        }
    } catch (ex: Throwable) {
        Snackbar.make(binding.root, R.string.unexpected_bug_message, Snackbar.LENGTH_LONG).show()
    }

    // This runs after both a successful save and a caught error.
    hideProgress(binding)
}

/**
 * The appended separator stops a sibling such as "shared_images2" from passing as inside
 * "shared_images".
 */
private fun File.isInside(dir: File): Boolean =
    canonicalPath.startsWith(dir.canonicalPath + File.separator)
