/*
 * Plays a day's camera recordings as one clipped ExoPlayer playlist and keeps a 24-hour sleep time
 * line in step with it. LiveData from the view model drives the fragment: records become clipped
 * media items, recordOffset triggers seeks, and position scrolls the time picker and feeds the
 * time label. Scrolling the time picker goes the other way: it writes position and launches
 * view-model jobs. While the player plays, a Timer pushes its position back into the view model
 * every 500 ms. A main-thread Handler fades the controls in and hides them five seconds later.
 */
package com.teltavio.lollipop.veltenia

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.teltavio.lollipop.databinding.SleepVideoBinding
import java.text.DateFormat
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.veltenia.SleepVideoViewModel
import app.veltenia.PlaybackSpeedListener
import app.veltenia.SkipBackListener
import app.veltenia.SkipForwardListener
import app.veltenia.SleepVideoClickListener
import app.veltenia.VideoControlsListener
import app.camera.dialog.ObserverDispatcher
import systemui.applyStatusBarColor
import systemui.clearEdgeToEdge
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.ExoPlayer

class SleepVideoFragment : Fragment(), SleepTimePickerHorizontalScrollView.ScrollListener, Player.Listener {

    /**
     * Read lazily from the fragment arguments, so a missing key throws only on first use, not when
     * the fragment is created.
     */
    val cameraId by lazy { arguments?.getString("camera_id") ?: throw IllegalArgumentException("missing camera id") }
    /**
     * Bundle.getLong returns 0 for a missing key, so this throws only when there are no arguments
     * at all; the value is the day start in epoch milliseconds that the time line spans.
     */
    val startTime by lazy { arguments?.getLong("from") ?: throw IllegalArgumentException("missing timestamp") }
    val viewModel: SleepVideoViewModel by viewModels()
    /**
     * Built on first access, which needs an attached context; it lives until onDestroy releases
     * it, so it outlasts any single view.
     */
    val player by lazy { ExoPlayer.Builder(requireContext()).build() }
    @JvmField
    var binding: SleepVideoBinding? = null
    @JvmField
    var isSeeking = false
    @JvmField
    var speedIndex = 0
    /**
     * Started in onIsPlayingChanged and cancelled on stop, on a user scroll and before each new
     * one is created.
     */
    private var progressTimer: Timer? = null
    @JvmField
    val controlsHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // Drops any queued show requests, so a burst of taps starts only one fade.
                    removeMessages(0)

