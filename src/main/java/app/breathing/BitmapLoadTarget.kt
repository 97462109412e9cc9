/*
 * Resumes a waiting coroutine when a Glide bitmap load ends. It passes the bitmap on success or
 * null on failure, so a caller can await a Glide load inline.
 */
package app.breathing

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class BitmapLoadTarget(val continuation: Continuation<Bitmap?>) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        continuation.resume(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        continuation.resume(null)
    }

    /**
     * Nothing resumes here, so only a ready or a failed load lets the waiting coroutine go on.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        // Nothing to release
    }
}
