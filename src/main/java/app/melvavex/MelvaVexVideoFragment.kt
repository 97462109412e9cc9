/*
 * Plays one gallery video in an ExoPlayer under a custom overlay made of a mask, time and duration
 * labels, a play/pause button and a seek bar. The player is created lazily, bound to the
 * PlayerView and listened to in onViewCreated, unhooked in onDestroyView and released in
 * onDestroy, so it survives view recreation. The selected gallery item reaches the player through
 * LiveDataObserver2 kind 0, and player callbacks keep the overlay in step. A main-thread Handler
 * uses three message codes: 1 ticks the time label and seek bar each second while playing, 2 hides
 * the overlay after a delay, and 3 steps the seek bar thumb fade.
 */
package app.melvavex

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class MelvaVexVideoFragment : BaseMelvaVexDetailFragment(), Player.Listener {

    companion object

    val player: ExoPlayer by lazy { ExoPlayer.Builder(requireContext()).build() }

    val viewModel: MelvaVexViewModel by activityViewModel()

    /**
     * The codes 0xF and 1, 2 and 3 evaluate to 1, 2 and 3. All posted work runs on the main
     * thread, so it can touch views directly.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // update time & progress
                0xF and 0x0001 -> {
                    // A tick that arrives while the fragment is hidden is dropped and not
                    // rescheduled. onIsPlayingChanged starts the chain again on the next play.
                    if (!isVisible) return

                    if (player.isPlaying) {
                        updateTimeAndProgress(player.currentPosition.toInt())
                        // Removing any pending tick before scheduling keeps at most one queued, so
                        // repeated starts do not make the clock run faster.
                        removeMessages(0xF and 0x0001)
                        sendEmptyMessageDelayed(0xF and 0x0001, 1000)
                    }
                }
                // hide the controls
                0xF and 0x0002 -> {
                    setVideoControlsAlpha(0f)
                    removeMessages(0xF and 0x0002)
                }
                // animate controls view
                0xF and 0x0003 -> {
                    if (!isVisible) return

                    // arg1 is the target thumb alpha, 255 or 0, and arg2 is a step counter
                    // starting at 0. When fading in, step n gives n times 25.5, so 10 steps of 30
                    // ms reach 255; step 4, for example, gives 102.
                    if (msg.arg1 == 0xFF) {
                        msg.arg2++
                        requireView().findViewById<SeekBar>(R.id.seekbar_baby_gallery_video).apply {
                            thumb.alpha = (msg.arg2 * (0xFF.toFloat() / 10)).toInt()
                        }
                    } else {
                        // When fading out, arg2 runs from -1 down to -10 and alpha is (arg2 + 10)
                        // times 25.5: -1 gives 229 and -10 gives 0.
                        msg.arg2--
                        requireView().findViewById<SeekBar>(R.id.seekbar_baby_gallery_video).apply {
                            thumb.alpha = ((msg.arg2 + 10) * 0xFF / 10f).toInt()
                        }
                    }

                    if (requireView().findViewById<SeekBar>(R.id.seekbar_baby_gallery_video).thumb.alpha != msg.arg1) {
                        // The Looper recycles a Message once handleMessage returns, so a copy
                        // carrying the updated counter is queued instead of the original.
                        val msgCopy = Message().apply { copyFrom(msg) }
                        sendMessageDelayed(msgCopy, 30)
                    }
                }
            }
        }
    }

    /**
     * Fades the five overlay views together and starts a matching thumb fade through message 3
     * only when the thumb is not already at the target. It then tells the detail listener that
     * edit mode is on exactly when alpha is 0. Nothing happens while the fragment is not visible.
     */
    fun setVideoControlsAlpha(alpha: Float) {
        // Cancelling a running thumb fade first keeps an older fade in the opposite direction from
        // fighting the new one.
        handler.removeMessages(0xF and 0x0003)
        if (isVisible) {
            requireView().findViewById<View>(R.id.view_baby_gallery_video_mask).animate().alpha(alpha)
            requireView().findViewById<TextView>(R.id.textview_baby_gallery_detail_time).animate().alpha(alpha)

            requireView().findViewById<TextView>(R.id.textview_baby_gallery_detail_duration).animate().alpha(alpha)
            requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action).animate().alpha(alpha)
            requireView().findViewById<SeekBar>(R.id.seekbar_baby_gallery_video).animate().alpha(alpha)

            val msg = Message()
            msg.what = (0xF and 0x0003)
            msg.arg1 = (0xFF * alpha).toInt()
            if (requireView().findViewById<SeekBar>(R.id.seekbar_baby_gallery_video).thumb.alpha != msg.arg1)
                handler.sendMessage(msg)
            requireBabyDetailListener().onEditModeChanged(alpha == 0f)
        }
    }

    fun findCachedView(viewId: Int): View? = view?.findViewById(viewId)

    fun findViewCached(viewId: Int): View? = findCachedView(viewId)

    fun updateTimeAndProgress(time: Int /*ms*/) {
        // The time is rounded to whole seconds and negatives clamp to 0, so 5400 ms shows 0:05 and
        // 75400 ms shows 1:15. The seek bar takes raw milliseconds because its max is set to the
        // duration in ms.
        val sec = Math.max(0, Math.round(time / 1000f))
        view?.findViewById<TextView>(R.id.textview_baby_gallery_detail_time)?.apply {
            text = if (sec < 10) "0:0$sec" else "${sec / 60}:${(sec % 60).toString().padStart(2, '0')}"
        }
        view?.findViewById<SeekBar>(R.id.seekbar_baby_gallery_video)?.apply {
            progress = time
        }
    }

    /**
     * The observers are tied to the view lifecycle, so they detach when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.run {
            babyGalleries.observe(viewLifecycleOwner, LiveDataObserver(this@MelvaVexVideoFragment, 0))
            selectedGallery.observe(viewLifecycleOwner, LiveDataObserver2(this@MelvaVexVideoFragment, 0))
            toastMessage.observe(viewLifecycleOwner, BabySelectorObserver(this@MelvaVexVideoFragment, 0))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.melva_vex_video_fragment, container, false)
    }

    /**
     * Detaching the listener here keeps player callbacks, which call requireView, from reaching a
     * fragment that has no view.
     */
    override fun onDestroyView() {
        player.removeListener(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    /**
     * Each start shows the overlay and schedules it to hide after 3 seconds.
     */
    override fun onStart() {
        super.onStart()
        viewModel.run {
            setVideoControlsAlpha(1f)
        }
        handler.removeMessages(0xF and 0x0002)
        handler.sendEmptyMessageDelayed(0xF and 0x0002, 3000)
    }

    override fun onStop() {
        super.onStop()
        // Playback is paused without being released, so it can resume from the same position.
        player.playWhenReady = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<PlayerView>(R.id.video_view).player = player
        player.addListener(this)

        requireView().findViewById<View>(R.id.view_baby_gallery_video_mask)
            .setOnClickListener {
                // Tapping the mask toggles the overlay based on its current alpha. Showing the
                // overlay restarts the 3-second auto-hide.
                viewModel.also { viewModel ->
                    if (requireView().findViewById<View>(R.id.view_baby_gallery_video_mask).alpha == 1f)
                        setVideoControlsAlpha(0f)
                    else {
                        setVideoControlsAlpha(1f)
                        handler.removeMessages(0xF and 0x0002)
                        handler.sendEmptyMessageDelayed(0xF and 0x0002, 3000)
                    }
                }
            }

        requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action).setOnClickListener {
            viewModel.also {
                if (player.isPlaying) {
                    player.playWhenReady = false
                } else {
                    // Once playback has ended, pressing play restarts from 0 instead of staying on
                    // the last frame.
                    if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
                    player.playWhenReady = true
                }
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.layout_baby_gallery_detail_video).setOnClickListener {
            if (player.isPlaying) {
                player.playWhenReady = false
            }

        }

        requireView().findViewById<SeekBar>(R.id.seekbar_baby_gallery_video).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags seek, because updateTimeAndProgress also fires this callback and
                // must not trigger another seek.
                if (fromUser) {
                    viewModel.run {
                        player.playWhenReady = false
                        updateTimeAndProgress(progress)
                        player.seekTo(progress.toLong())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While the user drags, the tick and the auto-hide are cancelled, so neither moves
                // the thumb nor hides the bar under the finger.
                handler.removeMessages(0xF and 0x0001)
                handler.removeMessages(0xF and 0x0002)

                setVideoControlsAlpha(1f)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.also {
                    // Resuming fires onIsPlayingChanged, which restarts the tick and the
                    // auto-hide.
                    player.playWhenReady = true
                }
            }
        })
        requireView().findViewById<SeekBar>(R.id.seekbar_baby_gallery_video).setSplitTrack(false)
    }

    // playback state changed
    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            // ready
            3 -> {
                requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_video).visibility = View.GONE
                requireView().findViewById<SeekBar>(R.id.seekbar_baby_gallery_video).run {
                    max = player.duration.toInt()
                    visibility = View.VISIBLE
                }

                // set total time
                val sec = (player.duration % (60 * 1000)) / 1000
                val time = "${player.duration / (60 * 1000)}:${if (sec < 10) "0$sec" else "$sec"}"
                requireView().findViewById<TextView>(R.id.textview_baby_gallery_detail_duration).text = time

                updateTimeAndProgress(player.currentPosition.toInt())
            }
            // ended
            4 -> {
                // The auto-hide is cancelled so the overlay stays visible at the end, with the bar
                // shown full.
                handler.removeMessages(0xF and 0x0002)

                setVideoControlsAlpha(1f)
                updateTimeAndProgress(player.duration.toInt())
            }
            // buffering
            2 -> {
                // show progress bar
                requireView().findViewById<ProgressBar>(R.id.progress_gallery_detail_video).visibility = View.VISIBLE
                // The spinner replaces the play button until onIsPlayingChanged hides the spinner
                // and shows the button again.
                requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action).visibility = View.GONE
            }
            else -> Unit
        }
    }

    // playing state changed
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress_gallery_detail_video).visibility = View.GONE

        // toggle playing status
        when (isPlaying) {
            true -> {
                requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action).setImageResource(R.drawable.video_pause_48dp)
                // The first tick is aligned to the next whole second; at 2300 ms, for example, it
                // fires after 700 ms.
                handler.sendEmptyMessageDelayed(0xF and 0x0001, 1000 - (player.currentPosition % 1000))
                // Starting playback arms the 3-second auto-hide, while pausing schedules none.
                handler.sendEmptyMessageDelayed(0xF and 0x0002, 3000)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action).setImageResource(R.drawable.video_play_48dp)
            }
        }

        requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action).visibility = View.VISIBLE
    }

    // player error
    override fun onPlayerError(error: PlaybackException) {
        // Playback errors are only reported to Crashlytics, and the overlay is left as it is.
        FirebaseCrashlytics.getInstance().recordException(error)
    }


}