                    // Show the controls on the screen.
                    binding!!.controls.apply {
                        animate()
                            .alpha(1f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator) {
                                    // Made visible when the fade starts so the alpha change can be
                                    // seen; the hide path sets INVISIBLE only after its fade ends.
                                    visibility = View.VISIBLE
                                }
                            })
                            .start()
                    }

                    // Schedule a timer to hide the controls.
                    removeMessages(1)
                    // Restarting the delay means each show request, such as a skip tap, keeps the
                    // controls up for another five seconds.
                    sendEmptyMessageDelayed(1, 5000L)
                }
                1 -> {
                    removeMessages(1)

                    // If the video is not playing any more, do not hide the controls.
                    if (!player.isPlaying) {
                        // Paused or stopped video keeps the controls up; the next show request
                        // after playback resumes schedules another hide.
                        return
                    }

                    // Hide the controls on the screen.
                    binding!!.controls.apply {
                        animate()
                            .alpha(0f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    visibility = View.INVISIBLE
                                }
                            })
                            .start()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // 1: the player is idle and has to be prepared again.
        if (player.playbackState == 1) {
            // onStop calls stop, which leaves the player idle, so returning to the fragment has to
            // prepare its media again.
            player.prepare()
        }
    }

    override fun onStop() {
        super.onStop()
        player.stop()
        // The timer posts to the UI thread and reads binding, so it is stopped along with the
        // player; playback starting again creates a new one.
        progressTimer?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is detached from the view its texture is bound to; it is released in onDestroy.
        player.removeListener(this)
        // Must run before binding is cleared below, because the texture view is reached through
        // it.
        player.clearVideoTextureView(binding!!.textureView)
        // Drops pending show and hide messages, whose handling dereferences binding!! and would
        // throw once it is null.
        controlsHandler.removeCallbacksAndMessages(null)
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released here rather than in onDestroyView, so a recreated view reuses the same player
        // and onViewCreated only rebinds it.
        player.release()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set before inflating so the layout resolves its attributes against the video theme.
        inflater.context.setTheme(R.style.Theme_Lollipop_VelteNia_Video)
        binding = SleepVideoBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Color the status bar with the window background of the theme.
        activity?.run {
            val value = TypedValue()
            // resolveRefs is true, so value.data holds the final color value rather than a
            // resource reference.
            theme.resolveAttribute(android.R.attr.colorBackground, value, true)
            val bgColor = value.data
            window.applyStatusBarColor(bgColor)
            window.clearEdgeToEdge()
        }

        // Show or hide loading progress indicator when the loading state changes.
        viewModel.loading.observe(viewLifecycleOwner, { isLoading ->
            binding!!.loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
        })

        // Show error message if any.
        viewModel.errorMessage.observe(viewLifecycleOwner, {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        })

        // Show the sleeps on the time line.
        viewModel.sleeps.observe(viewLifecycleOwner, { list ->
            binding!!.velteNiaView.apply {
                // The view places each sleep log relative to the day start; invalidate forces a
                // redraw with the new list.
                dayStart = startTime
                sleepLogs = list
                invalidate()
            }
        })

        // Transform the video records to media items acceptable by the video player.
        viewModel.records.observe(viewLifecycleOwner, { list ->
            list.mapIndexed { i, record ->
                var clippingTimeMs = Long.MIN_VALUE

                var clippingStartMs = 0L
                // The first record skips whatever was recorded before the day starts: a record
                // tagged 60 000 ms before startTime gets a clip start of 60 000, and one starting
                // after startTime gets 0.
                if (i == 0) {
                    clippingStartMs = max(0L, startTime - record.timestamp)
                } else {
                    val previousRecord = list[i - 1]
                    val previousRecordEndTimestamp = previousRecord.timestamp + previousRecord.duration
                    // Later records skip the part that overlaps the previous record's end, so
                    // overlap is not played twice: previous ends at 10:05:00, this one starts at
                    // 10:04:30, so the clip start is 30 000 ms.
                    clippingStartMs = max(0L, previousRecordEndTimestamp - record.timestamp)
                }

                // Cut the last record at the end of the day.
                if (i == list.size - 1) {
                    val currentRecordEndTimestamp = record.timestamp + record.duration
                    // Example: a last record ending 20 minutes after startTime plus 86 400 000 ms
                    // gives 1 200 000 here.
                    val durationAfterEndOfDay = currentRecordEndTimestamp - (startTime + 24 * 60 * 60 * 1000)
                    if (durationAfterEndOfDay > 0L) {
                        // The end position is measured from the record's own start, so this keeps
                        // only the part inside the day. Otherwise clippingTimeMs stays
                        // Long.MIN_VALUE, ExoPlayer's end-of-source value, and the record plays to
                        // its end.
                        clippingTimeMs = record.duration - durationAfterEndOfDay
                    }
                }

                // The record timestamp becomes the tag; the progress timer reads it back to turn
                // the player position into wall-clock time.
                MediaItem.Builder()
                    .setUri(record.url)
                    .setTag(record.timestamp)
                    .setClipStartPositionMs(clippingStartMs)
                    .setClipEndPositionMs(clippingTimeMs)
                    .build()
            }.let {
                // Replaces the whole playlist every time the records change and starts from the
                // first item; playback begins as soon as it is ready.
                player.setMediaItems(it)
                player.prepare()
                player.setPlayWhenReady(true)
            }
        })

        // Seek to new offset when the observed offset of the playing video record changes.
        viewModel.recordOffset.observe(viewLifecycleOwner, { offset ->
            offset?.let { player.seekTo(it.first, it.second) }
        })

        // Scroll the time line when the position of the player changes.
        viewModel.position.observe(viewLifecycleOwner, { timestamp ->
            val duration = 24 * 60 * 60 * 1000
            // Maps the timestamp to a fraction of the day: 6 hours after startTime gives 0.25.
            // Times outside the day give values below 0 or above 1, which are passed on unchanged.
            val timelineFraction = (timestamp - startTime).toDouble() / duration.toDouble()

            binding!!.timePicker.scrollToFraction(timelineFraction)
        })
        // Show the time of the position under the time line.
        viewModel.position.observe(viewLifecycleOwner, ObserverDispatcher(this, 6))

        // Show the empty view while the position is outside of any record.
        viewModel.inRecord.observe(viewLifecycleOwner, { inRecord ->
            binding!!.emptyView.visibility = if (inRecord) View.GONE else View.VISIBLE
        })

        // Hook player events
        player.addListener(this)
        // Listener and texture view are attached per view; onDestroyView undoes both, so a
        // recreated view binds them again here.
        player.setVideoTextureView(binding!!.textureView)

        // Show track info at the top
        binding!!.apply {
            toolbar.apply {
                // Formats startTime, the day start in epoch milliseconds, as the full localized
                // date.
                title = DateFormat.getDateInstance(DateFormat.FULL).format(startTime)
                setNavigationOnClickListener { requireActivity().onBackPressed() }
            }
            // Scroll callbacks from the time picker arrive in onScrolled and onUserScroll.
            timePicker.setListener(this@SleepVideoFragment)

            videoLayout.setOnSingleTapListener {
                if (controls.visibility == View.VISIBLE) {
                    // A tap toggles the controls; the immediate hide message still does nothing
                    // while the video is paused.
                    controlsHandler.sendEmptyMessage(1)
                } else {
                    controlsHandler.sendEmptyMessage(0)
                }
            }

            playPauseButton.setOnClickListener {
                if (player.isPlaying) {
                    player.pause()
                } else {
                    player.play()
                }
            }

            skipForwardButton.setOnClickListener {
                controlsHandler.sendEmptyMessage(0)
                // Jumps to the next multiple of 10 s within the current item: 23 400 ms becomes 30
                // 000 ms, and 30 000 ms becomes 40 000 ms.
                val seekPosition = (player.currentPosition / 10000 + 1) * 10000
                player.seekTo(seekPosition)
            }

            skipBackButton.setOnClickListener {
                controlsHandler.sendEmptyMessage(0)
                // Steps back exactly 10 s from the current item position, unlike the forward
                // buttons, which round up to a 10 s boundary.
                player.seekTo(player.currentPosition - 10.seconds.inWholeMilliseconds)
            }

            fasterButton.setOnClickListener {
                // Cycles up through PLAYBACK_SPEEDS; from 8x, the last entry, it wraps back to 1x.
                var newSpeedIndex = speedIndex
                if (speedIndex == PLAYBACK_SPEEDS.size - 1) {
                    newSpeedIndex = 0
                } else {
                    newSpeedIndex = speedIndex + 1
                }
                speedIndex = newSpeedIndex
                player.setPlaybackSpeed(PLAYBACK_SPEEDS[newSpeedIndex])
            }

            backButton.setOnClickListener {
                controlsHandler.sendEmptyMessage(0)
                // Same exact 10 s step back as skipBackButton.
                player.seekTo(player.currentPosition - 10.seconds.inWholeMilliseconds)
            }

            streamProfile.setOnClickListener {
                controlsHandler.sendEmptyMessage(0)
                // Same round-up to the next 10 s boundary as skipForwardButton.
                val seekPosition = (player.currentPosition / 10000 + 1) * 10000
                player.seekTo(seekPosition)
            }

            replayButton.setOnClickListener {
                controlsHandler.sendEmptyMessage(0)
                // Same exact 10 s step back as skipBackButton.
                player.seekTo(player.currentPosition - 10.seconds.inWholeMilliseconds)
            }

            fastForwardButton.setOnClickListener {
                controlsHandler.sendEmptyMessage(0)
                // Same round-up to the next 10 s boundary as skipForwardButton.
                val seekPosition = (player.currentPosition / 10000 + 1) * 10000
                player.seekTo(seekPosition)
            }

            playButton.setOnClickListener {
                if (player.isPlaying) {
                    player.pause()
                } else {
                    player.play()
                }
            }

            slowerButton.setOnClickListener {
                var newSpeedIndex = speedIndex
                // Cycles down; from 1x at index 0 it wraps to 8x at the last index.
                if (speedIndex == 0) {
                    newSpeedIndex = PLAYBACK_SPEEDS.size - 1
                } else {
                    newSpeedIndex = speedIndex - 1
                }
                speedIndex = newSpeedIndex
                player.setPlaybackSpeed(PLAYBACK_SPEEDS[newSpeedIndex])
            }

            rewindButton.setOnClickListener {
                controlsHandler.sendEmptyMessage(0)
                // Same exact 10 s step back as skipBackButton.
                player.seekTo(player.currentPosition - 10.seconds.inWholeMilliseconds)
            }

            forwardButton.setOnClickListener {
                controlsHandler.sendEmptyMessage(0)
                val seekPosition = (player.currentPosition / 10000 + 1) * 10000
                // Same round-up to the next 10 s boundary as skipForwardButton.
                player.seekTo(seekPosition)
            }

            // The filter picks which sleep states the previous and next event buttons jump to.
            filter.setOnClickListener(SleepVideoClickListener(this@SleepVideoFragment, 0))
            buttonPreviousEvent.setOnClickListener(VideoControlsListener(this@SleepVideoFragment, 2))
            buttonNextEvent.setOnClickListener(PlaybackSpeedListener(this@SleepVideoFragment, 1))

            // Each listener class receives this fragment and an index, and the same class serves
            // several buttons, which are told apart only by that index.
            playbackSpeedButton.setOnClickListener(PlaybackSpeedListener(this@SleepVideoFragment, 0))
            volumeButton.setOnClickListener(VideoControlsListener(this@SleepVideoFragment, 0))
            infoButton.setOnClickListener(VideoControlsListener(this@SleepVideoFragment, 1))
            fullscreenButton.setOnClickListener(SleepVideoClickListener(this@SleepVideoFragment, 2))
            // Save a clip of the recording around the position, or the frame on screen, to the cloud.
            clipButton.setOnClickListener(SkipBackListener(this@SleepVideoFragment, 0))
            screenshotButton.setOnClickListener(SkipForwardListener(this@SleepVideoFragment, 0))
        }

        // Applied once on creation so the layout matches the current orientation before any
        // configuration change arrives.
        adjustConstraintsForOrientation(resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Called only when the activity handles orientation changes itself instead of being
        // recreated.
        adjustConstraintsForOrientation(newConfig.orientation)
    }

    override fun onScrolled(fraction: Double) {
        // Seek to new time.
        var timestamp = viewModel.startTime + (fraction * 86400000L).toLong()
        viewModel.position.value = timestamp

        // Cancel previously launched scrollChanged job.
        viewModel.scrollJob?.cancel(null)

        // Launch a new scrollChanged job
        viewModel.scrollJob = viewModel.viewModelScope.launch {
            // The previous job is cancelled first, so fast scroll events leave only the latest
            // onScrollChanged running; viewModelScope runs it on the main thread.
            viewModel.onScrollChanged(timestamp)
        }
    }

    override fun onUserScroll(fraction: Double) {
        // A drag takes over the position: the timer stops so it cannot scroll the time line back,
        // and playback is held until a later records update sets playWhenReady again.
        progressTimer?.cancel()

        player.setPlayWhenReady(false)

        // Seek to new time.
        var timestamp = viewModel.startTime + (fraction * 86400000L).toLong()

        // Cancel old scrollIdle job.
        viewModel.stateJob?.cancel(null)

        // Launch new scrollIdle job.
        viewModel.stateJob = viewModel.viewModelScope.launch(Dispatchers.Default) {
            // Runs on Dispatchers.Default, off the main thread; cancelling the previous job first
            // means only the latest scroll position is acted on.
            viewModel.onScrollIdle(timestamp)
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        // 2: the player is buffering.
        if (state == 2) {
            // The spinner takes the button's place; INVISIBLE rather than GONE keeps the button's
            // layout space.
            binding!!.playPauseButton.visibility = View.INVISIBLE
            binding!!.bufferingIndicator.visibility = View.VISIBLE
        } else {
            binding!!.bufferingIndicator.visibility = View.GONE
            binding!!.playPauseButton.visibility = View.VISIBLE
        }
    }

    /**
     * Called when the player starts or stops playing. While it plays, the time line
     * follows the position of the player.
     */
    override fun onIsPlayingChanged(isLoading: Boolean) {
        // Cancelled on every change, so a stopped player leaves no timer running and a restarted
        // one never has two.
        progressTimer?.cancel()

        if (isLoading) {
            binding!!.bufferingIndicator.visibility = View.GONE
            binding!!.playPauseButton.apply {
                setImageResource(R.drawable.gallery_ic_pause_black_24dp)
                visibility = View.VISIBLE
            }

            // Sync the position and the time line with the player every 500 ms.
            progressTimer = Timer()
            // TimerTask runs on its own thread, so the work is posted to the UI thread; the
            // isResumed check skips ticks after the fragment pauses.
            progressTimer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread {
                        if (isResumed) {
                            // Items tagged at or after startTime give tag plus clip start plus
                            // position. An item that began before the day gives startTime plus
                            // position, which matches because its clip start is startTime minus
                            // its tag. Example: tag at startTime + 3 600 000, clip start 0 and
                            // position 90 000 give startTime + 3 690 000.
                            val timestamp = (player.currentMediaItem?.localConfiguration?.tag as? Long ?: 0L).let { mediaItemTimestamp ->
                                if (mediaItemTimestamp >= startTime) { mediaItemTimestamp + (player.currentMediaItem?.clippingConfiguration?.startPositionMs ?: 0L) + player.currentPosition }
                                else { startTime + player.currentPosition }
                            }
                            viewModel.position.value = timestamp
                            // Same day fraction as the position observer computes, with 24 * 3600
                            // * 1000 as the day length.
                            val timelineFraction = (timestamp - startTime).toDouble() / (24 * 3600 * 1000).toDouble()
                            binding!!.timePicker.scrollToFraction(timelineFraction)
                        }
                    }
                }
            }, 0, 500)

            // Showing the controls also schedules their hide, which takes effect now that the
            // player is playing.
            controlsHandler.sendEmptyMessage(0)
        } else {
            binding!!.playPauseButton.setImageResource(R.drawable.gallery_ic_play_arrow_black_24dp)
            // Pausing shows the controls; the hide that message schedules returns early while
            // nothing plays, so they stay up.
            controlsHandler.sendEmptyMessage(0)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Errors are only reported to Crashlytics; the shown code does not change the player or
        // the view in response.
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    /**
     * A host activity can implement this to hear when the time line is ready; onAttach picks it
     * up.
     */
    interface TimelineReadyListener {
        fun onTimelineReady()
    }

    var listener: TimelineReadyListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements the interface is stored; otherwise listener stays null.
        if (context is TimelineReadyListener) {
            this.listener = context
        }
    }

    /**
     * Only portrait and landscape change the layout; any other value, such as
     * ORIENTATION_UNDEFINED, leaves the constraints as they are.
     */
    private fun adjustConstraintsForOrientation(newConfiguration: Int) {
        val constraintSet = ConstraintSet()

        when (newConfiguration) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Place the stream profile button below the toolbar.
                constraintSet.run {
                    // Cloning copies the current constraints of the controls layout, so applying
                    // the set changes only the stream profile's top edge.
                    clone(binding!!.controls)
                    connect(R.id.streamProfile, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM)
                    applyTo(binding!!.controls)
                }
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                // Align the stream profile button with the top of the toolbar.
                constraintSet.run {
                    clone(binding!!.controls)
                    connect(R.id.streamProfile, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.TOP)
                    applyTo(binding!!.controls)
                }
            }
        }
    }

    companion object {
        @JvmField
        val PLAYBACK_SPEEDS = arrayOf<Float>(1f, 2f, 4f, 8f)
    }
}
