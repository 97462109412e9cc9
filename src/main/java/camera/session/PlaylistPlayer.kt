/*
 * Plays recorded sources in order with ExoPlayer and forwards its events to the session listener.
 * Each item is clipped so that playback begins at startPosition and overlapping recordings are not
 * replayed. sources must be assigned before prepareSources or getProtocol is called.
 */
package camera.session

import android.content.Context
import android.os.SystemClock
import android.view.TextureView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.math.max
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * Plays a list of recorded sources one after another.
 */
class PlaylistPlayer(context: Context) : PlaybackSession(), Player.Listener {
    private val playerLazy = lazy { ExoPlayer.Builder(context).build() }
    val player by playerLazy

    lateinit var sources: List<Source>
    var startPosition = 0L

    init {
        player.addListener(this)
    }

    override fun getDetail() = "unknown"

    /**
     * Uses the url of the item now playing, or an empty string when it has none.
     */
    override fun getProtocol() = sources[player.currentMediaItemIndex].url ?: ""

    override fun getUrl() = "unknown"

    // Playback state 3 is "ready".
    val isReady: Boolean
        get() = player.playbackState == 3 && player.playWhenReady

    /**
     * The first item is tagged with startPosition and clipped by startPosition minus its
     * timestamp. Each later item is tagged with its own timestamp and skips the part that overlaps
     * the previous source. E.g. a previous source at 1000 with duration 5000 ends at 6000, so a
     * source at 5500 starts 500 in and one at 7000 starts at 0.
     */
    fun prepareSources() {
        listener?.onPreparing(this)
        positionMillis = SystemClock.elapsedRealtime() // Measure prepare time.

        player.setMediaItems(sources.mapIndexed { index, source ->
            MediaItem.Builder().run {
                setUri(source.url)
                setTag(if (index == 0) startPosition else source.timestamp)

                setClipStartPositionMs(
                    if (index == 0)
                        max(0L, startPosition - source.timestamp)
                    else {
                        val prev = sources[index - 1]
                        max(0L, prev.timestamp + prev.duration - source.timestamp)
                    }
                )
                build()
            }
        })
        player.playWhenReady = true
        player.prepare()
    }

    // Player error.
    override fun onPlayerError(error: PlaybackException) {
        error.toString()
        listener?.onPlayFailed(this, -1)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    // Playing state changed.
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            // This is also reported on every resume, always measured from the positionMillis set
            // by prepareSources.
            listener?.onPlayStarted(
                this, "unknown", SystemClock.elapsedRealtime() - positionMillis
            )
        } else {
            listener?.onPaused(this)
        }
    }

    // Playback state changed.
    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            2 -> listener?.onPreparing(this) // buffering

            4 -> listener?.onPlayStalled(this, 0) // ended
        }
    }

    fun setTextureView(textureView: TextureView?) {
        player.setVideoTextureView(textureView)
    }

    /**
     * timestamp and duration share units with startPosition. A duration of 0 clips nothing from a
     * next item that starts later.
     */
    data class Source(
        val url: String?,
        val timestamp: Long,
        val duration: Long = 0L
    )
}
