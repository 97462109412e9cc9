/*
 * Shows one camera's live stream, or a playlist of recorded clips, over a still snapshot, with a
 * fading control panel and buttons whose actions go to the host activity through Listener. The
 * fragment binds to StreamingService in onStart and unbinds in onStop. It also registers with
 * CameraStatusHub and with the shared CameraViewModel's preference listener, and its observers
 * turn view-model LiveData into view changes. Service and player callbacks arrive off the UI
 * thread, so they post to it through runOnUiThread, LiveData.postValue or the main-looper
 * uiHandler. One shared Timer drives whichever periodic update is active, and each new schedule
 * cancels the previous one.
 */
package app.cameraview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageSwitcher
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Record
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.databinding.LiveViewBinding
import app.repository.CameraStatusHub
import app.api.ApiResponse
import app.listeners.ViewClickHandler
import app.camera.dialog.AppRequestManager
import app.camera.dialog.ImageRequestBuilder
import app.camera.dialog.UrlCacheKey
import app.media.AppUtils
import camera.session.PlaybackSession
import camera.session.PlaylistPlayer
import messaging.CameraStatus
import app.melvavex.ViewStateObserver2
import telemetry.PlaybackEventReporter
import kotlinx.coroutines.coroutineScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import java.util.Timer
import java.util.TimerTask
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.teltavio.lollipop.config.AppConfig

