/*
 * Downloads a URL on the IO dispatcher into a new temp file in the app's shared directory and
 * returns a FileProvider content URI for it. The local name comes from the URL's last path
 * segment, cut after its last underscore or else its last hyphen, then split at its first dot. An
 * empty URL, a missing segment, a missing dot or an IO failure all end in a RuntimeException with
 * the API error message.
 */
package app.melvavex

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.teltavio.lollipop.R
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

@Suppress("FunctionName")
suspend fun MelvaVexViewModel.downloadFile(context: Context, url: String): Uri = withContext(Dispatchers.IO) {
    if (TextUtils.isEmpty(url)) {
        throw RuntimeException(context.getString(R.string.user_message_api_error))
    }

    val u = URL(url)
    val uri = Uri.parse(url)
    var fileName = uri.lastPathSegment

    val file = if (fileName != null) {
        if (fileName.contains("_")) {
            // Example: img_2_photo.jpg becomes photo.jpg, because an underscore takes precedence
            // over a hyphen.
            fileName = fileName.substring(fileName.lastIndexOf("_") + 1)
        } else if (fileName.contains("-")) {
            fileName = fileName.substring(fileName.lastIndexOf("-") + 1)
        }
        // The split is at the first dot, so photo.tar.gz gives prefix photo and suffix .tar.gz.
        val dotIndex = fileName.indexOf(".", 0)
        if (dotIndex < 0) {
            throw RuntimeException(context.getString(R.string.user_message_api_error))
        }
        val prefix = StringBuilder("LOLLIPOP_FILE_").append(
            fileName.substring(
                0,
                dotIndex
            )
        ).toString()
        val suffix = fileName.substring(dotIndex) // Eg. .jpg

        // Share the content uri with external app
        val fileDirectory = File(context.filesDir.path + "/" + "shared" + "/")
        if (!fileDirectory.exists()) fileDirectory.mkdir()
        // createTempFile adds a unique middle part, so repeated downloads of one URL get separate
        // files.
        File.createTempFile(prefix, suffix, fileDirectory)
    } else {
        null
    }

    if (file == null) {
        throw RuntimeException(context.getString(R.string.user_message_api_error))
    }

    // Download the file from the source url
    val outputStream = FileOutputStream(file)
    try {
        FirebasePerfUrlConnection.openStream(u).use { input ->
            val buffer = ByteArray(1024)
            var length = 0
            var isEmpty = true
            outputStream.use { fileOut ->
                while (input.read(buffer, 0, 1024).also { length = it } >= 0) {
                    isEmpty = false
                    fileOut.write(buffer, 0, length)
                }
            }
            // Nothing could be read from the source
            if (isEmpty && length < 0) {
                // Throwing here lets the catch below delete the empty file.
                throw IOException()
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
        outputStream.close()
        // The partial file is removed after its stream is closed.
        file.delete()
        throw RuntimeException(context.getString(R.string.user_message_api_error))
    }
    // getUriForFile throws unless a provider with this authority maps the shared directory.
    FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
}
