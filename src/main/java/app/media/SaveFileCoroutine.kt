package app.media

import android.content.Context
import android.media.MediaScannerConnection
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * A class that asynchronously saves a file from a given URL to a specified file.
 *
 * @param createdFile The file where the content will be saved.
 * @param context The context used to perform a media scan on the new file.
 * @param url The URL of the content to download and save.
 */
class SaveFileCoroutine(
    private val createdFile: File,
    private val context: Context,
    private val url: String
) {

    /**
     * Performs the file download and save operation.
     * Downloads the content from the URL and writes it to the file, then
     * initiates a media scan of the new file.
     */
    suspend fun invoke() {
        // Opening the stream creates or truncates the file before the download starts. The stream
        // closes only after the scan request below.
        FileOutputStream(createdFile).use { outputStream ->
            val createdFilePath = createdFile.path
            withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .url(url)
                    .build()
                val client = OkHttpClient.Builder().build()
                // execute blocks until the server answers, which is why the request runs inside
                // the IO context.
                val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("Download failed with HTTP status ${response.code}")
                }
                // With no body, nothing is written and the empty file is still scanned.
                response.body?.use { responseBody ->
                    responseBody.byteStream().copyTo(outputStream)
                }
                MediaScannerConnection.scanFile(
                    context, arrayOf(createdFilePath), null, LogScanListener.instance
                )
            }
        }
    }
}
