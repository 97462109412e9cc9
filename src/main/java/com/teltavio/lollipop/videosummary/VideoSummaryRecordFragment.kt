/*
 * Plays a half-day of recorded video as one ExoPlayer playlist and keeps it in step with a
 * horizontal time picker. The records observer turns each record into a clipped MediaItem tagged
 * with its start timestamp, so overlaps between records are trimmed and the last item stops twelve
 * hours after the summary's start. While playing, a 200 ms timer maps the player position back to
 * a fraction of that window to move the picker. User scrolls and picked-time changes flow through
 * the view model and end in a seek. The player is created lazily, outlives the view and is
 * released only in onDestroy.
 */
package com.teltavio.lollipop.videosummary

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.R
import com.teltavio.lollipop.videosummary.cvr.TimeLinearLayout
import com.teltavio.lollipop.videosummary.cvr.TimePickerHorizontalScrollView
import com.teltavio.lollipop.widget.VideoLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.DateFormat
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import app.listeners.EndTimeClickListener
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.ExoPlayer
import videosummary.RecordActionClickListener
import videosummary.RecordForwardClickListener
import videosummary.RecordNavClickListener
import videosummary.RecordRetakeClickListener
import videosummary.RecordRewindClickListener
import videosummary.UpdatePickedTimeCoroutine
import videosummary.VideoSummaryRecordViewModel

/**
 * Acts as its own player listener and picker scroll listener, so it is registered with both in
 * onViewCreated and must be removed from the player in onDestroyView.
 */
class VideoSummaryRecordFragment : Fragment(R.layout.fragment_vsr), Player.Listener, TimePickerHorizontalScrollView.ScrollListener {

    val viewModel: VideoSummaryRecordViewModel by viewModels()

    /**
     * Built on first access of player and needs an attached context; onDestroy checks
     * isInitialized so a player that was never used is not created just to be released.
     */
    private val playerLazy = lazy {
        ExoPlayer.Builder(requireContext())
            .build()
    }
    val player: ExoPlayer by playerLazy

    private var firstShow = true

    companion object {
        const val ZERO = 0
    }

    // Playback progress text
    private var timePicker: TimePickerHorizontalScrollView? = null
    private var primaryTimeText: TextView? = null
    private var secondaryTimeText: TextView? = null

    /**
     * Holds nothing between views, because it is cleared in onDestroyView.
     */
    private val cachedItems = mutableMapOf<Any, Any>()

