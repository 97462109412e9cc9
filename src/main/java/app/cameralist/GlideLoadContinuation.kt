/*
 * Adapts a Glide image request to a suspended coroutine: success resumes it with Unit, and failure
 * resumes it with the Glide error. It does this only while the continuation is still active.
 */
package app.cameralist

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.CancellableContinuation

internal class GlideLoadContinuation(private val continuation: CancellableContinuation<Unit>) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // Skipping inactive continuations avoids resuming one that was cancelled or has already
        // resumed, which would throw.
        if (continuation.isActive) {
            // A null Glide error is replaced so the coroutine still fails with an exception.
            continuation.resumeWith(Result.failure(e ?: Exception("onLoadFailed")))
        }
        // Returning true tells Glide this listener handled the result, so the target's own failure
        // callback is not called.
        return true
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(Unit))
        }
        return true
    }


}
