/*
 * Base type for a player: subclasses supply the URL, protocol and a detail string, and a
 * SessionListener receives failure, stall, start, preparing and pause callbacks.
 */
package camera.session

import android.view.Surface
import android.view.TextureView

abstract class PlaybackSession {

    interface SessionListener {

        fun onPlayFailed(session: PlaybackSession, extra: Int)

        fun onPlayStalled(session: PlaybackSession, extra: Int)

        fun onPlayStarted(session: PlaybackSession, scheme: String, extra: Long)

        fun onPreparing(session: PlaybackSession)

        fun onPaused(session: PlaybackSession)
    }

    abstract fun getDetail(): String

    abstract fun getUrl(): String

    abstract fun getProtocol(): String

    @JvmField
    var listener: SessionListener? = null

    @JvmField
    var surface: Surface? = null

    @JvmField
    var textureView: TextureView? = null

    /**
     * Holds -1 until a position is assigned.
     */
    @JvmField
    var positionMillis: Long = -1L

    fun setListener(listener: SessionListener?) {
        this.listener = listener
    }
}