    /**
     * Shares the comment TextView with setErrorVisible, so whichever of the two runs last decides
     * the text shown.
     */
    private fun setHintVisible(visible: Boolean) {
        view?.findViewById<TextView>(R.id.comment)?.apply {
            text = resources.getString(R.string.no_record_to_play)
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    val playIcon get() = view?.findViewById<ImageView>(R.id.icon_pause_play)
    val loadingLayout get() = view?.findViewById<FrameLayout>(R.id.divmain)
    private fun getOverlayView() = view?.findViewById<View>(R.id.layoutOverlay)

    fun setErrorVisible(visible: Boolean) {
        view?.findViewById<TextView>(R.id.comment)?.apply {
            text = resources.getString(R.string.error_play_record)
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * At most one timer is kept: each play/pause change and each user scroll cancels it before any
     * new one starts.
     */
    private var updateTimer : Timer ?= null

    /** Update UI for play/pause change */
    override fun onIsPlayingChanged(isPlaying: Boolean) {

        // Cancelling first means a new play event never leaves an older timer still moving the
        // picker.
        updateTimer?.cancel()
        if (isPlaying) {
            view?.findViewById<ImageView>(R.id.icon_pause_play)?.setImageResource(R.drawable.ic_pause_record)

            // Timer runs on its own thread, so each tick hops to the UI thread before reading the
            // player or touching views; the period is 1000 / 5 = 200 ms.
            updateTimer = Timer().apply {
                scheduleAtFixedRate(object: TimerTask() {
                    override fun run() {
                        activity?.runOnUiThread {
                            // The tag holds the record's start timestamp in ms, set when the
                            // MediaItem was built; an item without a Long tag counts as 0.
                            val itemPosition = player.currentMediaItem?.localConfiguration?.tag as? Long ?: ZERO.toLong()
                            val itemStartTimestamp = viewModel.summary.value?.startTimestamp ?: 0L
                            // startTimestamp is in seconds and is scaled to ms to match the record
                            // timestamps.
                            val videoBeginningTime = itemStartTimestamp * 1000
                            // An item that started before the window was clipped by exactly
                            // (window start - timestamp), so window start plus the clipped
                            // position gives the same absolute time as the else branch.
                            val playbackPosition = if (itemPosition < videoBeginningTime) {
                                videoBeginningTime + player.currentPosition
                            } else {
                                // currentPosition counts from the clip start, so the clip start is
                                // added back to reach an absolute time.
                                itemPosition + (player.currentMediaItem?.clippingConfiguration?.startPositionMs ?: 0L) + player.currentPosition
                            }
                            // Converts to a fraction of a twelve-hour window (43,200,000 ms); for
                            // example a position three hours past the window start gives
                            // 10,800,000 / 43,200,000 = 0.25.
                            val rate = (playbackPosition - videoBeginningTime).toDouble() / (DateUtils.DAY_IN_MILLIS.toDouble() / 2)

                            timePicker?.scrollToFraction(rate)
                            viewModel.updatePickedTime(rate)
                        }
                    }
                }, 0L, 1000L / 5)
            }

            // Only the first start of playback hides the overlay on its own, three seconds later
            // via message 1; later plays leave it as the user set it.
            if (firstShow) {
                overlayHandler.sendEmptyMessageDelayed(1, 3000)
                firstShow = false
            }
        } else {
            view?.findViewById<ImageView>(R.id.icon_pause_play)?.setImageResource(R.drawable.ic_play_record)
        }

    }

    /** Update UI for buffering status */
    override fun onPlaybackStateChanged(playbackState: Int) {
        // The numbers match ExoPlayer's Player.STATE_IDLE (1), STATE_BUFFERING (2), STATE_READY
        // (3) and STATE_ENDED (4).
        when (playbackState) {
            2 -> { // buffering
                loadingLayout?.visibility = View.VISIBLE
                playIcon?.visibility = View.INVISIBLE
                // A new buffering phase clears any error text left by an earlier onPlayerError.
                setErrorVisible(false)
            }
            3 -> { // ready
                loadingLayout?.visibility = View.GONE
                playIcon?.visibility = View.VISIBLE
            }
            4 -> { // ended
                loadingLayout?.visibility = View.GONE
                playIcon?.visibility = View.VISIBLE
            }
            1 -> { // idle
                loadingLayout?.visibility = View.GONE
                playIcon?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs on the main looper so the delayed hide and the tap toggles animate views on the UI
     * thread; message 0 fades the overlay in and message 1 fades it out.
     */
    private val overlayHandler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // Drops a pending delayed hide so the overlay just shown is not faded out by
                    // the timer from the first play.
                    removeMessages(1)
                    getOverlayView()?.let { view ->
                        view.animate().alpha(1.0f).setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                // Made visible at the start of the fade so the alpha change can be
                                // seen, the opposite of the fade-out, which sets GONE only at its
                                // end.
                                view.visibility = View.VISIBLE
                            }
                        }).start()
                    }
                }
                1 -> getOverlayView()?.let { view ->
                    view.animate().alpha(0.0f).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            view.visibility = View.GONE
                        }
                    }).start()
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Shows the error text and reports the exception to Crashlytics; playback is not retried
        // here.
        setErrorVisible(true)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientationUi(newConfig.orientation)
    }

    /**
     * Portrait switches to landscape and any other orientation, including undefined, switches to
     * portrait; the lock stays until onDestroyView resets it.
     */
    fun toggleOrientation() {
        activity?.let { activity ->
            activity.requestedOrientation = when (activity.resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            }
        }
    }

