/*
 * Shows a guest the live view of one camera, identified by the ID in its launch intent, and
 * reports how each viewing session goes. A CursorLoader reads that camera's row to fill the title
 * and snapshot. Between onStart and onStop the activity is registered with CameraStreamManager and
 * CameraStatusHub, and a main-looper handler refreshes the camera status every 30 seconds. While
 * the player is idle, a stream update with status code 1 is handed to SeltaVioTaskRunnable. The
 * player's callbacks start, and on stall or failure cancel, an elapsed-time timer, a heartbeat
 * timer and a performance trace.
 */
package com.teltavio.lollipop.seltavio

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.api.ApiResponse
import app.dispatch.MixedTaskRunnable
import app.seltavio.listeners.SeltaVioTaskRunnable
import app.seltavio.listeners.SeltaVioUiRunnable
import app.seltavio.listeners.SeltaVioViewModel
import app.seltavio.listeners.SeltaVioViewModelFactory
import app.seltavio.listeners.PrepareTimeRunnable
import app.seltavio.listeners.SystemUiVisibilityListener
import app.listeners.ClickDispatcher
import app.listeners.ClickDispatcher2
import app.repository.CameraStatusHub
import app.repository.CameraStreamManager
import camera.session.IjkPlayer
import camera.session.PlaybackSession
import com.teltavio.lollipop.R
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.widget.VideoLayout
import com.bumptech.glide.Glide
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import messaging.CameraStatus
import messaging.MessagingManager
import telemetry.PlaybackEventReporter
import com.google.firebase.perf.FirebasePerformance
import java.util.Timer
import java.util.TimerTask

/**
 * Plays a camera's RTMP live stream for a guest.
 */
