/*
 * Shows a live video stream for one camera, identified by the camera id extra that createIntent
 * puts in the intent. On start the activity registers with ConnectionManager and asks it to
 * connect; when onUrlChange reports a successful resource for this camera, a new TextureView is
 * installed, its surface is awaited through a coroutine, and the StreamPlayer is started on it.
 * Player callbacks then toggle the progress bar and control panel, start an elapsed-time timer and
 * a heartbeat timer, and report each stage to EventTracker. A CursorLoader reads the camera's row
 * for the title, and orientation changes switch between the normal layout and an immersive
 * fullscreen whose controls fade out on a Handler delay.
 */
package com.teltavio.lollipop.video

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import com.teltavio.lollipop.R
import com.bumptech.glide.Glide
import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.Resource.ResourceStatus
import com.teltavio.lollipop.analytics.EventTracker
import camera.session.PlaybackSession
import com.teltavio.lollipop.media.StreamPlayer
import messaging.MessagingManager
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.utils.BitmapUtils
import com.teltavio.lollipop.utils.DeveloperUtils
import com.teltavio.lollipop.widget.VideoLayout
import com.teltavio.lollipop.connection.ConnectionManager
import com.teltavio.lollipop.snapshot.SnapshotSaveTask
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

import java.util.Timer
import java.util.TimerTask

