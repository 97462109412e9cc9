/*
 * Drives live playback of one camera. connect() asks the source controller for stream URLs,
 * onSourceActive hands a URL to the player, and the player's callbacks move the numeric state
 * through 0 connecting, 1 preparing, 2 playing, 3 stalled and 4 failed. While playing, two timers
 * run: one counts watched seconds and ends RTMP viewing after thirty minutes, and the other sends
 * a stream-type heartbeat every two minutes. Each transition goes to the listener and is reported
 * as an event, and Firebase traces time preparation and watching. start() and stopSession()
 * bracket a session, while stop() also releases the sources and the player.
 */
package camera.session

import android.content.Context
import android.os.SystemClock
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import messaging.MessagingManager
import app.media.source.MediaSource
import app.media.source.RtspSource
import app.media.source.SourceController
import telemetry.PlaybackEventReporter
import java.util.Timer
import java.util.TimerTask

class CameraSession(
    private val context: Context,
    val camera: LollipopContent.BabyCamera,
    val listener: CameraSessionListener
) : SourceController.SourceListener, PlaybackSession.SessionListener {

    private val repository by lazy {
        (context.applicationContext as LollipopApplication).networkStore
    }

    val sourceManager = SourceController(context, camera, this)
    val player: IjkPlayer = IjkPlayer().apply {
        setListener(this@CameraSession)
    }
    /**
     * Ticks once per second while playing, and is cancelled on failure, on stall and by both stop
     * methods.
     */
    private var durationTimer: Timer? = null
    /**
     * Milliseconds watched since the last onPlayStarted, advanced by 1000 on each tick of
     * durationTimer and sent with error reports.
     */
    private var watchedMillis = 0L
    private var reportTimer: Timer? = null
    /**
     * Set by start(), so the time reported by stopSession includes connecting and preparing.
     */
    private var sessionStartMillis = 0L
    /**
     * Cleared by stopSession so that a URL posted by onSourceActive after stopping is not played.
     */
    private var active = true
    /**
     * When true, onSourceActive hands only URLs from RTSP sources to the player.
     */
    private var rtspFallback = false
    /**
     * Set in connect(), and onSourceActive reports the time elapsed since then as the connect
     * time.
     */
    private var connectStartMillis = 0L
    var state = 0
    private var prepareTrace: Trace? = null
    private var watchTrace: Trace? = null

    init {
        // Volume is 0 when the store marks this camera muted and 1 otherwise, and it is set on
        // both the wrapper field and the inner player, as in setMuted.
        val mute = if (repository.isCameraMuted(camera.mUid)) 0.0f else 1.0f
        player.volume = mute
        player.player.setVolume(mute, mute)
    }

    class StreamTypeReportTask(
        private val streamUrl: String?,
        private val session: CameraSession
    ) : TimerTask() {

        override fun run() {
            // Classified by prefix only, so a null string or any other prefix is reported as
            // unknown; onPlayStarted passes the scheme here, not the URL.
            val streamType = when {
                streamUrl?.startsWith("rtsp") == true -> "rtsp"
                streamUrl?.startsWith("rtmp") == true -> "rtmp"
                else -> "unknown"
            }
            // Runs on the Timer's background thread, not on the main thread.
            MessagingManager.getInstance(session.context).sendHeartbeat(session.camera.mUid, streamType)
        }
    }

    interface CameraSessionListener {

        fun onStatusChanged(uid: String, status: Int)

        fun onPlayEnded(uid: String)

        fun onPlaying(uid: String)

        fun onPreparingStarted(uid: String)

        fun onConnecting(uid: String)
    }

    override fun onPlayFailed(session: PlaybackSession, extra: Int) {
        state = 4
        durationTimer?.cancel()
        reportTimer?.cancel()
        // Unlike a stall, a failure also cancels the source controller.
        sourceManager.cancel()
        listener.onStatusChanged(camera.mUid, 2)
        // Extra 1, and any code other than 0, 2 or 3, falls through to play_fail.
        val reason = when (extra) {
            0 -> "unknown_error"
            2 -> "rtsp_available_but_play_fail"
            3 -> "source_available_but_play_fail"
            else -> "play_fail"
        }
        PlaybackEventReporter.getInstance(context)
            .reportSessionError(camera.mUid, session.getUrl(), session.getProtocol(), watchedMillis, reason, null)
        watchTrace?.stop()
        watchTrace = null
    }

    override fun onPlayStalled(session: PlaybackSession, extra: Int) {
        state = 3
        durationTimer?.cancel()
        reportTimer?.cancel()
        listener.onPlayEnded(camera.mUid)
        // Only extra 1 is reported, as a low frame rate with the player's detail; other stalls
        // just end play.
        if (extra == 1) {
            PlaybackEventReporter.getInstance(context).reportSessionError(
                camera.mUid,
                session.getUrl(),
                session.getProtocol(),
                watchedMillis,
                "fps_too_low",
                session.getDetail()
            )
        }
        watchTrace?.stop()
        watchTrace = null
    }

    override fun onPlayStarted(session: PlaybackSession, scheme: String, extra: Long) {
        state = 2
        durationTimer?.cancel()
        watchedMillis = 0L
        // Fixed rate with no initial delay, so the first tick runs at once and already counts 1000
        // ms; the limit of 1,800,000 ms is reached on tick 1800, about 1799 s after play starts.
        durationTimer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    watchedMillis += 1000L
                    val player = session as? IjkPlayer
                    // RTMP playback is ended after 30 minutes of watching
                    if (player != null &&
                        player.isPlaying() &&
                        player.getProtocol().startsWith("rtmp") &&
                        watchedMillis >= 1800000L
                    ) {
                        PlaybackEventReporter.getInstance(context).sendEvent(camera.mUid, "session_rtmp_overdue", null)
                        // The tick runs on the Timer thread, so stopSession is posted to the main
                        // thread, and cancel() stops only this task.
                        CoroutineScope(Dispatchers.Main).launch {
                            stopSession()
                        }
                        cancel()
                    }
                }
            }, 0L, 1000L)
        }
        reportTimer?.cancel()
        reportTimer = Timer().apply {
            // A heartbeat every 120,000 ms, with the first one sent at once.
            scheduleAtFixedRate(StreamTypeReportTask(scheme, this@CameraSession), 0L, 120000L)
        }
        listener.onPlaying(camera.mUid)
        PlaybackEventReporter.getInstance(context).reportSessionPlayerPrepared(camera.mUid, session.getUrl(), scheme, extra)
        // Ends the preparation trace started in onPreparing; the watch trace named by scheme then
        // runs until failure or stall.
        prepareTrace?.stop()
        prepareTrace = null
        val traceName = when {
            scheme.startsWith("rtsp") -> "timeWatchedRtsp"
            scheme.startsWith("rtmp") -> "timeWatchedRtmp"
            else -> "unknown"
        }
        val performTrace = FirebasePerformance.getInstance().newTrace(traceName).apply {
            putAttribute("Model", camera.mModel)
            start()
        }
        watchTrace = performTrace
    }

    override fun onPreparing(session: PlaybackSession) {
        state = 1
        val trace = FirebasePerformance.getInstance().newTrace("prepareLive")
        // Any protocol not starting with rtsp is labelled rtmp here.
        trace.putAttribute("Scheme", if (isRtsp()) "rtsp" else "rtmp")
        trace.putAttribute("Model", camera.mModel)
        trace.start()
        prepareTrace = trace
        listener.onPreparingStarted(camera.mUid)
    }

    override fun onSourceActive(source: MediaSource) {
        // With fallback on, only RtspSource URLs reach the player, but the availability report
        // below is sent for every source either way.
        if (!rtspFallback || source is RtspSource) {
            source.sourceUrl?.let { path ->
                CoroutineScope(Dispatchers.Main).launch {
                    // active is checked when the main-thread job runs, so a stopSession between
                    // posting and running keeps the player idle.
                    if (active) {
                        player.url = path
                        player.startPreparing()
                    }
                }
            }
        }
        // Example: connect() at 5,000 ms elapsed and the source ready at 7,300 ms gives 2,300 ms.
        val connectTimeMillis = SystemClock.elapsedRealtime() - connectStartMillis
        PlaybackEventReporter.getInstance(context)
            .reportSessionSourceAvailable(camera.mUid, source.sourceUrl, source.getScheme(), connectTimeMillis)
    }

    override fun onSourcesExhausted() {
        // No source became available; the report uses whatever URL and protocol the player last
        // held.
        sourceManager.cancel()
        listener.onStatusChanged(camera.mUid, 0)
        PlaybackEventReporter.getInstance(context).reportSessionError(
            camera.mUid,
            player.url,
            player.getProtocol(),
            watchedMillis,
            "no_available_source",
            null
        )
    }

    override fun onPaused(session: PlaybackSession) {
        throw IllegalStateException("Wrong state: Paused")
    }

    /**
     * Full teardown: besides the timers and playback, it drops the pending controller message 0,
     * releases each source and releases the player. It sends no stop report and leaves active
     * unchanged.
     */
    fun stop() {
        durationTimer?.cancel()
        reportTimer?.cancel()
        sourceManager.handler.removeMessages(0)
        sourceManager.sources.forEach { it.release() }
        watchedMillis = 0L
        player.stopPlayback()
        val activeSource = player
        activeSource.releasePlayer()
    }

    fun isRtsp(): Boolean = player.getProtocol().startsWith("rtsp")

    fun setMuted(mute: Boolean) {
        val baseVolume = if (mute) 0.0f else 1.0f
        player.volume = baseVolume
        player.player.setVolume(baseVolume, baseVolume)
    }

    fun connect() {
        // Returns early while the controller is already requesting or the player is playing, so
        // repeated calls do not restart the sources.
        if (sourceManager.isRequesting) {
            return
        }
        if (player.isPlaying() == true) {
            return
        }
        state = 0
        connectStartMillis = SystemClock.elapsedRealtime()
        listener.onConnecting(camera.mUid)
        // Posts message 0 to the controller's handler after 25 s; stop() removes it.
        sourceManager.handler.sendEmptyMessageDelayed(0, 25000L)
        // Clears the previous active source before every source is started again.
        sourceManager.activeSource = null
        sourceManager.sources.forEach { it.start() }
    }

    fun setRtspFallback(fallback: Boolean) {
        rtspFallback = fallback
        // Enabling stops playback and restarts only RTSP sources unless RTSP is already playing;
        // disabling just clears the flag.
        if (fallback && ((player.isPlaying() != true) || (!player.getProtocol().startsWith("rtsp")))) {
            player.stopPlayback()
            sourceManager.activeSource = null
            sourceManager.sources.forEach {
                if (it is RtspSource) {
                    it.start()
                }
            }
        }
    }

    fun start() {
        active = true
        sessionStartMillis = SystemClock.elapsedRealtime()
        connect()
        PlaybackEventReporter.getInstance(context).sendEvent(camera.mUid, "session_start", null)
    }

    /**
     * Ends a session without releasing the player, unlike stop(), and sends the stop report only
     * while the player is playing.
     */
    fun stopSession() {
        if (player.isPlaying() == true) {
            // Example: start() at 10,000 ms and a stop at 70,000 ms reports 60,000 ms.
            val playedMillis = SystemClock.elapsedRealtime() - sessionStartMillis
            PlaybackEventReporter.getInstance(context).reportSessionStop(camera.mUid, playedMillis)
        }
        durationTimer?.cancel()
        reportTimer?.cancel()
        active = false
        sourceManager.cancel()
        player.stopPlayback()
    }
}
