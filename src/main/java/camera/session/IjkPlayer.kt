/*
 * Wraps an IjkMediaPlayer as a PlaybackSession that renders into a TextureView and reports
 * preparing, start, stall and failure events to the session listener. startPreparing resets and
 * configures the player for url and prepares it asynchronously. onPrepared then attaches the
 * surface, reports how long the prepare took and starts a health timer. Player errors go through
 * the main-looper handler, which retries preparing before giving up, while the timer restarts or
 * fails the stream when decoding slows or buffers grow too large. url must be set before
 * startPreparing, and releasePlayer ends all of this because it cancels pending retries and
 * releases the player.
 */
package camera.session

import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Surface
import android.view.TextureView
import java.util.Timer
import java.util.TimerTask
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_CODEC
import tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_FORMAT
import tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_PLAYER

typealias PlayerListener = tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener
typealias ErrorListener = tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener
typealias CompletionListener = IMediaPlayer.OnCompletionListener

class IjkPlayer :
    PlaybackSession(),
    TextureView.SurfaceTextureListener,
    CompletionListener,
    ErrorListener,
    PlayerListener {
    val player = IjkMediaPlayer().also {
        it.setOnPreparedListener(this)
        it.setOnCompletionListener(this)
        it.setOnErrorListener(this)
    }
    var timer: Timer? = null
    /**
     * The JVM accessors are renamed so this property does not clash with the overridden getUrl()
     * method.
     */
    @get:JvmName("getStreamUrl") @set:JvmName("setStreamUrl")
    var url: String? = null

    /**
     * Holds up to five "fps|audioCache|videoCache" samples from unhealthy timer ticks. getDetail
     * returns them, and both a healthy tick and onPrepared clear them.
     */
    private val errorList = ArrayList<String>()
    /**
     * Counts player errors handled by handler. It is reset after the third error is reported or on
     * a healthy tick.
     */
    private var errorCount = 0
    /**
     * Counts unhealthy ticks of an rtsp stream that occur once errorList is full. Restarting does
     * not reset it, only a healthy tick does.
     */
    private var rtspErrorCount = 0
    var volume: Float = 1f

    override fun getDetail(): String = errorList.toString()

    override fun getProtocol(): String = url ?: ""

    /**
     * Returns only the scheme, e.g. "rtsp" for an rtsp url, or "unknown" when url is null or has
     * no scheme.
     */
    override fun getUrl(): String {
        val uri = url?.let { Uri.parse(it) }
        return uri?.scheme ?: "unknown"
    }

    /**
     * The end of the stream stops the health timer and is reported as failure code 3, not as
     * completion.
     */
    override fun onCompletion(mp: IMediaPlayer?) {
        timer?.cancel()
        listener?.onPlayFailed(this, 3)
    }

    /**
     * Returning true marks the error as handled. The retry message fires after 3000 ms, and
     * several errors within that window count once because handleMessage removes the other pending
     * messages.
     */
    override fun onError(mp: tv.danmaku.ijk.media.player.IMediaPlayer?, what: Int, extra: Int) = true.also {
        timer?.cancel()
        handler.sendEmptyMessageDelayed(0, 3000)
    }

    /**
     * The prepare duration is measured from the positionMillis set by startPreparing. Timer tasks
     * run on the Timer's own thread, so each check is posted to the main looper; checks start
     * after 3000 ms and repeat every 1000 ms.
     */
    override fun onPrepared(player: IMediaPlayer?) {
        player?.setSurface(surface)
        listener?.onPlayStarted(this, getUrl(), SystemClock.elapsedRealtime() - positionMillis)
        errorList.clear()

        timer = Timer().also { timer ->
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() { handler.post {
                    val p = this@IjkPlayer.player
                    when {
                        // A tick is unhealthy when decoding drops below 5 fps or either cache
                        // exceeds getBufferTimeout, which is 4000 for rtsp urls and 8000
                        // otherwise.
                        p.videoDecodeFramesPerSecond < 5 || p.audioCachedDuration > getBufferTimeout(
                            this@IjkPlayer
                        ) || p.videoCachedDuration > getBufferTimeout(this@IjkPlayer) -> {
                            // The first five unhealthy ticks only record a sample, e.g. 3.2 fps
                            // with caches 500 and 9000 is stored as "3|500|9000".
                            if (errorList.size < 5) {
                                val value =
                                    String.format(
                                        "%.0f|%d|%d", p.videoDecodeFramesPerSecond,
                                        p.audioCachedDuration, p.videoCachedDuration
                                    )
                                errorList.add(value)
                                errorList.size
                            } else {
                                // Once the list is full, a non-rtsp stream restarts on every
                                // unhealthy tick. An rtsp stream restarts on the first two such
                                // ticks and fails with code 2 on the third, and each restart needs
                                // five new samples first because onPrepared clears the list.
                                if (url!!.startsWith("rtsp") && ++rtspErrorCount >= 3) {
                                    this@IjkPlayer.timer?.cancel()
                                    listener?.onPlayFailed(this@IjkPlayer, 2)
                                } else {
                                    errorList.size
                                    listener?.onPlayStalled(this@IjkPlayer, 1)
                                    // startPreparing cancels this timer, and the next onPrepared
                                    // starts a fresh one.
                                    startPreparing()
                                }
                            }
                        }

                        else -> {
                            // A healthy tick clears all error state, so only an unbroken run of
                            // bad ticks leads to a restart or failure.
                            errorCount = 0
                            rtspErrorCount = 0
                            errorList.clear()
                        }
                    }
                } }
            }, 3000, 1000)
        }
    }

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Message 0 is the retry scheduled by onError. The first and second errors restart
            // preparing, while the third resets the count and reports failure code 0.
            if (msg.what == 0) {
                removeMessages(msg.what)
                if (++errorCount < 3) {
                    startPreparing()
                } else {
                    errorCount = 0
                    listener?.onPlayFailed(this@IjkPlayer, 0)
                }
            }
        }
    }

    /**
     * Requires a non-null url. reset() drops the previous data source so a new one can be set, and
     * volume is set again on every prepare.
     */
    fun startPreparing() {
        listener?.onPreparing(this)
        timer?.cancel()

        val player = player.apply {
            reset()
            setLogEnabled(false)
        }
        val url = url!!

        // The probe size option applies only to rtsp urls, matched case-insensitively here.
        if (url.startsWith("rtsp", true)) {
            player.setOption(OPT_CATEGORY_FORMAT, "probesize", 4096)
        }
        player.setOption(OPT_CATEGORY_PLAYER, "no-time-adjust", 1)
        player.setOption(OPT_CATEGORY_PLAYER, "overlay-format", 909203026L) // fourcc "RV16"
        player.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 1)
        player.setOption(OPT_CATEGORY_PLAYER, "packet-buffering", 0)
        player.setOption(OPT_CATEGORY_PLAYER, "framedrop", 60)
        player.setOption(OPT_CATEGORY_PLAYER, "sync-av-star", 1)
        player.setOption(OPT_CATEGORY_PLAYER, "infbuf", 1)
        player.setOption(OPT_CATEGORY_PLAYER, "video-pictq-size", 3)
        player.setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", 48)
        player.setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0)
        player.setOption(OPT_CATEGORY_FORMAT, "analyzeduration", "1000000")
        player.setOption(OPT_CATEGORY_FORMAT, "err_detect", "explode")
        player.setDataSource(url)
        player.setVolume(volume, volume)
        player.prepareAsync()

        positionMillis = SystemClock.elapsedRealtime()
    }

    /**
     * Pending retries and the timer are stopped before release, so neither can call startPreparing
     * on a released player.
     */
    fun releasePlayer() {
        textureView?.surfaceTextureListener = null
        handler.removeCallbacksAndMessages(null)
        timer?.cancel()
        player.release()
        surface?.release()
        surface = null
    }

    /**
     * Releases the previous Surface before wrapping the new texture, and a null texture leaves the
     * player with no surface.
     */
    fun setSurfaceTexture(surfaceTexture: SurfaceTexture?) {
        surfaceTexture.toString()
        surface?.release()
        surface = surfaceTexture?.let { Surface(it) }

        player.setSurface(surface)
    }

    /**
     * Does nothing for the same view. Otherwise it detaches from the old view and its surface and
     * listens to the new one, attaching an already available texture at once because no
     * availability callback will come for it.
     */
    fun setTextureView(tv: TextureView?) {
        if (tv != textureView) {
            textureView?.surfaceTextureListener = null
            player.setSurface(null as? Surface?)
            surface?.release()
            surface = null

            tv?.surfaceTextureListener = this
            if (tv?.isAvailable == true) {
                setSurfaceTexture(tv.surfaceTexture)
            }

            textureView = tv
        }
    }

    /**
     * Exceptions from stop are ignored, and in that case no stall is reported.
     */
    fun stopPlayback() {
        try {
            timer?.cancel()
            player.stop()
            listener?.onPlayStalled(this, 0)
        } catch (e: Exception) {
        }
    }

    fun isPlaying() = player.isPlaying

    // TextureView.SurfaceTextureListener
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        setSurfaceTexture(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself, so only the wrapping
     * Surface is released here.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        player.setSurface(null as? Surface?)
        this.surface?.release()
        this.surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

    companion object {
        fun getBufferTimeout(player: IjkPlayer) =
            if (player.url?.startsWith("rtsp") == true) 4L * 1000 else 8L * 1000
    }
}
