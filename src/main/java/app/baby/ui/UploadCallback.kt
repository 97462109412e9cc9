/*
 * Turns UploadStateListener events into a coroutine resume: onFailed resumes with the exception
 * when one is given, otherwise it deletes the local file and resumes with the file name and URL.
 */
package app.baby.ui

import app.api.UploadStateListener
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UploadCallback(
    val continuation: Continuation<MideNixFragment.UploadImageResult?>,
    val file: File
) : UploadStateListener {

    override fun onStarted() {
        // no-op
    }

    override fun onFailed(file: String?, url: String?, exception: Exception?) {
        if (exception != null) {
            continuation.resumeWithException(exception)
        } else {
            // the local file is no longer needed once the upload is done
            this.file.delete()
            // A null name or URL becomes an empty string; the continuation must be resumed only
            // once.
            continuation.resume(
                MideNixFragment.UploadImageResult(
                    file ?: "",
                    url ?: ""
                )
            )
        }
    }
}
