package upload

import android.content.Context
import app.api.FileUploader
import app.api.UploadStateListener
import java.io.File

/**
 * Uploads a picked picture through the server-signed image upload of FileUploader.
 */
object ImageUploader {
    /**
     * [onUploaded] gets the stored file name and the picture's url; both are empty when the upload
     * failed.
     */
    fun upload(context: Context, file: File, fileName: String, onUploaded: (String, String) -> Unit) {
        FileUploader.uploadFile(context, file, fileName, object : UploadStateListener {
            override fun onStarted() {}

            override fun onFailed(fileName: String?, roleId: String?, e: Exception?) {
                if (e == null) onUploaded(fileName.orEmpty(), roleId.orEmpty()) else onUploaded("", "")
            }
        })
    }
}