    fun toggleMute() {
        // Any volume other than zero counts as sound on, and unmuting always restores full volume
        // 1f rather than an earlier level.
        if (player.volume != 0f) {
            player.setVolume(0f)
            // Both the landscape and the portrait volume icons are updated so the two layouts stay
            // in agreement.
            view?.findViewById<ImageView?>(R.id.icon_volume)?.setImageResource(R.drawable.ic_mute_30px)
            view?.findViewById<ImageView?>(R.id.icon_volume_portrait)?.setImageResource(R.drawable.ic_mute_30px)
        } else {
            player.setVolume(1f)
            view?.findViewById<ImageView?>(R.id.icon_volume)?.setImageResource(R.drawable.ic_sound_30px)
            view?.findViewById<ImageView?>(R.id.icon_volume_portrait)?.setImageResource(R.drawable.ic_sound_30px)
        }
    }

    /** Steps the speed through 1x, 2x, 4x and 8x, then back to 1x */
    fun cycleSpeed() {
        // Only updates the view model; the speed observer applies it to the player and swaps the
        // icons, and any unexpected value falls back to 1x.
        viewModel.speed.value = when (viewModel.speed.value) {
            1f -> 2f
            2f -> 4f
            4f -> 8f
            else -> 1f
        }
    }

    /** Update horizontal scroll view timestamp */
    override fun onUserScrolled(rate: Double) {
        // Stops the timer and pauses so the ticks do not drag the picker back while the user is
        // choosing a time.
        updateTimer?.cancel()
        player.setPlayWhenReady(false)
        // Cancelling the previous job means only the coroutine for the most recent scroll keeps
        // running.
        viewModel.job?.cancel()
        viewModel.job = viewModel.viewModelScope.launch { UpdatePickedTimeCoroutine(viewModel, rate)() }
    }

    override fun onScrolled(rate: Double) {
        // Unlike onUserScrolled, this only updates the picked time and leaves the player and the
        // timer alone.
        viewModel.updatePickedTime(rate)
    }

