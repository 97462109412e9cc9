/*
 * Runs the RTSP and managed sources side by side for one camera and turns their callbacks into one
 * listener outcome. The first source to become ready is made active, and an RTSP result replaces
 * an earlier one. Exhaustion is reported once no other source is still requesting. Each outcome,
 * and also cancel, removes pending handler messages with what 0, which would otherwise report
 * exhaustion on the main thread.
 */
package app.media.source

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.teltavio.lollipop.provider.LollipopContent

class SourceController(context: Context,
                                camera: LollipopContent.BabyCamera,
                                private val listener: SourceListener)
    : MediaSource.SourceCallback {
    private val cameraUid: String = camera.mUid
    val sources: ArrayList<MediaSource> = ArrayList(2)
    var activeSource: MediaSource? = null

    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> listener.onSourcesExhausted()
            }
        }
    }

    override fun onSourceReady(source: MediaSource) {
        //cancel timeout
        handler.removeMessages(0)
        // Once a source is active, a later ready from the managed source is ignored, while an RTSP
        // ready always takes over.
        if (activeSource == null || source is RtspSource) {
            activeSource = source
            listener.onSourceActive(activeSource!!)
        }
    }

    override fun onSourceFailed(source: MediaSource) {
        // A failure is passed on only once no other source is still requesting. Until then the others
        // may still succeed.
        if (sources.none { it !== source && it.requesting }) {
            //cancel timeout
            handler.removeMessages(0)
            listener.onSourcesExhausted()
        }
    }

    interface SourceListener {
        fun onSourceActive(source: MediaSource)
        fun onSourcesExhausted()
    }

    fun cancel() {
        activeSource = null
        //cancel timeout
        handler.removeMessages(0)
        for (s in sources) {
            s.stop()
        }
    }

    val isRequesting: Boolean
        get() {
            for (s in sources) {
                if (s.requesting) {
                    return true
                }
            }
            return false
        }

    init {
        sources.add(RtspSource(context, this))
        sources.add(ManagedSource(context, this))
        // This runs after both sources are added, so each one receives the camera.
        updateCamera(camera)
    }

    fun updateCamera(camera: LollipopContent.BabyCamera) {
        for (s in sources) {
            s.setCamera(camera)
        }
    }
}
