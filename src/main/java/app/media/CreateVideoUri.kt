/*
 * Inserts a new video entry into MediaStore and returns its content Uri for the caller to write
 * into, or null if the resolver rejects the insert. On Android 10 and later it targets the primary
 * external volume. Older versions use the legacy external collection.
 */
package app.media

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

fun createVideoUri(context: Context, fileName: String, dateTaken: Long): Uri? {
    val videoCollection: Uri
    val contentValues = ContentValues()
    val resolver = context.applicationContext.contentResolver

    videoCollection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    // Name, MIME type, date taken and the Movies/Lollipop relative path are set only here, so on
    // older versions insert receives empty ContentValues.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        contentValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken)
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, "${Environment.DIRECTORY_MOVIES}/Lollipop")
    }

    return resolver.insert(videoCollection, contentValues)
}