    override fun onStop() {
        super.onStop()

        // Only pauses here. The player is kept until onDestroy.
        player.setPlayWhenReady(false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released here and not in onDestroyView because the player is kept across view
        // re-creation.
        if (playerLazy.isInitialized()) player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the lock set by toggleOrientation so it does not outlast this screen.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        // The listener is removed so the player does not call back into this fragment without a
        // view. The player itself is released in onDestroy.
        player.removeListener(this)

        timePicker = null

        primaryTimeText = null
        secondaryTimeText = null

        // Removes pending show and hide messages so none of them run against a view that is gone.
        overlayHandler.removeCallbacksAndMessages(null)

        cachedItems.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The theme must be set on the inflater's context before the base class inflates the
        // layout given to the constructor, or the views would not pick it up.
        inflater.context.setTheme(R.style.Theme_VideoSummary)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Also called from onViewCreated, so a view created in landscape starts in the right state.
     */
    fun applyOrientationUi(newOrientation: Int) {
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the immersive flags hide both system bars while keeping the layout
            // stable.
            requireActivity().window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN) // hide status bar
            view?.findViewById<TextView>(R.id.text_date)?.gravity = Gravity.START
            view?.findViewById<View>(R.id.layoutInfo)?.visibility = View.GONE
            // Only one time label is shown at a time, primaryTimeText in portrait and
            // secondaryTimeText in landscape; the timeText observer writes both so either one is
            // current.
            view?.findViewById<View>(R.id.primaryTimeText)?.visibility = View.GONE
            view?.findViewById<View>(R.id.layout_landscape_actions)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.secondaryTimeText)?.visibility = View.VISIBLE
        } else {
            requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            view?.findViewById<TextView>(R.id.text_date)?.gravity = Gravity.CENTER
            view?.findViewById<View>(R.id.layoutInfo)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.primaryTimeText)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.layout_landscape_actions)?.visibility = View.GONE
            view?.findViewById<View>(R.id.secondaryTimeText)?.visibility = View.GONE
        }
    }

    /** Do initial setup for each view element */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applies the layout for the current orientation before any listeners or observers are
        // attached.
        applyOrientationUi(resources.configuration.orientation)
        
        // Each listener class is shared by several buttons and told apart by the number passed
        // with the fragment.
        view.findViewById<ImageView>(R.id.imgBack).setOnClickListener(RecordNavClickListener(this, 0))

        // A single tap on the video toggles the overlay through the same handler used for the
        // delayed auto-hide.
        view.findViewById<VideoLayout>(R.id.videoLayout).setOnSingleTapListener {
            if (getOverlayView()?.visibility == View.VISIBLE) {
                overlayHandler.sendEmptyMessage(1)
            } else {
                overlayHandler.sendEmptyMessage(0)
            }
        }

        view.findViewById<ImageView>(R.id.imgForward2x).setOnClickListener(RecordForwardClickListener(this, 1))
        view.findViewById<ImageView>(R.id.imgRewind2x).setOnClickListener(RecordRewindClickListener(this, 1))
        view.findViewById<ImageView>(R.id.icon_pause_play).setOnClickListener(RecordActionClickListener(this, 1))
        view.findViewById<ImageView>(R.id.imgDateTimeBack).setOnClickListener(RecordNavClickListener(this, 2))
        view.findViewById<ImageView>(R.id.imgShowDateTime).setOnClickListener(RecordRetakeClickListener(this, 2))
        view.findViewById<ImageView>(R.id.icon_forward_30s).setOnClickListener(RecordForwardClickListener(this, 2))
        view.findViewById<ImageView>(R.id.icon_rewind_30s).setOnClickListener(RecordRewindClickListener(this, 2))
        view.findViewById<ImageView>(R.id.icon_speed).setOnClickListener(RecordActionClickListener(this, 2))
        view.findViewById<ImageView>(R.id.icon_volume).setOnClickListener(RecordNavClickListener(this, 3))
        view.findViewById<ImageView>(R.id.icon_replay).setOnClickListener(RecordRetakeClickListener(this, 0))
        view.findViewById<ImageView>(R.id.icon_forward_30s_portrait).setOnClickListener(RecordForwardClickListener(this, 0))
        view.findViewById<ImageView>(R.id.icon_rewind_30s_portrait).setOnClickListener(RecordRewindClickListener(this, 0))
        view.findViewById<ImageView>(R.id.icon_speed_portrait).setOnClickListener(RecordActionClickListener(this, 0))
        view.findViewById<ImageView>(R.id.icon_volume_portrait).setOnClickListener(RecordNavClickListener(this, 1))
        view.findViewById<ImageView>(R.id.icon_replay_portrait).setOnClickListener(RecordRetakeClickListener(this, 1))

        timePicker = view.findViewById<TimePickerHorizontalScrollView>(R.id.scrollView).apply {
            setListener(this@VideoSummaryRecordFragment)
        }

        primaryTimeText = view.findViewById<TextView>(R.id.primaryTimeText)
        secondaryTimeText = view.findViewById<TextView>(R.id.secondaryTimeText)

        // The new TextureView is attached on each view creation, since the player outlives earlier
        // views.
        player.setVideoTextureView(view.findViewById<TextureView>(R.id.videoLayoutExoPlayer))

        player.addListener(this)

        // Consume summary
        viewModel.summary.observe(viewLifecycleOwner) { summary ->
            viewModel.updatePickedTime(0.0)
            // A new summary resets the picked time to the start of the window, then labels the
            // date and the time strip from the start in ms.
            val startTime = summary.startTimestamp * 1000
            view.findViewById<TextView>(R.id.text_date).text = DateFormat.getDateInstance().format(startTime)
            view.findViewById<TimeLinearLayout>(R.id.timeLinearLayout).setTimeToEachTextView(startTime)
        }

        // Consume record list
        viewModel.records.observe(viewLifecycleOwner) { list ->
            val startTime = (viewModel.summary.value?.startTimestamp ?: 0L) * 1000

            // Build a new MediaItem list and update the player timeline
            val newItems = mutableListOf<MediaItem>()
            // Each record becomes one playlist item; the clipping assumes the list is ordered by
            // timestamp, since each item is trimmed against the one before it.
            list.forEachIndexed { index, record ->
                // Clip the unavailable parts of this item
                val clipStartMs = if (index == 0) {
                    // If it's the first record of the day, it should start from the beginning of the day
                    (startTime - record.timestamp).coerceAtLeast(0L)
                } else {
                    // If not, it should start from previous end
                    val previous = list[index - 1]
                    (previous.timestamp + previous.duration - record.timestamp).coerceAtLeast(0L)
                }
                // Long.MIN_VALUE keeps the item playing to the end of its source
                val clipEndMs = if (index == list.size - 1) {
                    // If it's the last record of the day, it should end at the end of the day
                    val overMs = record.timestamp + record.duration - (startTime + DateUtils.HOUR_IN_MILLIS * 12)
                    // Example: a 30-minute record that ends 10 minutes past the window end has
                    // overMs = 600,000, so the clip ends at 1,800,000 - 600,000 = 1,200,000 ms.
                    if (overMs > 0) record.duration - overMs else Long.MIN_VALUE
                } else {
                    Long.MIN_VALUE
                }
                // For a middle record starting 10:03 after one running 10:00 to 10:05, the clip
                // start is 2 minutes (120,000 ms), so the overlap plays only once.
                newItems.add(MediaItem.Builder().apply {
                    setUri(record.url)
                    // Use tag to store timestamp so we can use it as needed
                    setTag(record.timestamp)
                    // Apply the 'holes' we created
                    setClipStartPositionMs(clipStartMs)
                    setClipEndPositionMs(clipEndMs)
                }.build())
            }

            // Replaces the whole playlist each time the records change, then prepare loads it.
            player.setMediaItems(newItems)

            player.prepare()

            viewModel.summary.value?.run {
                // Find target offset
                val targetOffset = getTargetOffset(viewModel.position)?.toLong()
                targetOffset?.run {
                    // The offset is used as an absolute time in ms, so subtracting the window
                    // start and dividing by twelve hours gives the picker fraction.
                    val targetPosition = (this@run - startTimestamp * 1000) / (DateUtils.DAY_IN_MILLIS.toDouble() / 2)
                    timePicker?.scrollToFraction(targetPosition)
                    viewModel.updatePickedTime(targetPosition)

                    // Setting pickedTime triggers the pickedTime observer below, which seeks to
                    // this time and starts playback.
                    viewModel.pickedTime.value = this@run
                }
            }
        }

        // Consume picked time
        viewModel.pickedTime.observe(viewLifecycleOwner) { pickedTime ->
            viewModel.records.value?.let { list ->
                val index = list.indexOfFirst { pickedTime >= it.timestamp && pickedTime < it.timestamp + it.duration }
                // A picked time that falls in no record only shows the no-record hint; the player
                // keeps its current item and position.
                if (index != -1) {
                    setHintVisible(false)
                    // Seeks within that item by the offset from the item's clipped start.
                    val windowStart = (viewModel.summary.value?.startTimestamp ?: 0L) * 1000
                    // Recomputes the same clip start used when the MediaItem was built, so the
                    // seek offset is relative to the clipped item.
                    val clipStartMs = if (index == 0) {
                        (windowStart - list[index].timestamp).coerceAtLeast(0L)
                    } else {
                        (list[index - 1].timestamp + list[index - 1].duration - list[index].timestamp).coerceAtLeast(0L)
                    }
                    // Example: with a clip start of 120,000 ms and a picked time 300,000 ms after
                    // the record's timestamp, the seek lands 180,000 ms into the item.
                    player.seekTo(index, pickedTime - list[index].timestamp - clipStartMs)
                    player.setPlayWhenReady(true)
                } else {
                    setHintVisible(true)
                }
            }
        }
        // Consume time text
        viewModel.timeText.observe(viewLifecycleOwner) { value ->
            primaryTimeText?.text = value
            secondaryTimeText?.text = value
        }
        // Consume speed value
        viewModel.speed.observe(viewLifecycleOwner) { value ->
            player.setPlaybackParameters(player.playbackParameters.withSpeed(value))
            // Only 8, 4 and 2 get their own icons; any other speed shows the 1x icon even though
            // the player uses the real value.
            if (value == 8f) {
                view.findViewById<ImageView?>(R.id.icon_speed)?.setImageResource(R.drawable.ic_8x_30px)
                view.findViewById<ImageView?>(R.id.icon_speed_portrait)?.setImageResource(R.drawable.ic_8x_30px)
            } else if (value == 4f) {
                view.findViewById<ImageView?>(R.id.icon_speed)?.setImageResource(R.drawable.ic_4x_30px)
                view.findViewById<ImageView?>(R.id.icon_speed_portrait)?.setImageResource(R.drawable.ic_4x_30px)
            } else if (value == 2f) {
                view.findViewById<ImageView?>(R.id.icon_speed)?.setImageResource(R.drawable.ic_2x_30px)
                view.findViewById<ImageView?>(R.id.icon_speed_portrait)?.setImageResource(R.drawable.ic_2x_30px)
            } else {
                view.findViewById<ImageView?>(R.id.icon_speed)?.setImageResource(R.drawable.ic_1x_30px)
                view.findViewById<ImageView?>(R.id.icon_speed_portrait)?.setImageResource(R.drawable.ic_1x_30px)
            }
        }
        // Consume busy flag
        viewModel.busy.observe(viewLifecycleOwner) { busy ->
            view.findViewById<FrameLayout?>(R.id.layout_overlay_busy)?.visibility = if (busy) View.VISIBLE else View.GONE
            // While busy, the player actions and the overlay are hidden behind the busy layer and
            // come back when the flag clears.
            view.findViewById<View>(R.id.layout_player_actions).visibility = if (busy) View.GONE else View.VISIBLE
            getOverlayView()?.visibility = if (busy) View.GONE else View.VISIBLE
        }
    }

    /**
     * Runs in the view lifecycle scope, so the upload is cancelled if the view is destroyed.
     */
    fun onCapture(button: View) {
        viewLifecycleOwner.lifecycleScope.launch {
            button.visibility = View.INVISIBLE
            view?.findViewById<View?>(R.id.progress_capture)?.visibility = View.VISIBLE
            view?.findViewById<View?>(R.id.text_capture)?.visibility = View.VISIBLE
            // If the TextureView has no bitmap nothing is uploaded, but the button and progress
            // views are still restored below.
            view?.findViewById<TextureView?>(R.id.videoLayoutExoPlayer)?.bitmap?.let { bitmap ->
                val response = viewModel.uploadImage(bitmap)
                // A code of 1 counts as success and offers a View action; any other code shows the
                // response body, which must then be non-null.
                if (response.code == 1) {
                    view?.let { v ->
                        Snackbar.make(v, R.string.save_success, Snackbar.LENGTH_LONG)
                            .setAction(R.string.view, RecordRetakeClickListener(this@VideoSummaryRecordFragment, 3))
                            .show()
                    }
                } else {
                    view?.let { Snackbar.make(it, response.body!!, Snackbar.LENGTH_LONG).show() }
                }
            }
            // Restores the button and hides the progress only after the upload has finished.
            button.visibility = View.VISIBLE
            view?.findViewById<View?>(R.id.progress_capture)?.visibility = View.GONE
            view?.findViewById<View?>(R.id.text_capture)?.visibility = View.GONE
        }
    }

    /**
     * Mirrors onCapture for a clip at the picked time.
     */
    fun onClip(button: View) {
        viewLifecycleOwner.lifecycleScope.launch {
            button.visibility = View.GONE
            view?.findViewById<View?>(R.id.progress_clip)?.visibility = View.VISIBLE
            view?.findViewById<View?>(R.id.text_clip)?.visibility = View.VISIBLE
            // Requires both the summary and a picked time to be set; a null here throws before any
            // request is made.
            val summary = viewModel.summary.value!!
            val cameraId = summary.cameraId
            val pickedTime = viewModel.pickedTime.value!!
            val response = viewModel.clipAt(cameraId, pickedTime)
            if (response.code == 1) {
                view?.let { v ->
                    Snackbar.make(v, R.string.save_success, Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.view), EndTimeClickListener(this@VideoSummaryRecordFragment, viewModel, 10))
                        .show()
                }
            } else {
                // On failure the response body is shown as the message, so it must not be null
                // here.
                view?.let { Snackbar.make(it, response.body!!, Snackbar.LENGTH_LONG).show() }
            }

            // The button comes back and the progress views hide once the request has finished,
            // whichever result came back.
            button.visibility = View.VISIBLE
            view?.findViewById<View?>(R.id.progress_clip)?.visibility = View.GONE
            view?.findViewById<View?>(R.id.text_clip)?.visibility = View.GONE
        }
    }
}
