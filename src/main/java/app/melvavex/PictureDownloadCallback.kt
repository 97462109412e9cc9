/*
 * Bridges an upload-state listener to a suspended coroutine. onFailed resumes with the exception
 * when one is given, otherwise it deletes the file and resumes with the path. onStarted does
 * nothing.
 */
package app.melvavex

import app.api.UploadStateListener
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class PictureDownloadCallback(
    private val continuation: Continuation<String>,
    private val file: File,
) : UploadStateListener {
    override fun onStarted() {
    }

    override fun onFailed(path: String, url: String, e: Exception?) {
        if (e != null) {
            continuation.resumeWithException(e)
        } else {
            file.delete()
            continuation.resume(path)
        }
    }
}
