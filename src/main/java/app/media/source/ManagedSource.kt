/*
 * Adapts the shared CameraStreamManager to the MediaSource contract. The constructor registers
 * this source as a stream update listener, and start asks the manager to ensure a stream for the
 * camera's uid. onStreamUpdated later reads the manager's status for that uid to mark the source
 * ready or failed. The callback fires only while a request is open, so late updates change state
 * but report nothing. release unregisters this source and clears the manager's status and url
 * maps.
 */
package app.media.source

import android.content.Context
import app.repository.CameraStreamManager
import com.teltavio.lollipop.provider.LollipopContent

internal class ManagedSource constructor(context: Context, callback: MediaSource.SourceCallback)
    : MediaSource(callback), CameraStreamManager.StreamUpdateListener {
    private val manager = CameraStreamManager.getInstance(context)
    private var camera: LollipopContent.BabyCamera? = null

    override fun onStreamUpdated(id: String) {
        val camera = camera
        // Updates for any other uid, and any update before a camera is set, are ignored.
        if (id != camera?.mUid) return

        manager.statusById[id]?.also {
            // 1: stream ready, 2: stream failed, anything else: still pending
            when (it.code) {
                1 -> {
                    // State and resultTime update even when no request is open; only the callback
                    // is gated by requesting.
                    connected = true
                    resultTime = System.currentTimeMillis()
                    sourceUrl = it.body as String
                    if (requesting) {
                        callback.onSourceReady(this)
                    }
                    requesting = false
                }
                2 -> {
                    connected = false
                    resultTime = System.currentTimeMillis()
                    if (requesting) {
                        callback.onSourceFailed(this)
                    }
                    requesting = false
                }
            }
        }
        // Only a ready or failed update for this camera ends the request; a still-pending code leaves it open.
    }

    override fun start() {
        requesting = true
        connected = null
        requestTime = System.currentTimeMillis()

        camera?.also {
            manager.ensureStream(it.mUid)
        } ?: throw IllegalStateException("Set Camera before request")
    }

    override fun stop() {
        requesting = false
    }

    override fun release() {
        requesting = false
        manager.statusById.clear()
        manager.urlById.clear()
        manager.streamUpdateListeners.remove(this)
    }

    override fun setCamera(camera: LollipopContent.BabyCamera) {
        // The camera is replaced only when the stored one has no signaling host or a different
        // one, so a camera with the same host keeps the earlier object.
        if (this.camera?.mSignalingHost == null || this.camera?.mSignalingHost != camera.mSignalingHost) {
            this.camera = camera
        }
    }

    init {
        manager.streamUpdateListeners.add(this)
    }
}
