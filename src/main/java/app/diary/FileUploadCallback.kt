/*
 * Bridges an upload listener to a suspended coroutine. onFailed with an error resumes it with that
 * exception, while onFailed with no error deletes tempFile and resumes with url.
 */
package app.diary

import app.api.UploadStateListener
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FileUploadCallback(
  private val continuation: Continuation<String?>,
  private val tempFile: File
) : UploadStateListener {
  override fun onStarted() {}

  override fun onFailed(
    key: String?,
    url: String?,
    error: Exception?
  ) {
    if (error != null) {
      continuation.resumeWithException(error)
    } else {
      tempFile.delete()
      continuation.resume(url)
    }
  }
}
