/*
 * Bridges an UploadStateListener callback into a suspended coroutine. onFailed resumes with the
 * exception when one is given, and otherwise with the result string. onStarted does nothing.
 */
package app.melvavex

import app.api.UploadStateListener
import java.io.File
import kotlin.coroutines.Continuation

/** Resumes [continuation] with the result, deleting [file] once it succeeded. */
class FileDownloadContinuation(
    val continuation: Continuation<String>,
    val file: File,
) : UploadStateListener {

    override fun onFailed(name: String, result: String, e: Exception?) {
        if (e != null) {
            continuation.resumeWith(Result.failure(e))
            return
        }
        file.delete()
        continuation.resumeWith(Result.success(result))
    }

    override fun onStarted() {
    }
}