class SeltaVioActivity : AppCompatActivity(),
    LoaderManager.LoaderCallbacks<Cursor>,
    CameraStreamManager.StreamUpdateListener,
    CameraStatusHub.CameraStateListener,
    PlaybackSession.SessionListener {

    /**
     * Builds the intent that opens this activity for the given camera. For example:
     * ```
     * val intent = SeltaVioActivity.createIntent(context, cameraId, snapshot)
     * startActivity(intent)
     * ```
     */
    companion object {
        /**
         * The snapshot may be null. FLAG_ACTIVITY_CLEAR_TOP means that if an instance is already
         * in the task, the activities above it are finished instead of a second copy being
         * stacked.
         */
        fun createIntent(context: Context, cameraId: String, snapshot: String?): Intent {
            val intent = Intent(context, SeltaVioActivity::class.java).apply {
                putExtra(KEY_ID, cameraId)
                putExtra(KEY_SNAPSHOT, snapshot)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            return intent
        }
    }

    private lateinit var viewModel: SeltaVioViewModel
    /**
     * Because this handler runs on the main looper, each branch can touch views directly; the
     * message codes are the private constants at the end of the file.
     */
    private val uiHandler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_HIDE_APP_BAR -> {
                    findViewById<LinearLayout>(R.id.app_bar).animate().alpha(0f).start()
                }
                MSG_SHOW_APP_BAR -> {
                    // Dropping any pending hide restarts the countdown, so each tap in landscape
                    // keeps the bar visible for a full 3000 ms from that tap.
                    removeMessages(MSG_HIDE_APP_BAR)
                    findViewById<LinearLayout>(R.id.app_bar).animate().alpha(1f).start()
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        sendEmptyMessageDelayed(MSG_HIDE_APP_BAR, 3000)
                    }
                }
                MSG_REFRESH_CAMERA_STATUS -> {
                    // onStart sends this message every time it runs, so pending copies are removed
                    // first; otherwise each start would add another 30-second refresh chain
                    // alongside the old one.
                    removeMessages(MSG_REFRESH_CAMERA_STATUS)
                    CameraStatusHub.getInstance(this@SeltaVioActivity).refreshCamera(cameraId)
                    // The message reschedules itself, so the refresh repeats every 30000 ms until
                    // onStop removes it.
                    sendEmptyMessageDelayed(MSG_REFRESH_CAMERA_STATUS, 30000)
                }
            }
        }
    }
    /**
     * This is set in onCreate from the intent before the loader is started, and onCreateLoader
     * depends on that order.
     */
    lateinit var cameraId: String
    /**
     * Both start times are set in onStart. startTime measures the session length reported on a
     * stall, and lastStartTime measures how long the source took to become available.
     */
    private var startTime: Long = 0
    var lastStartTime: Long = 0
    /**
     * The player is built with the activity and has the activity as its listener for its whole
     * life; onDestroy releases it.
     */
    val player = IjkPlayer().apply {
        setListener(this@SeltaVioActivity)
    }
    /**
     * The value stays -1 until playback first starts, so an error reported before then carries -1.
     * After that it is written by the timer thread and read by the callbacks.
     */
    var elapsedMs: Long = -1
    private var elapsedTimer: Timer? = null
    private var keepAliveTimer: Timer? = null

    private var playTrace: Trace? = null
    private var pendingTrace: Trace? = null

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val uri = LollipopContent.BabyCamera.sCameraUri
        // The camera ID is passed as a bound selection argument for the uid column rather than
        // pasted into the query text.
        return CursorLoader(this, uri, null, "uid = ?", arrayOf(cameraId), null)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val cursor = data ?: return
        // Only the first matching row is used. A null or empty cursor leaves the title and the
        // snapshot as they were.
        if (cursor.moveToNext()) {
            val camera = LollipopContent.BabyCamera(cursor)
            findViewById<TextView>(R.id.action_bar_title).text = camera.mName
            Glide.with(this).load(camera.mPreviewUrl).into(findViewById<ImageView>(R.id.snapshot))
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    override fun onPreparing(session: PlaybackSession) {
        // runOnUiThread is used so the text view is changed on the main thread, whatever thread
        // delivers this callback.
        runOnUiThread {
            findViewById<TextView>(R.id.guest_message).text = getString(R.string.camera_status_dialog_body_live_stream_connect_to_camera)
        }
    }

    override fun onPlayStarted(session: PlaybackSession, url: String, prepareMs: Long) {
        runOnUiThread(PrepareTimeRunnable(this, prepareMs))
        // The counter is reset here, and the first tick comes 1000 ms after start. On the 1800th
        // tick elapsedMs reaches 1,800,000, so playback is stopped, the overdue event is sent and
        // this task cancels itself.
        this.elapsedMs = 0
        elapsedTimer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    elapsedMs += 1000
                    // 30 minutes
                    if (elapsedMs >= 1800000L) {
                        player.stopPlayback()
                        PlaybackEventReporter.getInstance(this@SeltaVioActivity).sendEvent(
                            cameraId, "session_rtmp_overdue", null
                        )
                        cancel()
                    }
                    // The UI update still runs on the tick that stops playback, so the last value
                    // shown is 1800000.
                    runOnUiThread {
                        findViewById<TextView>(R.id.dev_elapsed_time).text = "Elapsed time = $elapsedMs".format()
                    }
                }
            }, 1000, 1000)
        }
        // With an initial delay of 0, the first heartbeat goes out at once and the rest follow
        // every 120,000 ms.
        keepAliveTimer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    MessagingManager.getInstance(applicationContext).sendHeartbeat(cameraId, "rtmp")
                }
            }, 0, 1000L * 60 * 2)
        }
        playTrace?.stop()
        playTrace = null
        // Any earlier watch trace is stopped before a new one starts, so a second onPlayStarted
        // does not leave a trace running. The Model attribute is added only when the view model
        // has a camera name.
        pendingTrace?.stop()
        pendingTrace = FirebasePerformance.getInstance().newTrace(
            TRACE_TIME_WATCHED_GUEST
        ).also {
            viewModel.cameraName?.let { modelName ->
                it.putAttribute("Model", modelName)
            }
            it.start()
        }
        PlaybackEventReporter.getInstance(this).reportSessionPlayerPrepared(
            cameraId, session.getProtocol(), url, prepareMs
        )
    }

    override fun onPlayStalled(session: PlaybackSession, code: Int) {
        // Stop all timers
        elapsedTimer?.cancel()
        keepAliveTimer?.cancel()
        // Stop playing trace
        pendingTrace?.stop()
        pendingTrace = null

        runOnUiThread {
            findViewById<ImageView>(R.id.button_play).visibility = View.VISIBLE
        }
        // Only code 1 sends an extra error report; every other code just stops the timers and the
        // trace.
        when (code) {
            1 -> {
                // FPS is too low
                PlaybackEventReporter.getInstance(this).reportSessionError(
                    cameraId, session.getProtocol(), session.getUrl(), elapsedMs, "fps_too_low", session.getDetail()
                )
            }
        }
        // This measures time since the last onStart. For example, onStart at 10,000 ms and a stall
        // at 70,000 ms reports 60,000.
        val ms = SystemClock.elapsedRealtime() - startTime
        PlaybackEventReporter.getInstance(this).reportSessionStop(cameraId, ms)
    }

    override fun onPlayFailed(session: PlaybackSession, code: Int) {
        // Stop all timers
        elapsedTimer?.cancel()
        keepAliveTimer?.cancel()
        // Stop playing trace
        pendingTrace?.stop()
        pendingTrace = null

        runOnUiThread(SeltaVioUiRunnable(this, 0))
        // Clear cache
        with(CameraStreamManager.getInstance(this)) {
            statusById.clear()
            urlById.clear()
        }
        // Codes map as follows: 0 is unknown_error, 3 is source_available_but_play_fail, and any
        // other code, such as 1 or 2, is play_fail.
        val errorName = when (code) {
            0 -> "unknown_error"
            3 -> "source_available_but_play_fail"
            else -> "play_fail"
        }
        PlaybackEventReporter.getInstance(this).reportSessionError(
            cameraId, session.getProtocol(), session.getUrl(), elapsedMs, errorName, null
        )
    }

    override fun onPaused(session: PlaybackSession) {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForOrientation(newConfig.orientation)
    }

    private fun updateLayoutForOrientation(orientation: Int) {
        // Only landscape and portrait are handled; any other orientation value leaves the layout
        // unchanged.
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                findViewById<View>(R.id.app_bar_background).visibility = View.GONE
                hideSystemUi()
                uiHandler.sendEmptyMessage(MSG_HIDE_APP_BAR)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                findViewById<View>(R.id.app_bar_background).visibility = View.VISIBLE
                // Bring the system bars back in portrait
                CoroutineScope(Dispatchers.Main).launch {
                    window.decorView.run {
                        // ANDing with the inverse clears just these three flags. The LAYOUT_ flags
                        // that hideSystemUi sets stay on.
                        systemUiVisibility = systemUiVisibility and (
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        ).inv()
                    }
                }
                uiHandler.sendEmptyMessage(MSG_SHOW_APP_BAR)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_video)

        // Without a camera ID the activity cannot work, so creation fails with this exception.
        cameraId = intent.getStringExtra(KEY_ID) ?: throw UnsupportedOperationException("No camera ID")

        viewModel = ViewModelProvider(viewModelStore, SeltaVioViewModelFactory(
            application, cameraId
        )).get(SeltaVioViewModel::class.java)

        window.decorView.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))
        findViewById<VideoLayout>(R.id.layout_video_frame).setOnSingleTapListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                uiHandler.sendEmptyMessage(MSG_SHOW_APP_BAR)
            }
        }
        // The starting orientation is applied here, because onConfigurationChanged only runs on
        // later changes.
        updateLayoutForOrientation(resources.configuration.orientation)

        findViewById<ImageView>(R.id.action_back).setOnClickListener(ClickDispatcher(this, 17))
        findViewById<ImageView>(R.id.button_play).setOnClickListener(ClickDispatcher2(this, 21))
        findViewById<TextView>(R.id.view_label_video).setOnClickListener { view ->
            // A tap fades the video label out, the next one in again.
            view.animate().alpha(if (view.alpha == 0F) 1F else 0F).start()
        }
        // initLoader must come after cameraId is assigned, since onCreateLoader reads it for the
        // query.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        player.releasePlayer()
    }

    override fun onStart() {
        super.onStart()
        // Both times are taken from the same clock, so the stop duration and the source wait share
        // the same start point.
        lastStartTime = SystemClock.elapsedRealtime()
        startTime = SystemClock.elapsedRealtime()
        CameraStreamManager.getInstance(this).run {
            // The listener is added before ensureStream, so an update delivered during that call
            // can already reach onStreamUpdated.
            streamUpdateListeners.add(this@SeltaVioActivity)
            ensureStream(cameraId)
        }
        PlaybackEventReporter.getInstance(this).sendEvent(cameraId, "session_start", null)
        uiHandler.sendEmptyMessage(MSG_REFRESH_CAMERA_STATUS)
        CameraStatusHub.getInstance(this).listeners.add(this)
        PlaybackEventReporter.getInstance(this).sendEvent(cameraId, "camera_view_start", null)
    }

    /**
     * This undoes onStart: it unregisters both listeners, ends the refresh loop and cancels the
     * timers. The watch trace is left as it is.
     */
    override fun onStop() {
        super.onStop()
        CameraStreamManager.getInstance(this).streamUpdateListeners.remove(this)
        CameraStatusHub.getInstance(this).listeners.remove(this)
        uiHandler.removeMessages(MSG_REFRESH_CAMERA_STATUS)
        elapsedTimer?.cancel()
        keepAliveTimer?.cancel()
        player.stopPlayback()
        PlaybackEventReporter.getInstance(this).sendEvent(cameraId, "camera_view_stop", null)
    }

    /**
     * Looks a view of this screen up by id; the listener classes use it.
     */
    fun findViewCached(id: Int): View? = findViewById(id)

    /**
     * This does nothing outside landscape. The LAYOUT_ flags let content draw behind the bars, and
     * IMMERSIVE_STICKY lets the bars appear briefly on a swipe without leaving fullscreen.
     */
    fun hideSystemUi() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            CoroutineScope(Dispatchers.Main).launch {
                window.decorView.run {
                    systemUiVisibility = systemUiVisibility.or(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    )
                }
            }
        }
    }

    override fun onStreamUpdated(cameraId: String) {
        // Updates for other cameras are ignored, and so are updates while the player is already
        // playing.
        if (cameraId != this.cameraId || player.isPlaying()) {
            return
        }

        // A missing status, or a code other than 1 or 2, does nothing.
        val status = CameraStreamManager.getInstance(this).statusById[cameraId] ?: return
        when (status.code) {
            1 -> {
                // This is the wait since the last onStart. For example, a start at 10,000 ms and
                // an update at 12,500 ms give 2,500.
                val elapsed = SystemClock.elapsedRealtime() - lastStartTime
                runOnUiThread(SeltaVioTaskRunnable(this, elapsed, status))
                PlaybackEventReporter.getInstance(this).reportSessionSourceAvailable(
                    cameraId, status.body, "rtmp", elapsed
                )
            }
            2 -> {
                // This reports elapsedMs, so if playback never started in this activity the value
                // sent is -1.
                PlaybackEventReporter.getInstance(this).reportSessionError(
                    cameraId, null, "rtmp", elapsedMs,
                    "no_available_source", null
                )
            }
        }
    }

    override fun onCameraState(cameraId: String, status: ApiResponse<CameraStatus>) {
        // Every state report is passed to MixedTaskRunnable on the main thread; the cameraId is
        // not checked against this screen's camera.
        runOnUiThread(MixedTaskRunnable(this, cameraId, status, 1))
    }
}

private const val KEY_ID = "CAMERA_ID"
private const val KEY_SNAPSHOT = "SNAPSHOT"
private const val TRACE_TIME_WATCHED_GUEST = "timeWatchedGuest"

/**
 * These are the Message.what codes that uiHandler switches on, so each must be distinct.
 */
private const val MSG_HIDE_APP_BAR = 0
private const val MSG_SHOW_APP_BAR = 1
private const val MSG_REFRESH_CAMERA_STATUS = 2
