/*
 * Bridges a Glide bitmap load to a suspended coroutine: a loaded bitmap resumes the continuation
 * with that bitmap, and a failed load resumes it with null.
 */
package push

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class BitmapContinuationTarget(val continuation: Continuation<Bitmap?>) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        continuation.resume(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        continuation.resume(null)
    }

    /**
     * No held resource to clear here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