class LiveViewFragment : Fragment(), ServiceConnection, CameraStatusHub.CameraStateListener,
    StreamingService.CameraEventListener, PlaybackSession.SessionListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        /**
         * Speed multipliers, in ascending order.
         */
        val PLAYBACK_SPEEDS = floatArrayOf(1f, 2f, 4f, 8f)

        // The snapshot URL is shown until the live picture arrives.
        fun newInstance(snapshot: String?) = LiveViewFragment().apply {
            arguments = Bundle().apply { putString("snapshot", snapshot) }
        }
    }

    /**
     * Non-null only from onCreateView to onDestroyView; every binding!! below relies on being
     * called inside that window.
     */
    @JvmField var binding: LiveViewBinding? = null
    /**
     * Set in onAttach, which rejects any host that does not implement Listener.
     */
    lateinit var listener: Listener
    /**
     * Assigned when the service connects and cleared in onStop; null means no service calls are
     * made.
     */
    @JvmField var streamingService: StreamingService? = null
    /**
     * Created in onViewCreated and released in onDestroyView, so it is only usable while the view
     * exists.
     */
    lateinit var exoSession: PlaylistPlayer
    /**
     * Only one timer runs at a time: startPositionTimer and the CVR or Event branches of
     * onPlayStarted each cancel the current timer before replacing it.
     */
    @JvmField var timer: Timer? = null
    /**
     * Holds the latest statusText thumbnail load, so a newer status can cancel a load that is
     * still running.
     */
    var thumbnailRequest: FutureTarget<Drawable>? = null
    @JvmField var mode: Int = 0

    /**
     * Scoped to the activity through Koin, so this fragment shares the instance with the host and
     * with anything else in that activity.
     */
    val preferences: CameraViewModel by activityViewModel()
    /**
     * Returns the same view-model instance as preferences.
     */
    val viewModel: CameraViewModel get() = preferences

    /**
     * Runs on the main looper, so the fades can touch views. Message 1 fades the control panel in
     * and message 2 fades it out. onStop clears any messages still queued.
     */
    val uiHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val controlsView: ConstraintLayout = binding!!.layoutVideoControlPanel
                    controlsView.animate().alpha(1.0f).setListener(FadeInListener(controlsView)).start()
                }
                2 -> {
                    val controlsView: ConstraintLayout = binding!!.layoutVideoControlPanel
                    controlsView.animate().alpha(0.0f).setListener(FadeOutListener(controlsView)).start()
                }
            }
        }
    }

    // --------------------------------------------------------------------
    // Lifecycle
    // --------------------------------------------------------------------

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This throws IllegalArgumentException when the host does not implement
        // Listener.
        require(context is Listener) { "context should implement Listener" }
        listener = context
    }

    /**
     * Only the time text depends on orientation, and the loading animation is hidden after every
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        newConfig.toString()
        updateLayoutForOrientation(newConfig.orientation)
        binding!!.loadingAnimation.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LiveViewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Clears the player listener before release so no session callbacks reach a fragment whose
     * binding is already gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        exoSession.setListener(null)
        exoSession.player.release()
    }

    /**
     * Registration is paired with onResume, so mute changes made while paused are not applied to
     * the player until it is rebuilt in onViewCreated.
     */
    override fun onPause() {
        super.onPause()
        preferences.unregisterSharedPreferenceListener(this)
    }

    override fun onPictureInPictureModeChanged(isInPipMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPipMode)
        val b = binding!!

        // A non-null pendingCameraId marks that the view is in picture-in-picture. onStop reads it
        // to report and clear the picture-in-picture state.
        streamingService?.pendingCameraId = if (isInPipMode) preferences.cameraId else null

        streamingService?.attachPreview(preferences.cameraId, b.playbackView)

        // In picture-in-picture only the video stays visible; leaving it restores the panel,
        // title, info text and back button.
        b.layoutVideoControlPanel.visibility = if (isInPipMode) View.GONE else View.VISIBLE
        b.titleText.visibility = if (isInPipMode) View.GONE else View.VISIBLE
        b.infoText.visibility = if (isInPipMode) View.GONE else View.VISIBLE
        b.backButton.visibility = if (isInPipMode) View.GONE else View.VISIBLE

        context?.let {
            val reporter = PlaybackEventReporter.Companion.getInstance(it)
            if (isInPipMode)
                reporter.sendEvent(preferences.cameraId, "camera_pip_start", null)
            else
                reporter.sendEvent(preferences.cameraId, "camera_pip_stop", null)
        }
    }

    override fun onResume() {
        super.onResume()
        preferences.registerSharedPreferenceListener(this)
    }

    /**
     * The service is stored even when the fragment is not resumed, but the setup below is skipped
     * in that case. The hasLoadedCameras observer runs its body once: after the first true value
     * it removes itself.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        streamingService = (service as StreamingService.ServiceBinder).getService()
        if (!isResumed) return
        val service = streamingService ?: return
        service.hasLoadedCameras.observe(viewLifecycleOwner) { initialized ->
            if (initialized) {
                service.listeners.add(this@LiveViewFragment)
                service.stopOtherSessions(preferences.cameraId)
                val viewModel = preferences
                // Removing the old observers first keeps repeated connections from stacking
                // duplicate timelineLabel observers.
                viewModel.timelineLabel.removeObservers(viewLifecycleOwner)
                viewModel.timelineLabel.observe(viewLifecycleOwner, ViewStateObserver2(this@LiveViewFragment, viewModel, 1))
                updateLiveState()
                refreshUi()
                service.hasLoadedCameras.removeObservers(viewLifecycleOwner)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {}

    /**
     * Binding is paired with unbindService in onStop, and listener registration with the removals
     * there.
     */
    override fun onStart() {
        super.onStart()
        requireContext().bindService(StreamingService.createIntent(requireContext()), this, 1)
        CameraStatusHub.getInstance(requireContext()).listeners.add(this)

        context?.let { PlaybackEventReporter.Companion.getInstance(it) }
            ?.sendEvent(preferences.cameraId, "camera_view_start", null)
    }

    override fun onStop() {
        super.onStop()
        // Stops, but does not release, the playlist player; release waits for onDestroyView.
        exoSession.player.stop()

        streamingService?.let { svc ->
            val pending = svc.pendingCameraId
            // Stopping while still in picture-in-picture ends that state: the pending id is
            // cleared, pipListener gets the camera id and a camera_pip_stop event is sent.
            if (!pending.isNullOrEmpty()) {
                svc.pendingCameraId = null
                val id = preferences.cameraId
                svc.pipListener?.onPipStateChanged(id)
                context?.let { PlaybackEventReporter.Companion.getInstance(it) }
                    ?.sendEvent(preferences.cameraId, "camera_pip_stop", null)
            }
            svc.listeners.remove(this@LiveViewFragment)
        }

        streamingService = null
        timer?.cancel()
        CameraStatusHub.getInstance(requireContext()).listeners.remove(this)
        requireContext().unbindService(this@LiveViewFragment)
        // Drops fade messages still queued so none runs after the fragment has stopped.
        uiHandler.removeCallbacksAndMessages(null)

        context?.let { PlaybackEventReporter.Companion.getInstance(it) }
            ?.sendEvent(preferences.cameraId, "camera_view_stop", null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        b.backButton.setOnClickListener(ControlClickListener(this, 0))
        b.infoText.setOnClickListener(AlphaToggleClickListener.INSTANCE)
        b.videoLayout.setOnSingleTapListener {
            if (!isAdded) return@setOnSingleTapListener
            // A tap toggles the control panel. FadeOutListener sets it to GONE at the end of the
            // fade, so the next tap shows it again.
            if (binding!!.layoutVideoControlPanel.visibility == View.VISIBLE) hideControls() else showControls()
        }

        val previewImage = b.previewImage
        previewImage.setFactory(ImageViewFactory(previewImage))
        // submit() loads without a view target. onResourceReady returns true to mark the result as
        // handled and posts the drawable to the switcher. onLoadFailed returns false, so Glide's
        // default failure handling still runs.
        Glide.with(this@LiveViewFragment)
            .load(arguments?.getString("snapshot"))
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    previewImage.post { previewImage.setImageDrawable(resource) }
                    return true
                }
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean { return false }
            })
            .submit()

        b.itemCallControlsLive.setOnClickListener(PlaybackClickListener(this, 1))
        b.toggleButton.setOnClickListener(ToolClickListener(this, 1))
        b.optionButton.setOnClickListener(ActionClickListener(this, 1))
        b.motionButton.setOnClickListener(ViewClickHandler(this, 20))
        b.settingsButton.setOnClickListener(ControlClickListener(this, 1))
        b.fullscreenButton.setOnClickListener(PlaybackClickListener(this, 2))
        b.toolButton.setOnClickListener(ToolClickListener(this, 2))
        b.recordsButton.setOnClickListener(PlaybackClickListener(this, 0))
        b.pipButton.apply {
            // The picture-in-picture button appears only when the device supports it, and only
            // then does it get a click handler.
            if (!AppUtils.hasPictureInPicture(requireContext())) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setOnClickListener(ToolClickListener(this@LiveViewFragment, 0))
            }
        }
        b.bookmarkButton.setOnClickListener(ActionClickListener(this, 0))

        // Observers added here are dispatched only once the view lifecycle is started, which is
        // after this method has assigned exoSession at its end.
        preferences.selectedCamera.observe(viewLifecycleOwner) { refreshUi() }
        preferences.isLive.observe(viewLifecycleOwner) { refreshUi() }
        preferences.isAudioOn.observe(viewLifecycleOwner) { refreshUi() }
        preferences.isLoadingNoises.observe(viewLifecycleOwner) { value ->
            val service = streamingService ?: return@observe
            val id = preferences.cameraId
            // Changes the session only when the camera is not muted in the service settings: true
            // unmutes it and false mutes it. Nothing changes while no service is bound.
            if (value) {
                if (!service.settings.isCameraMuted(id)) service.sessions.getOrDefault(id, null)?.setMuted(false)
            } else {
                if (!service.settings.isCameraMuted(id)) service.sessions.getOrDefault(id, null)?.setMuted(true)
            }
        }
        preferences.currentTimeText.observe(viewLifecycleOwner) { value ->
            val b = binding!!
            b.timeText.text = value
        }
        preferences.statusText.observe(viewLifecycleOwner) { value ->
            thumbnailRequest?.cancel(true)
            val switcher = view.findViewById<ImageSwitcher?>(R.id.preview_image) ?: return@observe
            // An empty or null status shows a plain ivory fill instead of loading an image.
            if (TextUtils.isEmpty(value)) {
                switcher.setImageDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.ivory)))
            } else {
                val f = Glide.with(this@LiveViewFragment)
                    .load(if (TextUtils.isEmpty(value)) null else UrlCacheKey(value!!))
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            switcher.post { switcher.setImageDrawable(resource) }
                            return true
                        }
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean { return true }
                    })
                    .submit()
                thumbnailRequest = f
            }
        }
        // Both this observer and isEventsEnabled set the records button's visibility, so whichever
        // fires last decides it.
        preferences.records.observe(viewLifecycleOwner) { value ->
            val b = binding!!
            b.recordsButton.visibility = if (value.isEmpty()) View.INVISIBLE else View.VISIBLE
            // A playback request made before the records arrived is carried out here once they do.
            if (preferences.isPreviewPending) {
                startRecordingPlayback()
            }
        }
        preferences.isEventsEnabled.observe(viewLifecycleOwner) { value ->
            val b = binding!!
            // While events are enabled, the records button gives way to the clipping progress
            // indicator.
            b.recordsButton.visibility = if (value) View.INVISIBLE else View.VISIBLE
            b.clippingProgress.visibility = if (value) View.VISIBLE else View.GONE
        }
        preferences.isLoadingEvents.observe(viewLifecycleOwner) { value ->
            val b = binding!!
            b.eventsProgress.visibility = if (value) View.VISIBLE else View.GONE
            // The motion button is hidden while its spinner is shown, keeping the same layout
            // space.
            b.motionButton.visibility = if (value) View.INVISIBLE else View.VISIBLE
        }
        preferences.isLoadingMotions.observe(viewLifecycleOwner) { value ->
            val b = binding!!
            // The purple tint is applied only when motions are not loading; while they load the
            // tint is cleared.
            if (value) {
                b.motionButton.clearColorFilter()
            } else {
                b.motionButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.purple))
            }
        }
        preferences.isLoadingRecords.observe(viewLifecycleOwner) { value ->
            val drawable = ContextCompat.getDrawable(
                requireContext(),
                if (value) R.drawable.ic_view_fullscreen_1 else R.drawable.ic_view_fullscreen
            )
            val b = binding!!
            b.fullscreenButton.setImageDrawable(drawable)
        }
        preferences.selectedTab.observe(viewLifecycleOwner) { value ->
            val b = binding!!
            b.playbackProgress.setProgress(value)
        }

        val context = requireContext()
        val playback = PlaylistPlayer(context)
        playback.setListener(this)
        // The starting volume follows the shared mute setting; onSharedPreferenceChanged keeps it
        // in step afterwards.
        playback.player.setVolume(if (preferences.isMuted) 0f else 100f)
        exoSession = playback

        updateLayoutForOrientation(resources.configuration.orientation)

        updateSpeakerIcon()
    }

    /**
     * Ignores status for other cameras and acts only when the response code is 1. postValue lets
     * this run off the main thread.
     */
    override fun onCameraState(cameraId: String, response: ApiResponse<CameraStatus>) {
        if (cameraId != preferences.cameraId) return
        if (response.code == 1) {
            response.body?.let {
                // The standby flag is published as isLive and the privacy flag as isAudioOn.
                preferences.isLive.postValue(it.mStandbyMode)
                preferences.isAudioOn.postValue(it.mPrivacyMode)
            }
        }
    }

    override fun onPlayStarted(session: PlaybackSession, playbackUrl: String, durationMs: Long) {
        hideControls()

        activity?.runOnUiThread(ShowPlaybackRunnable(this@LiveViewFragment, 1))

        val mode = preferences.timelineLabel.value

        // The timeline label picks the 200 ms update task: CVR or Event. Any other value leaves
        // the current timer running.
        when (mode) {
            "CVR" -> {
                timer?.cancel()
                timer = Timer()
                timer?.scheduleAtFixedRate(UiPostTimerTask(this@LiveViewFragment), 0L, 200L)
            }
            "Event" -> {
                timer?.cancel()
                timer = Timer()
                timer?.scheduleAtFixedRate(ProgressTimerTask(this@LiveViewFragment), 0L, 200L)
            }
        }
    }

    override fun onPlayFailed(session: PlaybackSession, errorCode: Int) {
        activity?.runOnUiThread(StreamStatusRunnable(this@LiveViewFragment, 0))
    }

    override fun onPlayStalled(session: PlaybackSession, percent: Int) {
        activity?.runOnUiThread(StreamStateRunnable(this@LiveViewFragment, 0))
    }

    override fun onPreparing(session: PlaybackSession) {
        activity?.runOnUiThread(HidePlaybackRunnable(this@LiveViewFragment, 1))
    }

    override fun onPaused(session: PlaybackSession) {
        activity?.runOnUiThread(ShowPlaybackRunnable(this@LiveViewFragment, 1))
    }

    /**
     * Handles session changes only for the shown camera. Every event refreshes the live state and
     * the UI, and the session status picks any further step.
     */
    override fun onCameraEvent(cameraId: String) {
        if (cameraId != preferences.cameraId) return
        val status = streamingService?.getSessionStatus(cameraId)

        updateLiveState()

        activity?.runOnUiThread(StreamStatusRunnable(this@LiveViewFragment, 1))

        when (status) {
            // Status 2 starts the one-second position timer and may ask for an in-app review.
            2 -> {
                startPositionTimer()

                val viewModel = preferences
                // The review path needs the remote flag on, no earlier prompt recorded, and
                // is_live_steam_stable still true. It defaults to true, and status 4 sets it
                // false.
                if (AppConfig.getInstance().getBoolean("inApp_rating_enable")
                    && !viewModel.preferences.prefs.getBoolean("is_app_review_promoted", false)
                    && viewModel.preferences.prefs.getBoolean("is_live_steam_stable", true)
                ) {
                    val now = System.currentTimeMillis()
                    val reviewPrefs = viewModel.preferences
                    // The first qualifying event records its time. Example: stored at T, a later
                    // event at T plus one day gives 86,400,000, below the limit, so no prompt is
                    // shown.
                    if (!reviewPrefs.prefs.contains("collect_live_state_time_point")) {
                        reviewPrefs.prefs.edit().putLong("collect_live_state_time_point", System.currentTimeMillis()).apply()
                    }
                    // Ask for a rating once live streaming has been stable for more than three days
                    if (now - reviewPrefs.prefs.getLong("collect_live_state_time_point", System.currentTimeMillis()) > 259200000L) {
                        listener.onRequestReview()
                    }
                }
                requireActivity().runOnUiThread(ShowPlaybackRunnable(this@LiveViewFragment, 0))
            }
            3 -> {
                timer?.cancel()
            }
            // Status 4 marks live streaming as unstable, which turns off the review check while
            // the flag stays false, and hides the playback view.
            4 -> {
                preferences.preferences.prefs.edit().putBoolean("is_live_steam_stable", false).apply()
                requireActivity().runOnUiThread(HidePlaybackRunnable(this@LiveViewFragment, 0))
            }
        }
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Only changes to the muted-camera set matter here; other keys are ignored.
        if (key != "muted_camera_set") return
        exoSession.player.setVolume(
            if (preferences.isMuted) 0f else 100f
        )
        updateSpeakerIcon()
    }

    // Captures the current frame of the playback view.
    private suspend fun getBitmap(): Bitmap? = coroutineScope {
        binding!!.playbackView.bitmap
    }

    /**
     * Takes the texture view from the live preview by detaching it with null, then queues the
     * recordings into the playlist player from the current time.
     */
    fun startRecordingPlayback() {
        streamingService?.attachPreview(preferences.cameraId, null)

        val viewModel = preferences
        // Only records that end after the current playback time are queued
        val filtered = ArrayList<Record>()
        viewModel.records.value?.let { all ->
            filtered.addAll(all.filter { it.timestamp + it.duration > viewModel.currentTime })
        }
        // When nothing qualifies, it returns before isPreviewPending is cleared, so the records
        // observer tries again the next time records change.
        if (filtered.isEmpty()) return

        exoSession.apply {
            startPosition = preferences.currentTime
            sources = filtered.mapTo(ArrayList()) { source ->
                PlaylistPlayer.Source(source.url, source.timestamp, source.duration)
            }
            setTextureView(this@LiveViewFragment.view?.findViewById<TextureView>(R.id.playback_view))
            prepareSources()
        }
        preferences.isPreviewPending = false
    }

    /**
     * Posted to the UI thread, so service callbacks from other threads may call it.
     */
    fun refreshUi() {
        activity?.runOnUiThread(StreamStatusRunnable(this@LiveViewFragment, 1))
    }

    /**
     * Fades are queued only while the fragment is at least STARTED, which keeps them away from a
     * stopped view.
     */
    fun hideControls() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            uiHandler.sendEmptyMessage(2)
        }
    }

    fun showControls() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            uiHandler.sendEmptyMessage(1)
        }
    }

    /**
     * With no service bound, both values fall back to false. isFullscreen is true only for session
     * status 4.
     */
    fun updateLiveState() {
        preferences.isPlaying.postValue(streamingService?.isBackgroundPlayEnabled(preferences.cameraId) ?: false)
        preferences.isFullscreen.postValue(streamingService?.getSessionStatus(preferences.cameraId) == 4)
    }

    /**
     * Each second, on a Timer thread, it posts to the UI thread to set currentTime to the wall
     * clock and recompute the playback time and label. If the activity is gone, the tick does
     * nothing.
     */
    fun startPositionTimer() {
        timer?.cancel()
        timer = Timer()
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    preferences.currentTime = System.currentTimeMillis()
                    preferences.updatePlaybackTime()
                    preferences.updateTimeLabel()
                }
            }
        }, 0L, 1_000L)
    }

    fun updatePlayPauseIcon(playing: Boolean) {
        binding!!.playPauseButton.setImageResource(if (playing) R.drawable.exo_icon_pause else R.drawable.exo_icon_play)
    }

    // The snapshot stays over the video until the stream plays, and comes back when it stops.
    fun onPlaybackStarted() {
        binding!!.previewImage.visibility = View.GONE
    }

    fun onPlaybackStopped() {
        binding!!.previewImage.visibility = View.VISIBLE
    }

    fun updateToggleIcon(enabled: Boolean) {
        val resId = if (enabled) R.drawable.video_pause_48dp else R.drawable.video_play_48dp
        binding!!.toggleButton.setImageDrawable(AppCompatResources.getDrawable(requireContext(), resId))
    }

    /**
     * The time text shows only in landscape; any other orientation value leaves it unchanged.
     */
    fun updateLayoutForOrientation(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> binding!!.timeText.visibility = View.GONE
            Configuration.ORIENTATION_LANDSCAPE -> binding!!.timeText.visibility = View.VISIBLE
        }
    }

    fun updateSpeakerIcon() {
        // Returns quietly when there is no view, such as before onCreateView or after
        // onDestroyView.
        val fragmentView = view ?: return
        val iconView = fragmentView.findViewById<ImageView?>(R.id.item_call_controls_live)
        val resId = if (preferences.isMuted) R.drawable.ic_mute_blue_light else R.drawable.ic_speaker_blue_light
        iconView?.setImageResource(resId)
    }

    /**
     * Must be implemented by the host activity, which onAttach checks before storing it.
     */
    public interface Listener {
        fun onBackPressed()
        fun onCloseClick()
        fun onRefreshRequested()
        fun onRequestClip()
        fun onRotateScreen()
        fun onRequestReview()
        fun onEnterPictureInPicture()
        fun onStartTalking()
    }

    // -----------------------------------------------------------------------
    // Inner helper classes
    // -----------------------------------------------------------------------

    class FadeInListener(private val controls: ConstraintLayout) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            controls.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the panel to GONE only after the alpha reaches zero, so the fade-out plays and then the
     * panel stops taking touches.
     */
    class FadeOutListener(private val controls: ConstraintLayout) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            controls.visibility = View.GONE
        }
    }
}
