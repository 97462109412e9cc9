/*
 * Downloads a media item's full-size image and stores it as a PNG in cacheDir/shared_images, then
 * returns that file. It returns null when the item has no original URL. The connection is
 * instrumented by Firebase Performance before the stream is decoded. The callers in this package
 * run it inside Dispatchers.IO.
 */
package app.obvetia

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.teltavio.lollipop.data.ui.MediaData
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection

internal suspend fun ObveTiaDetailDialogFragment.saveMediaImageIntoCache(mediaData: MediaData): File? {

    if (mediaData.originalImageUrl.isEmpty()) {
        return null
    }

    val file = File(requireContext().getCacheDir(), "/shared_images/" + mediaData.originalImageName)
    // Names that resolve outside shared_images, for example through "..", throw
    // IllegalArgumentException.
    if (!file.isInside(File(requireContext().getCacheDir(), "shared_images"))) {
        throw IllegalArgumentException("Invalid image name")
    }

    // donwload full size image
    val bitmap = (FirebasePerfUrlConnection.instrument(URL(mediaData.originalImageUrl).openConnection()) as URLConnection)
        .getInputStream().use { BitmapFactory.decodeStream(it) }

    // save media full size into cache
    val cacheDir = File(requireContext().getCacheDir(), "/shared_images")
    if (!cacheDir.exists()) {
        // mkdir creates only the last path level, which is enough because the parent is the app
        // cache directory.
        cacheDir.mkdir()
    }

    FileOutputStream(file).use { outStream ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream)
        outStream.flush()
    }
    bitmap.recycle()

    return file
}

private fun File.isInside(dir: File): Boolean =
    canonicalPath.startsWith(dir.canonicalPath + File.separator)
