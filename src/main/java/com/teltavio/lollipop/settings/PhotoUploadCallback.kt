/*
 * Bridges the file uploader back into the suspended photo-upload step. A failure resumes it with
 * the exception. A success stores the returned URL on the fragment's baby and clears
 * `photoUpdated` before resuming with true.
 */
package com.teltavio.lollipop.settings

import android.util.Log
import com.teltavio.lollipop.apis.FileUploadListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class PhotoUploadCallback(
    private val continuation: Continuation<Boolean?>,
    private val fragment: BabyInfoFragment
) : FileUploadListener {

    override fun onProgress(progress: Int) {
    }

    /**
     * Runs once per upload. The coroutine must be resumed exactly once, so the error branch
     * returns early.
     */
    override fun onSaveCompleted(key: String?, url: String?, e: Exception?) {
        if (e != null) {
            continuation.resumeWithException(e)
            return
        }
        Log.d("BabyInfoFragment", "uploadBabyPhoto onSaveCompleted url: $url")
        fragment.baby.photoUrl = url
        fragment.photoUpdated = false
        continuation.resume(true)
    }
}
