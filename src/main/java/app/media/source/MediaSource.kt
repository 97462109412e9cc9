/*
 * Base state for one way of reaching a camera stream: subclasses set requesting, connected, times
 * and sourceUrl around start and stop, and report the outcome through SourceCallback.
 */
package app.media.source

import android.net.Uri
import com.teltavio.lollipop.provider.LollipopContent

abstract class MediaSource constructor(protected val callback: SourceCallback) {
    var sourceUrl: String? = null
    /**
     * Both subclasses reset this to null in start, then set true or false once a result arrives.
     */
    var connected: Boolean? = null
    var requesting = false
    var requestTime = 0L
    var resultTime = 0L

    interface SourceCallback {
        fun onSourceReady(source: MediaSource)
        fun onSourceFailed(source: MediaSource)
    }

    abstract fun start()
    abstract fun stop()
    abstract fun release()

    open fun setCamera(camera: LollipopContent.BabyCamera) {
        //empty call
    }

    fun getScheme(): String? {
        return Uri.parse(sourceUrl).scheme
    }
}
