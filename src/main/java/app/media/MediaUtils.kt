/*
 * Saves images and videos fetched from an HTTP link into shared storage, and builds their file
 * names. Below Android 10 the bytes go to a .jpg or .mp4 file in StorageDirs.getLollipopDir().
 * From Android 10 a MediaStore entry is inserted first and the bytes are written to that content
 * Uri. Downloads run on Dispatchers.IO, and an optional callback runs afterwards on
 * Dispatchers.Main.
 */
package app.media

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.camera.dialog.AppUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MediaUtils {

    /**
     * Runs the insert on Dispatchers.IO and yields null if the resolver returns no Uri. Metadata
     * is set only on Android 10 and later.
     */
    suspend fun createImageUri(context: Context, fileName: String, dateTaken: Long): Uri? = withContext(Dispatchers.IO) {
        val imageCollection: Uri
        val contentValues = ContentValues()
        val resolver = context.applicationContext.contentResolver

        imageCollection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken)
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/Lollipop")
        }

        resolver.insert(imageCollection, contentValues)
    }

    /**
     * For example, prefix "SNAP" with an empty name gives "LOL_SNAP__" followed by the formatted
     * timestamp; the two underscores appear because the name part is empty. A null prefix appears
     * as the text null.
     */
    fun buildFileName(prefix: String?, name: String, timestamp: Long): String {
        // Strips symbols, whitespace and characters that are not allowed in file names.
        val nameNoSymbol = name.replace("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]".toRegex(), "")
        val text = nameNoSymbol.filterNot { it.isWhitespace() }
        // Removes control characters, DEL and " * / : < \ | > ? from what remains.
        val nameNoSpace = text.replace(Regex("[\\x00-\\x1F\"*/:<\\\\|\\x7F>?]"), "")
        // The timestamp is read as milliseconds since the epoch and formatted with the default
        // locale.
        return "LOL_${prefix}_$nameNoSpace" + "_" + SimpleDateFormat("yyyMMdd_HHmmss_SSS", Locale.getDefault()).format(timestamp)
            .toString()
    }

    suspend fun saveImageFromHttpLink(context: Context, link: String, fileName: String, dateTaken: Long, callback: (() -> Unit)? = null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val target = File(StorageDirs.getLollipopDir(), AppUtils.concat(fileName, ".jpg"))
            withContext(Dispatchers.IO) {
                SaveFileCoroutine(target, context, link).invoke()
            }
        } else {
            // A null MediaStore Uri aborts the save with IllegalArgumentException before any
            // download starts.
            val uri = createImageUri(context, fileName, dateTaken) ?: throw IllegalArgumentException("uri is null.")
            withContext(Dispatchers.IO) {
                SaveFileApi29Coroutine(context, uri, link).invoke()
            }
        }
        // This runs after either branch, so the callback fires only once the save has returned
        // without throwing.
        withContext(Dispatchers.Main) {
            if (callback != null) {
                callback()
            }
        }
    }

    suspend fun saveVideoFromHttpLink(context: Context, link: String, fileName: String, dateTaken: Long, callback: ((Uri) -> Unit)? = null): Uri {
        val targetUri: Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val target = File(StorageDirs.getLollipopDir(), AppUtils.concat(fileName, ".mp4"))
            targetUri = Uri.fromFile(target)
            withContext(Dispatchers.IO) {
                SaveFileCoroutine(target, context, link).invoke()
            }
        } else {

            // The insert runs on IO, and a null result throws instead of returning a null Uri.
            targetUri = withContext(Dispatchers.IO) {
                createVideoUri(context, fileName, dateTaken)
            } ?: throw IllegalArgumentException("uri is null.")

            withContext(Dispatchers.IO) {
                SaveFileApi29Coroutine(context, targetUri, link).invoke()
            }
        }
        // The same Uri that is returned is passed to the callback on the main thread.
        if (callback != null) {
            withContext(Dispatchers.Main) {
                callback(targetUri)
            }
        }
        return targetUri
    }
}
