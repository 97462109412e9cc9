/*
 * Queries the DATA column of a content Uri and returns its file-system path, or null when no
 * cursor or no row comes back; use closes the cursor.
 */
package app.media

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

fun getFileEntryPathApi29(context: Context, fileUri: Uri): String? {
    context.contentResolver.query(fileUri, arrayOf(MediaStore.Files.FileColumns.DATA), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
            return cursor.getString(columnIndex)
        }
    }
    return null
}
