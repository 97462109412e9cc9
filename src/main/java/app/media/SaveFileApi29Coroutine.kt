package app.media

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * A class that asynchronously saves a file from a given URL to a specified file.
 *
 * @param context The context used to open the destination and to perform a media scan on the new file.
 * @param destinationUri The Uri of the file where the content will be saved.
 * @param url The URL of the content to download and save.
 */
class SaveFileApi29Coroutine(
    private val context: Context,
    private val destinationUri: Uri,
    private val url: String
) {

    suspend fun invoke() {
        // A null stream from the resolver becomes IllegalArgumentException before anything is
        // fetched.
        val outputStream =
            context.applicationContext.contentResolver.openOutputStream(destinationUri)
                ?: throw IllegalArgumentException("OutputStream is null.")
        outputStream.use { fileOutputStream ->
            val fileName = withContext(Dispatchers.IO) {
                // Runs before any bytes are written. A null result skips the scan below.
                getFileEntryPathApi29(context, destinationUri)
            }
            withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .url(url)
                    .build()
                // A new client is built on every invoke call, so nothing is shared between
                // downloads.
                val client = OkHttpClient.Builder().build()
                val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("Unexpected HTTP status ${response.code}")
                }
                // With no body, nothing is copied and the destination is left as opened.
                response.body?.use { responseBody ->
                    responseBody.byteStream().copyTo(fileOutputStream)
                }
                // Only scan when a path for the destination could be resolved
                if (fileName != null) {
                    MediaScannerConnection.scanFile(
                        context, arrayOf(fileName), null, LogScanListener.instance
                    )
                }
            }
        }
    }
}