class SeltaVioActivity : AppCompatActivity(),
        LoaderManager.LoaderCallbacks<Cursor>,
        ConnectionManager.ConnectionListener,
        PlaybackSession.PlaybackListener {

    private lateinit var cameraId: String
    private lateinit var textureView: TextureView

    /**
     * The activity registers itself as the player's listener at construction, so the onPreparing,
     * onPrepared, onError and onStopped callbacks below can arrive before any view is touched in
     * onCreate.
     */
    private val player: StreamPlayer = StreamPlayer().apply {
        setListener(this@SeltaVioActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: ")
        setContentView(R.layout.activity_guest_video)

        // When the bars become visible, that is when the fullscreen bit is cleared, a hide is
        // scheduled three seconds later, so immersive mode returns after the user swipes the bars
        // in.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                // The system bars are visible.
                scheduleAutoHide()
            }
        }

        // Taps only re-show the controls in landscape; in portrait the controls are never faded,
        // so there is nothing to restore.
        findViewById<VideoLayout>(R.id.layout_video_frame).setOnSingleTapListener {
            if (isLandscape())
                handler.sendEmptyMessage(HANDLE_SHOW_CONTROL)
        }


        // Read before handleOrientation and before the loader starts, because onCreateLoader and
        // onStart both use cameraId.
        cameraId = intent.getStringExtra(EXTRA_CAMERA_ID)
        handleOrientation(resources.configuration.orientation)

        // The developer TextViews stay hidden otherwise, but the callbacks below still write
        // timing text into them.
        val developerUtils = DeveloperUtils.getDeveloperUtils()

        if (developerUtils.isDeveloperMode) {
            findViewById<TextView>(R.id.dev_video_url).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dev_requesting_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dev_preparing_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dev_elapsed_time).visibility = View.VISIBLE

        }

        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.button_play).setOnClickListener {
            onPlayClick()
        }

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { view ->
            saveSnapshot(view)

        }

        // Both labels fade to the same target, chosen from the video label's current alpha: 0 goes
        // to 1, and any other value, including one caught mid-animation, goes to 0.
        findViewById<TextView>(R.id.view_label_video).setOnClickListener { view ->
            val txtVideoView = view
            val labelCloudView = findViewById<TextView>(R.id.view_label_cloud)
            val alpha = if (txtVideoView.alpha == 0F) 1F else 0F
            txtVideoView.animate().alpha(alpha).start()
            labelCloudView.animate().alpha(alpha).start()

        }
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }


    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: ")
        player.release()
    }

    /**
     * Both clocks are reset here; startTime measures how long the URL request takes, and
     * sessionStartTime measures the whole visit, which is reported in onStopped.
     */
    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart: ")
        startTime = System.currentTimeMillis()
        sessionStartTime = System.currentTimeMillis()
        ConnectionManager.getInstance(this).apply {
            listeners().add(this@SeltaVioActivity)
            connect(cameraId, "rtmp")
        }
        EventTracker.trackEnter(this, cameraId)
        EventTracker.trackStart(this, cameraId)

    }

    /**
     * Removing the listener means later URL changes are ignored while the activity is not visible;
     * stopping the player and cancelling the elapsed timer ends the playback that onStart began.
     */
    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop: ")
        ConnectionManager.getInstance(this).apply {
            listeners().remove(this@SeltaVioActivity)
        }
        elapsedTimer?.cancel()
        player.stop()
        EventTracker.trackExit(this, cameraId)
    }

    /**
     * runOnUiThread is used because the view changes here must happen on the UI thread, whichever
     * thread delivers the player callback.
     */
    override fun onPreparing(session: PlaybackSession) {
        Log.d(TAG, "onPreparing: ")
        runOnUiThread {
            findViewById<FrameLayout>(R.id.control_panel).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        }
    }

    override fun onUrlChange(cameraId: String) {
        // The guard ignores notifications for other cameras and any that arrive while a stream is
        // already playing, so a repeated URL update does not restart active playback.
        if (cameraId == this.cameraId && !player.isPlaying) {
            Log.d(TAG, "onUrlChange: ")
            val resource = ConnectionManager.getInstance(this)
                    .resources()[cameraId] as Resource<String>?

            if (resource != null && resource.status == ResourceStatus.SUCCESS) {
                // Takes the smaller of startTime and the time since it; for example, startTime
                // 1,000,000 and a current time of 1,002,500 give 2500 ms.
                val requestTime = Math.min(startTime, (System.currentTimeMillis() - startTime))

                runOnUiThread {
                    findViewById<TextView>(R.id.dev_requesting_time).apply {
                        text = String.format("Request time = $requestTime")
                    }
                    findViewById<TextView>(R.id.dev_video_url).apply {
                        text = resource.data
                    }
                }

                // The coroutine runs on the main thread because awaitSurfaceTexture builds and
                // inserts a view; it suspends until the new surface is available, and only then is
                // the player given the surface and started.
                CoroutineScope(Dispatchers.Main).launch {
                    resource.data?.apply {
                        player.apply {
                            val surfaceTexture = awaitSurfaceTexture()
                            setSurfaceTexture(surfaceTexture)
                            setDataSource(this@apply)
                            play()
                        }
                    }
                }
                // This runs right after the coroutine is launched, not after play starts, so the
                // request event is recorded before the surface is ready.
                EventTracker.trackRequest(this, cameraId, resource.data, "rtmp", requestTime)
            } else if (resource != null && resource.status == ResourceStatus.ERROR) {

                EventTracker.trackError(this, cameraId, null, "rtmp", elapsedTime, "no_available_source")
            }
        }

    }

    /**
     * Both timers are cancelled and the connection is dropped, so the play button in the control
     * panel that is shown again has to reconnect through onPlayClick.
     */
    override fun onError(session: PlaybackSession, error: Int) {
        Log.d(TAG, "onError: $error")
        elapsedTimer?.cancel()
        keepAliveTimer?.cancel()
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            findViewById<FrameLayout>(R.id.control_panel).visibility = View.VISIBLE
        }
        ConnectionManager.getInstance(this).disconnect()

        // For example, error 0 gives "no_available_source", 1 gives
        // "rtsp_available_but_play_fail", and any other value such as 2 gives "play_fail".
        val errorCode = when (error) {
            0 -> "no_available_source"
            1 -> "rtsp_available_but_play_fail"
            else -> "play_fail"
        }
        EventTracker.trackError(this, cameraId, session.url, session.streamType, elapsedTime, errorCode)
    }

    override fun onPrepared(session: PlaybackSession, streamType: String?, prepareTime: Long) {
        Log.d(TAG, "onPrepared: $prepareTime")
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

            findViewById<TextView>(R.id.dev_preparing_time).text =
                    String.format("Prepare time = $prepareTime")

            // The TextureView was added at alpha 0 in awaitSurfaceTexture and is faded in only
            // now, once the stream has been prepared.
            textureView.animate().alpha(1F).start()
        }
        elapsedTime = 0
        // TimerTask runs on the timer's own thread, so elapsedTime advances by 1000 each second
        // starting one second after preparation; once it reaches player.getDuration() the player
        // is stopped, and the label update is posted back to the UI thread.
        elapsedTimer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    elapsedTime += 1000
                    if (elapsedTime >= player.getDuration()) {
                        player.stop()
                        EventTracker.trackPlaybackEnd(this@SeltaVioActivity, cameraId)
                    }
                    runOnUiThread {
                        findViewById<TextView>(R.id.dev_elapsed_time).text =
                                String.format("Elapsed time = $elapsedTime")
                    }
                }
            }, 1000, 1000)

        }

        // With a zero delay the first heartbeat is sent at once, then again every 120000 ms, which
        // is every two minutes, until onError or onStopped cancels the timer.
        keepAliveTimer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    MessagingManager.getInstance(applicationContext)
                            .sendHeartbeat(cameraId, "rtmp")
                }
            }, 0, 120000L)
        }

        EventTracker.trackPrepared(this, cameraId, session.url, streamType, prepareTime)
    }

    override fun onStopped(session: PlaybackSession, reason: Int) {
        Log.d(TAG, "onStoped: ")
        elapsedTimer?.cancel()
        keepAliveTimer?.cancel()
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            findViewById<FrameLayout>(R.id.control_panel).visibility = View.VISIBLE
        }

        // Reason 1: the stream was stopped because its frame rate was too low
        if (reason == 1) {
            EventTracker.trackError(this, cameraId,
                    session.url, session.streamType,
                    elapsedTime,
                    "fps_too_low",
                    session.fps)
        }
        // Same smaller-of-two rule as the request time, applied to sessionStartTime, which is set
        // only in onStart.
        val sessionDuration = Math.min(sessionStartTime, (System.currentTimeMillis() - sessionStartTime))
        EventTracker.trackStop(this, cameraId, sessionDuration)
    }

    override fun onSessionReleased(session: PlaybackSession) {

    }


    /**
     * Selects the BabyCamera rows whose uid equals cameraId, with all columns and no sort order;
     * initLoader with id 0 in onCreate triggers this.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val baseUri = LollipopContent.BabyCamera.CONTENT_URI
        val selection = "uid = ?"
        val selectionArgs = arrayOf(cameraId)

        val sortOrder: String? = null // Sort order
        return CursorLoader(this,   // Parent activity context
                baseUri,        // Table to query
                null,     // Projection: all columns
                selection,      // Selection clause
                selectionArgs,      // Selection arguments
                sortOrder       // Default sort order
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // On a fresh cursor moveToNext moves to the first row, so only the first matching camera
        // is used; an empty result leaves the title and snapshot unchanged.
        if (data != null && data.moveToNext()) {
            val camera = LollipopContent.BabyCamera(data)
            findViewById<TextView>(R.id.action_bar_title).text = camera.name
            // The image comes from the snapshot string in the intent, not from the cursor, and
            // createIntent allows that string to be null.
            Glide.with(this)
                    .load(intent.getStringExtra(KEY_SNAPSHOT))
                    .into(findViewById<ImageView>(R.id.snapshot))
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    /**
     * startTime is reset both in onStart and on each play click, so the request time in
     * onUrlChange covers only the latest connect call.
     */
    private var startTime: Long = 0
    private var sessionStartTime: Long = 0
    private var elapsedTimer: Timer? = null
    private var keepAliveTimer: Timer? = null
    /**
     * Starts at -1 until onPlayClick or onPrepared sets it to 0; onError and onStopped report
     * whatever value it holds at that moment.
     */
    private var elapsedTime: Long = -1L

    /**
     * Hides the control panel and reconnects; playback itself starts only when onUrlChange later
     * sees a successful resource.
     */
    private fun onPlayClick() {
        Log.d(TAG, "onPlayClick: ")
        findViewById<FrameLayout>(R.id.control_panel).visibility = View.GONE
        elapsedTime = 0L
        startTime = System.currentTimeMillis()
        ConnectionManager.getInstance(this).apply {
            connect(cameraId, "rtmp")
        }
    }

    /**
     * With permission granted, a 1280 by 720 frame is taken from the TextureView while the player
     * is playing; otherwise the saved snapshot image is used, and a Snackbar reports failure if
     * that image has no drawable.
     */
    private fun saveSnapshot(view: View) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            if (player.isPlaying) {
                textureView.getBitmap(1280, 720)?.apply {
                    SnapshotSaveTask(this@SeltaVioActivity,
                            this,
                            null,
                            cameraId,
                            null)
                            .execute()
                }
            } else {
                val snapshot = findViewById<ImageView>(R.id.snapshot)
                if (snapshot.drawable != null) {
                    SnapshotSaveTask(this,
                            BitmapUtils.toBitmap(snapshot.drawable),
                            null,
                            cameraId,
                            null)
                            .execute()

                } else {
                    Snackbar.make(view, getString(R.string.failed_to_save_photo), Snackbar.LENGTH_LONG).show()
                }
            }
        } else {
            // If the user has refused before, a Snackbar offers a shortcut to this app's settings
            // page; otherwise the system permission dialog is shown with request code 0.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(view, getString(R.string.no_permission_to_save_photo), Snackbar.LENGTH_LONG).apply {
                    setAction(getString(R.string.go_to_settings)) {
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.fromParts("package", packageName, null)
                            startActivity(this)
                        }
                    }
                }.show()
            } else
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        }
    }


    /**
     * Only landscape enters immersive mode; the flags are ORed into the current visibility so that
     * other bits already set are kept.
     */
    private fun hideSystemUI() {
        if (!isLandscape()) return
        CoroutineScope(Dispatchers.Main).launch {
            window.decorView.apply {
                systemUiVisibility = systemUiVisibility or immersiveFlags()
            }
        }

    }

    // Sticky immersive mode flags
    private fun immersiveFlags() = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)


    private fun isLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Paints the content black, hides the app bar background, and sends an immediate hide message
     * so the controls fade out straight away.
     */
    private fun enterFullscreen() {
        findViewById<ConstraintLayout>(R.id.content_guest_video).background =
                ColorDrawable(Color.BLACK)
        findViewById<View>(R.id.app_bar_background).visibility = View.GONE
        hideSystemUI()
        handler.sendEmptyMessage(HANDLE_HIDE_CONTROL)


    }

    /**
     * Clears the black background, shows the bars again and sends a show message; because the
     * orientation is no longer landscape, the handler does not schedule another hide.
     */
    private fun exitFullscreen() {
        findViewById<ConstraintLayout>(R.id.content_guest_video).background =
                null
        findViewById<View>(R.id.app_bar_background).visibility = View.VISIBLE
        showSystemUI()
        handler.sendEmptyMessage(HANDLE_SHOW_CONTROL)
    }

    private fun showSystemUI() {
        Log.d("TimelineActivity", "showSystemUI: ")
        CoroutineScope(Dispatchers.Main).launch {
            window.decorView.apply {
                systemUiVisibility = systemUiVisibility and immersiveFlags().inv()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "onConfigurationChanged: $newConfig")
        handleOrientation(newConfig.orientation)
    }

    /**
     * Only landscape and portrait are handled; any other orientation value leaves the current
     * layout as it is.
     */
    private fun handleOrientation(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                enterFullscreen()
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                exitFullscreen()
            }
        }
    }

    /**
     * Handler() binds to the looper of the calling thread; the visibility listener that calls this
     * runs on the main thread, so hideSystemUI is posted there after 3000 ms.
     */
    private fun scheduleAutoHide() {
        Log.d(TAG, "The system bars are visible: ")
        Handler()
                .postDelayed({
                    hideSystemUI()
                }, 3000)
    }

    companion object {
        private const val TAG = "SeltaVioActivity"
        private const val EXTRA_CAMERA_ID = "CAMERA_ID"
        private const val KEY_SNAPSHOT = "SNAPSHOT"
        private const val HANDLE_HIDE_CONTROL = 0
        private const val HANDLE_SHOW_CONTROL = 1

        /**
         * FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing instance of this activity in the
         * task and finish the activities above it, instead of stacking another one.
         */
        fun createIntent(context: Context, cameraId: String, snapshot: String?): Intent =
                Intent(context, SeltaVioActivity::class.java)
                        .also {
                            it.putExtra(EXTRA_CAMERA_ID, cameraId)
                            it.putExtra(KEY_SNAPSHOT, snapshot)
                            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
    }

    /**
     * Bound to the main looper so the view animations always run on the UI thread. A show message
     * first removes any pending hide, so taps in quick succession restart the three-second
     * countdown rather than letting an earlier hide fade the controls out early.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                HANDLE_HIDE_CONTROL -> {
                    findViewById<LinearLayout>(R.id.app_bar).animate().alpha(0F).start()
                    findViewById<View>(R.id.fab).animate().alpha(0F).start()
                }

                HANDLE_SHOW_CONTROL -> {
                    removeMessages(HANDLE_HIDE_CONTROL) // remove existing messages to avoid overlap
                    findViewById<LinearLayout>(R.id.app_bar).animate().alpha(1F).start()
                    findViewById<View>(R.id.fab).animate().alpha(1F).start()
                    if (isLandscape())
                        sendEmptyMessageDelayed(HANDLE_HIDE_CONTROL, 3000)
                        }
            }
        }
    }

    /**
     * Each call builds a new TextureView and swaps it in at child index 1 of layout_video, reusing
     * the old child's layout params so it keeps the same position and size. The coroutine stays
     * suspended until SurfaceReadyListener receives the surface for the new view.
     */
    suspend fun awaitSurfaceTexture() = suspendCancellableCoroutine<SurfaceTexture?> {
        continuation ->
        textureView = TextureView(this).apply {
            id = R.id.timeline_compare_active_video_1440p
            alpha = 0F
            surfaceTextureListener = SurfaceReadyListener(continuation)
        }.also {
            findViewById<FrameLayout>(R.id.layout_video)?.apply {
                val oldTextureView = getChildAt(1)
                val layoutParams = oldTextureView.layoutParams
                removeViewAt(1)
                addView(textureView, 1, layoutParams)
            }
        }

    }

    /**
     * Resumes the waiting coroutine once, when the surface first becomes available; the isActive
     * check stops a resume after cancellation or a second resume, which would throw.
     */
    private class SurfaceReadyListener(val continuation: CancellableContinuation<SurfaceTexture?>)
        : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
        }

        /**
         * Returning true lets the TextureView release the SurfaceTexture itself when it is
         * destroyed.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
            return true
        }

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
            if (continuation.isActive)
                continuation.resume(surface)
        }
    }


}
