/*
 * Plays an event's recorded video and shows the event's details next to it, with controls to play,
 * pause, seek, rotate and save the clip. The activity reads an event id from its launching intent
 * and hands it to a view model, whose baby, event and camera live data fill in the text views.
 * Each event emission also loads its video URL into one ExoPlayer. The activity listens to that
 * player and drives a main-thread handler, which fades the controls in and out and refreshes the
 * position readout every 250 ms until onStop clears its queue.
 */
package com.teltavio.lollipop.inbox

import app.util2.IntentExtraDelegate
import app.inbox.EventVideoViewModel
import app.inbox.VideoSaveErrorToast
import app.media.MediaUtils
import app.media.AppUtils.celsiusToFahrenheit
import util.enableEdgeToEdge
import util.formatAgeDifference
import com.teltavio.lollipop.widget.VideoLayout
import com.teltavio.lollipop.R
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.TextureView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class EventVideoActivity : AppCompatActivity(), Player.Listener {

    /**
     * Read from the intent extra under the same "event_id" key that createIntent writes, so the
     * activity should be started through createIntent.
     */
    private val eventId: String by IntentExtraDelegate(this, "event_id")
    /**
     * The view model is built with the event id as its parameter, which makes the first access of
     * viewModel also read eventId.
     */
    private val viewModel: EventVideoViewModel by viewModel { parametersOf(eventId) }
    /**
     * Created on first access, which in practice happens in onCreate when the listener and texture
     * view are attached; onDestroy releases it.
     */
    val player: SimpleExoPlayer by lazy {
        SimpleExoPlayer.Builder(this).build()
    }
    /**
     * Used only on devices below Android Q, where saving first needs the external storage write
     * permission; a denial simply does nothing.
     */
    val resultLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                saveVideo()
            }
        }
    /**
     * Runs on the main looper so each message may touch views directly, and it is shared by the
     * tap toggle, the player callbacks and the progress loop.
     */
    private val progressHandler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SHOW_CONTROLLER -> {
                    // Dropping queued copies of the same message first means repeated sends
                    // collapse into one pending action instead of stacking up.
                    removeMessages(MSG_SHOW_CONTROLLER)
                    findViewById<ConstraintLayout>(R.id.event_detail_info_container).animate()
                        .alpha(1f).start()
                    findViewById<ConstraintLayout>(R.id.event_detail_player_container).animate()
                        .alpha(1f).start()
                }
                MSG_HIDE_CONTROLLER -> {
                    removeMessages(MSG_HIDE_CONTROLLER)
                    findViewById<ConstraintLayout>(R.id.event_detail_info_container).animate()
                        .alpha(0f).start()
                    findViewById<ConstraintLayout>(R.id.event_detail_player_container).animate()
                        .alpha(0f).start()
                }
                // Clearing any pending update before scheduling the next one keeps a single 250 ms
                // loop alive, even though onIsPlayingChanged sends this message every time
                // playback starts.
                MSG_UPDATE_PROGRESS -> {
                    removeMessages(MSG_UPDATE_PROGRESS)
                    updateProgress(this@EventVideoActivity, player.currentPosition.toInt())
                    // The loop reschedules itself whether or not the player is playing; only
                    // removeCallbacksAndMessages in onStop ends it.
                    sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 250L)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_detail)
        intent.data

        val typedValue = TypedValue()
        theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true)
        // Both bars take the theme's resolved background color, so they blend with the screen
        // before edge-to-edge layout is turned on.
        window.statusBarColor = typedValue.data
        window.navigationBarColor = typedValue.data

        window.enableEdgeToEdge()

        findViewById<ImageView>(R.id.event_action_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.event_screen_rotation).setOnClickListener {
            // This only requests landscape; nothing shown here switches back to another
            // orientation.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        findViewById<ImageView>(R.id.event_download).setOnClickListener {
            // From Android Q onward the check is skipped and saveVideo runs directly; below Q, a
            // missing permission starts the request and saveVideo waits for the launcher's
            // callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                resultLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                return@setOnClickListener
            }

            saveVideo()
        }

        findViewById<SeekBar>(R.id.player_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress is in milliseconds because onIsPlayingChanged sets the bar's max to the
            // player duration, so the value can go straight into seekTo. Programmatic updates from
            // updateProgress have fromUser false and do not seek again.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    player.seekTo(progress.toLong())
                    updateProgress(this@EventVideoActivity, progress)
                }
            }
            // Pausing while the thumb is dragged stops playback from fighting the user's seeks;
            // releasing the thumb resumes it.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                player.playWhenReady = false
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                player.playWhenReady = true
            }
        })

        findViewById<ImageView>(R.id.player_action_button).setOnClickListener {
            when {
                player.isPlaying -> player.pause()
                // After playback ends, play alone would not restart the clip, so the position is
                // reset to zero first.
                player.playbackState == Player.STATE_ENDED -> {
                    player.seekTo(0)
                    player.play()
                }
                else -> player.play()
            }
        }

        findViewById<VideoLayout>(R.id.event_video_container).setOnSingleTapListener {
            // Exactly 1f is treated as shown; any other alpha, including one partway through a
            // fade, makes the tap show the controls.
            if (findViewById<ConstraintLayout>(R.id.event_detail_info_container).alpha == 1f) {
                progressHandler.sendEmptyMessage(MSG_HIDE_CONTROLLER)
            } else {
                progressHandler.sendEmptyMessage(MSG_SHOW_CONTROLLER)
            }
        }

        player.addListener(this)
        player.setVideoTextureView(findViewById<TextureView>(R.id.video_texture_view))

        viewModel.babyLiveData.observe(this) {
            it?.let {
                findViewById<TextView>(R.id.event_baby_name).text = it.babyName
                // The age uses whatever event is loaded when the baby data arrives; if no event
                // has arrived yet, a null event time is passed to formatAgeDifference.
                if (TextUtils.isEmpty(it.babyBirthday)) {
                    findViewById<TextView>(R.id.event_baby_age).isVisible = false
                } else {
                    findViewById<TextView>(R.id.event_baby_age).apply {
                        isVisible = true
                        text = String.format(
                            "%s \u2027 ",
                            formatAgeDifference(it.babyBirthday, viewModel.eventLiveData.value?.eventTime)
                        )
                    }
                }
            }
        }

        viewModel.eventLiveData.observe(this) {
            // Each event emission re-formats the record time, using a 24-hour or 12-hour pattern
            // to match the device setting, and then walks the event's parameter array.
            viewModel.eventLiveData.value?.let { event ->
                findViewById<TextView>(R.id.event_record_time).text =
                    SimpleDateFormat(
                        if (DateFormat.is24HourFormat(this)) "yyyy-MM-dd HH:mm  EEEE" else "yyyy-MM-dd hh:mm a  EEEE",
                        Locale.getDefault()
                    ).format(event.eventTime)
                // Each entry in eventParams is a JSON object whose event_type picks one container
                // to reveal. Containers are only ever made visible, so a type listed twice just
                // rewrites its title, and unknown types are ignored.
                for (idx in 0 until event.eventParams.length()) {
                    val o = event.eventParams[idx] as JSONObject
                    val optVal = o.optInt("val")
                    when (o.optInt("event_type")) {
                        1 -> {
                            findViewById<LinearLayout>(R.id.event_crying_container).isVisible = true
                        }
                        2 -> {
                            findViewById<LinearLayout>(R.id.event_crossing_container).isVisible = true
                        }
                        3 -> {
                            findViewById<LinearLayout>(R.id.event_noise_container).isVisible = true
                            findViewById<TextView>(R.id.event_noise_title).text =
                                String.format(getString(R.string.event_detail_noise_detection), optVal)
                        }
                        4 -> {
                            // The title value is converted to Fahrenheit when the event asks for
                            // it, but it is compared with the threshold in its raw form. For
                            // example, a val of 30 with Fahrenheit display shows the integer part
                            // of celsiusToFahrenheit(30f).
                            val unitIsF = event.isDisplayF(this)
                            val x = o.optInt("threshold")
                            val degrees = if (unitIsF) celsiusToFahrenheit(optVal.toFloat()).toInt() else optVal
                            val temperatureTitle = when {
                                optVal < x -> getString(
                                    if (unitIsF) R.string.event_temperature_title_format_f_high else R.string.event_temperature_title_format_c_high
                                )
                                else -> getString(
                                    if (unitIsF) R.string.event_temperature_title_format_f_low else R.string.event_temperature_title_format_c_low
                                )
                            }
                            findViewById<LinearLayout>(R.id.event_temperature_container).isVisible = true
                            findViewById<TextView>(R.id.event_temperature_title).text =
                                String.format(temperatureTitle, degrees)
                        }
                        5 -> {
                            // A val of 600 or more selects the bad status string, and anything
                            // lower selects the normal one.
                            val airQuality = if (optVal >= 600) getString(R.string.event_air_quality_value_status_bad) else getString(
                                R.string.history_air_quality_normal
                            )
                            findViewById<LinearLayout>(R.id.event_air_quality_container).isVisible = true
                            findViewById<TextView>(R.id.event_air_quality_title).text =
                                String.format(getString(R.string.event_detail_air_detection, airQuality))
                        }
                        6 -> {
                            // Values below the entry's thresholdLow use the dry status format, and
                            // all others use the high-humidity format; either one is formatted
                            // with the raw value.
                            val status = if (optVal < o.optInt("thresholdLow")) getString(R.string.event_humidity_value_status_dry) else getString(
                                R.string.event_detail_humidity_high_detection
                            )
                            findViewById<LinearLayout>(R.id.event_humidity_container).isVisible = true
                            findViewById<TextView>(R.id.event_humidity_title).text =
                                String.format(status, optVal)
                        }
                    }
                }
            }
            // Called on every event emission, so each new event replaces the player's media item
            // and prepares it again; an event without a video URL leaves the player unchanged.
            prepareVideo()
        }

        viewModel.cameraLiveData.observe(this) {
            findViewById<TextView>(R.id.event_camera_name).text = it?.mName
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    override fun onStart() {
        super.onStart()
        // Combined with prepare in prepareVideo, this makes playback start as soon as the media is
        // ready while the activity is visible.
        player.playWhenReady = true
    }

    override fun onStop() {
        super.onStop()
        player.playWhenReady = false
        // Removing all messages stops the progress loop and cancels any pending fades while the
        // activity is hidden.
        progressHandler.removeCallbacksAndMessages(null)
    }

    fun saveVideo() {
        // The coroutine runs on the main dispatcher so the toasts and view reads are allowed.
        // Failures thrown from uploadVideo are reported to Crashlytics and shown through
        // VideoSaveErrorToast.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                Toast.makeText(applicationContext, getString(R.string.event_video_download_started), Toast.LENGTH_SHORT).show()
                // With no loaded event or no video URL, the started toast still appears but
                // nothing is saved.
                viewModel.eventLiveData.value?.videoUrl?.let { uploadVideo(this@EventVideoActivity, it) }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                VideoSaveErrorToast(this@EventVideoActivity)(Uri.EMPTY)
            }
        }
    }

    fun prepareVideo() {
        viewModel.eventLiveData.value?.let {
            // setMediaItems replaces the whole playlist with this single item rather than
            // appending to it.
            it.videoUrl?.let { url ->
                val mediaItem = MediaItem.Builder().setUri(url).build()
                player.setMediaItems(listOf(mediaItem))
                player.prepare()
            }
        }
    }

    private suspend fun uploadVideo(context: Context, url: String) {
        // The file name is built from the camera name currently shown on screen, so it is empty if
        // camera data has not arrived; a missing event time falls back to 0L for both the name and
        // the saved file.
        val title = findViewById<TextView>(R.id.event_camera_name).text.toString()
        val dstPath = MediaUtils.buildFileName("EVENT", title, viewModel.eventLiveData.value?.eventTime ?: 0L)
        MediaUtils.saveVideoFromHttpLink(context, url, dstPath, viewModel.eventLiveData.value?.eventTime ?: 0L)
    }

    override fun onPlayerError(error: PlaybackException) {
        error.toString()
        // Hides the buffering spinner and shows the error view together with the controls, so the
        // user can see the failure and retry with the play button.
        findViewById<ProgressBar>(R.id.video_progress_bar).isVisible = false
        findViewById<ConstraintLayout>(R.id.player_error_view).isVisible = true
        progressHandler.sendEmptyMessage(MSG_SHOW_CONTROLLER)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when(playbackState) {
            Player.STATE_BUFFERING -> {
                findViewById<ProgressBar>(R.id.video_progress_bar).isVisible = true
            }
            Player.STATE_ENDED -> {
                // Shows the controls and a play icon at the end, so the action button's
                // STATE_ENDED branch can restart from zero.
                findViewById<ImageView>(R.id.player_action_button).setImageResource(R.drawable.ic_play)
                progressHandler.sendEmptyMessage(MSG_SHOW_CONTROLLER)
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        findViewById<ProgressBar>(R.id.video_progress_bar).isVisible = false
        if (isPlaying) {
            findViewById<ConstraintLayout>(R.id.player_error_view).isVisible = false
            // The duration is known once playback starts, so the seek bar's range and the total
            // label are set here. For example, a duration of 125000 ms gives 2 minutes and 125 %
            // 60 = 5 seconds, shown as " / 02:05"; minutes are not wrapped into hours.
            findViewById<SeekBar>(R.id.player_seek_bar).max = player.duration.toInt()
            findViewById<ImageView>(R.id.player_action_button).setImageResource(R.drawable.ic_pause)
            findViewById<TextView>(R.id.event_total_duration).text = String.format(
                " / %02d:%02d",
                player.duration / (60 * 1000L),
                (player.duration / 1000L) % 60L
            )
            progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
        } else {
            findViewById<ImageView>(R.id.player_action_button).setImageResource(R.drawable.ic_play)
        }
    }

    companion object {

        /**
         * Pairs with the eventId delegate, which reads the same "event_id" key.
         */
        fun createIntent(context: Context, eventId: String): Intent =
            Intent(context, EventVideoActivity::class.java).putExtra("event_id", eventId)

        private const val MSG_SHOW_CONTROLLER = 1
        private const val MSG_HIDE_CONTROLLER = 0

        private const val MSG_UPDATE_PROGRESS = 2

        /**
         * The seek bar gets the value it is passed, while the elapsed-time text always reads the
         * player's current position, so after a user seek both reflect the position just sought
         * to.
         */
        private fun updateProgress(activity: EventVideoActivity, progress: Int) {
            activity.findViewById<SeekBar>(R.id.player_seek_bar).progress = progress
            activity.findViewById<TextView>(R.id.event_play_duration).text = String.format(
                "%02d:%02d",
                activity.player.currentPosition / (60 * 1000L),
                (activity.player.currentPosition / 1000L) % 60L
            )
        }

    }

}
