package camera.session

import android.content.Context
import android.os.SystemClock
import android.view.TextureView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.math.max
import u8.c1_2
import u8.i0_2
import u8.m_2
import u8.u0_2

/**
 * Plays a list of recorded sources one after another.
 */
class PlaylistPlayer(context: Context) : PlaybackSession(), u0_2.d_2 {
    /**
     * Read in init, so the player is always created with this object.
     */
    private val playerLazy = lazy { c1_2.a_2(context).a() }
    val player by playerLazy

    lateinit var sources: List<Source>
    var startPosition = 0L

    init {
        player.A(this)
    }

    override fun getDetail() = "unknown"

    /**
     * Throws if sources was never assigned.
     */
    override fun getProtocol() = sources[player.q()].url

    override fun getUrl() = "unknown"

    // Playback state 3 is "ready".
    val isReady: Boolean
        get() = player.playbackState == 3 && player.f()

    fun prepareSources() {
        listener?.onPreparing(this)
        // Start time of this prepare; n1 reports playback start as time elapsed since here.
        positionMillis = SystemClock.elapsedRealtime() // Measure prepare time.

        player.X(sources.mapIndexed { index, source ->
            i0_2.c_2().run {
                e(source.url)
                v = if (index == 0) startPosition else source.timestamp

                // How far this source overlaps what plays before it, never below 0. The first
                // source uses startPosition past its own timestamp. Later ones use the previous
                // source's end past this timestamp: previous at 1000 lasting 500, this at 1200
                // gives 300.
                c(
                    if (index == 0)
                        max(0L, startPosition - source.timestamp)
                    else {
                        val prev = sources[index - 1]
                        max(0L, prev.timestamp + prev.duration - source.timestamp)
                    }
                )
                a()
            }
        })
        player.s(true)
        player.prepare()
    }

    // Player error.
    override fun U(error: m_2) {
        error.toString()
        listener?.onPlayFailed(this, -1)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    // Playing state changed.
    override fun n1(isPlaying: Boolean) {
        if (isPlaying) {
            listener?.onPlayStarted(
                this, "unknown", SystemClock.elapsedRealtime() - positionMillis
            )
        } else {
            listener?.onPaused(this)
        }
    }

    // Playback state changed.
    override fun W(state: Int) {
        when (state) {
            2 -> listener?.onPreparing(this) // buffering

            4 -> listener?.onPlayStalled(this, 0) // ended
        }
    }

    fun setTextureView(textureView: TextureView?) {
        player.I(textureView)
    }

    data class Source(
        val url: String?,
        val timestamp: Long,
        val duration: Long = 0L
    )
}
