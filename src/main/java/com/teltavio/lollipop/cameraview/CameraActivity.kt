/*
 * Hosts the full-screen view of a single camera, with a live video fragment on top and a two-page
 * widget/timeline pager below or beside it. Camera, setting and baby rows arrive through three
 * cursor loaders keyed by the camera id. They feed the CameraViewModel, whose LiveData drives the
 * layout, dialogs and the talk state. Push-to-talk runs in stages: startTalking checks camera
 * state and permission, waits for the stream when it is not live, and sends the talk request. The
 * occupancy callback then starts the audio publisher, and stopTalking undoes all of it. Listener
 * registrations made in onStart are removed again in onStop.
 */
package com.teltavio.lollipop.cameraview

import android.Manifest
import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.os.RemoteException
import android.provider.Settings
import android.text.format.DateUtils
import android.util.Rational
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.api.ParseResultCallback
import app.network.ApiException
import app.api.ParseClient
import app.melvavex.MultiActionClickListener
import app.melvavex.LiveDataObserver
import com.teltavio.lollipop.MainActivity
import com.android.volley.VolleyError
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.provider.LollipopContent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.teltavio.lollipop.databinding.CameraActivityBinding
import app.camera.dialog.DialogClickListener
import app.sensor.ui.MainThreadTask
import app.diary.subscription.FamilyCompanionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.ClickDispatcher
import app.listeners.ViewClickHandler
import app.cameraview.CameraActivityClickListener
import app.cameraview.CameraViewModel
import app.cameraview.hideSystemUiCoroutine
import app.cameraview.LiveViewFragment
import app.cameraview.ReviewCompleteListener
import app.cameraview.showSystemUiCoroutine
import app.cameraview.WidgetFragment
import messaging.MessagingManager
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import rtmp.audio.RtmpAudioPublisher
import camerasettings.DialogActionListener
import app.socket.LiveQueryClient
import app.repository.BooleanSettingObserver
import app.repository.CameraStatusHub
import app.repository.CameraStreamManager
import callbacks.ListenerDispatcher
import telemetry.PlaybackEventReporter
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import app.media.EdgeToEdgeWindow
import kotlin.math.roundToInt

/**
 * The activity is its own listener for the live view fragment, the loaders, talk messages, boolean
 * settings, stream stops and live query events, so each callback first checks that the reported
 * camera id matches this screen's camera.
 */
class CameraActivity : AppCompatActivity(), LiveViewFragment.Listener,
    LoaderManager.LoaderCallbacks<Cursor>,
    MessagingManager.TalkListener,
    BooleanSettingObserver.SettingChangeListener,
    CameraStreamManager.StreamStopListener, LiveQueryClient.MessageListener,
    LiveQueryClient.ConnectionListener {
    /**
     * Set from the launch intent at the very start of onCreate; the viewModel delegate reads it
     * when first accessed, so nothing may touch viewModel before that assignment.
     */
    private lateinit var cameraId: String
    /**
     * Used by the orientation listener to post the delayed orientation reset on the main thread.
     */
    private val handler = Handler()
    lateinit var binding: CameraActivityBinding
    /**
     * Set when picture-in-picture is entered, so onStop can tell that the stop came from the PiP
     * window being closed.
     */
    private var pipRequested = false

    /**
     * The view model is created with this activity's camera id as its Koin parameter.
     */
    val viewModel: CameraViewModel by viewModel { parametersOf(cameraId) }
    /**
     * Read in onCreate to pass the current user's object id to FamilyCompanionViewModel.
     */
    private val userRepository: ParsePrimaryUserManager =
        KoinJavaComponent.get(ParsePrimaryUserManager::class.java)
    /**
     * Publishes microphone audio once the camera reports the talk channel as occupied; stopTalking
     * calls stop on it.
     */
    private val talkManager: RtmpAudioPublisher by inject()

    /**
     * Lazy so that the callback object is created once and the same instance can be registered in
     * onStart and unregistered in onStop.
     */
    private val pageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            /**
             * Recolours every tab's custom text view, white for the selected position and gray4
             * for all others; tabs without a custom view are passed over through the safe calls.
             */
            override fun onPageSelected(position: Int) {
                val tabCount = binding.tabLayout.tabCount
                for (index in 0..tabCount) {
                    binding.tabLayout.getTabAt(index)?.customView?.findViewById<TextView>(R.id.tab_text)?.let {
                        it.setTextColor(
                            ContextCompat.getColor(
                                this@CameraActivity,
                                if (position == index) R.color.white else R.color.gray4
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Undoes the orientation lock set by onRotateScreen once the user physically returns the
     * device to its natural orientation.
     */
    private val orientationListener by lazy {
        object : OrientationEventListener(this) {
            private var rotated = false

            override fun onOrientationChanged(orientation: Int) {
                // Angles from 15 to 345 degrees mean the device is turned away from its natural
                // orientation. Only the first reading back inside 15 degrees after such a turn
                // schedules the reset, because the rotated flag is cleared at that moment. For
                // example, readings of 90, then 5, then 3 schedule it once, on the 5.
                if (orientation in 15..345) {
                    rotated = true
                } else if (rotated) {
                    rotated = false
                    // Only hand the orientation back when the system auto-rotation is on
                    if (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        // The one second delay lets the turn settle before the activity gives the
                        // orientation choice back to the system sensor.
                        handler.postDelayed({ requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }, 1000L)
                    }
                }
            }
        }
    }

    /**
     * Built on first use and then reused for every successful rename result.
     */
    private val successDialog by lazy {
        AlertDialog.Builder(this)
            .setTitle(R.string.rename_success_title)
            .setMessage(R.string.rename_success_message)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    /**
     * Reused for every failed rename result, in the same way as the success dialog.
     */
    private val errorDialog by lazy {
        AlertDialog.Builder(this)
            .setTitle(R.string.rename_failed_title)
            .setMessage(R.string.rename_failed_message)
            .setPositiveButton(R.string.got_it, null)
            .create()
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows a snackbar and returns:
     * standby mode, then privacy mode, then the speaker mode held in
     * BooleanSettingObserver.values. Only after these does the method look at the microphone
     * permission and the stream.
     */
    fun startTalking() {
        // The standby flag comes from the shared CameraStatusHub state for this camera; a missing
        // state or body counts as not on standby.
        val cameraStatus = CameraStatusHub.getInstance(this).cameraStates[viewModel.cameraId]
        val standbyMode = cameraStatus?.body?.mStandbyMode == true
        if (standbyMode) {
            Snackbar.make(findViewById<View>(R.id.root_constraint_layout), getString(R.string.camera_on_standby_mode), Snackbar.LENGTH_LONG)
                .show()
            return
        }

        // A null setting, meaning the loader has not delivered yet, is treated as privacy off.
        val curSetting = viewModel.selectedCamSetting.value
        if (curSetting != null && curSetting.privacyMode == 1) {
            Snackbar.make(findViewById<View>(R.id.root_constraint_layout), getString(R.string.camera_on_privacy_mode), Snackbar.LENGTH_LONG)
                .show()
            return
        }

        // A stored value of 1 gives the answering machine message and 2 allows talking. Anything
        // else, including no entry for this camera, gives the talking-not-supported message.
        val mode = BooleanSettingObserver.values[viewModel.cameraId]
        if (mode != null && mode == 1) {
            Snackbar.make(findViewById<View>(R.id.root_constraint_layout), getString(R.string.txt_doorbell_answering_machine), Snackbar.LENGTH_LONG)
                .show()
        } else if (mode == null || mode != 2) {
            Snackbar.make(findViewById<View>(R.id.root_constraint_layout), getString(R.string.txt_error_talking_not_supported), Snackbar.LENGTH_LONG)
                .show()
        } else {
            // Without the RECORD_AUDIO permission the method returns before touching the stream,
            // so the user has to start talking again once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, the system prompt is not shown directly; the snackbar's
                // OK action is handled by ClickDispatcher with code 13. Otherwise the permission
                // is requested with request code 1.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    Snackbar.make(findViewById<View>(R.id.root_constraint_layout), getString(R.string.txt_ask_for_talk_permissions), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.text_ok), ClickDispatcher(this, 13))
                        .show()
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
                }
                return
            }
            // When the stream is not live yet, this activity registers as a stream stop listener
            // and asks for the stream. onStreamStopped then calls startTalking again with the
            // stream's result code, and at that point the live check runs anew.
            val manager = CameraStreamManager.getInstance(applicationContext)
            if (!manager.isLive(viewModel.cameraId)) {
                viewModel.selectedCamera.value
                manager.streamStopListeners.add(this)
                manager.ensureStream(viewModel.cameraId)
            } else {
                viewModel.selectedCamera.value
                // isLoadingNoises is the talking flag. Setting it makes onBackPressed, onStop,
                // stopTalkingIfActive and onTalkOccupancy treat a talk session as active.
                viewModel.isLoadingNoises.value = true
                talkStartTime = System.currentTimeMillis()
                binding.talkHint.visibility = View.VISIBLE
                binding.talkingTimer.animate()?.translationY(0f)?.start()
                MessagingManager.getInstance(applicationContext)
                    .sendPushToTalk(viewModel.cameraId, 1)
                PlaybackEventReporter.getInstance(this).sendEvent(viewModel.cameraId, "push_talk_start", null)
            }
        }
    }

    /**
     * Wall-clock start of the current talk session in milliseconds, set when the push-to-talk
     * request is sent.
     */
    private var talkStartTime: Long = 0

    /**
     * The guard on the talking flag keeps the stop message and the stop event from being sent when
     * no session is running.
     */
    fun stopTalkingIfActive() {
        if (viewModel.isLoadingNoises.value == true) {
            stopTalking()
        }
    }

    /**
     * Reverses startTalking: it clears the talking flag, hides the hint and timer, sends
     * push-to-talk value 0, reports push_talk_stop with talk_duration, and stops the audio
     * publisher.
     */
    fun stopTalking() {
        val mills = Math.min(talkStartTime, System.currentTimeMillis() - talkStartTime)
        viewModel.isLoadingNoises.value = false
        binding.talkHint.visibility = View.GONE
        binding.talkingTimer.stopTimer()
        // Slides the timer 136 dp down out of view. On a density of 3 that is 408 pixels;
        // startTalking animates it back to a translation of 0.
        binding.talkingTimer.animate()?.translationY(resources.displayMetrics.density * 136)?.start()
        MessagingManager.getInstance(applicationContext)
            .sendPushToTalk(viewModel.cameraId, 0)
        PlaybackEventReporter.getInstance(this)
            .sendEvent(viewModel.cameraId, "push_talk_stop", JSONObject().put("talk_duration", mills))
        talkManager.stop()
    }

    /**
     * Rebuilds the constraints for the current orientation. In landscape the video sits at the
     * start edge, with a 320 dp column at the end for the tabs and the pager. In portrait the
     * video is 16:9 across the top, with the tabs and pager below it at full width.
     */
    fun updateLayoutForOrientation() {
        // The landscape branch first writes true to isLoadingRecords, which is the fullscreen
        // flag, and then reads it back. Fullscreen is therefore true on this path, and the tabs,
        // pager and controls come out GONE.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewModel.isLoadingRecords.value = true
            // System bars are hidden by a helper launched on the main dispatcher, separately from
            // the layout changes that follow.
            CoroutineScope(Dispatchers.Main).launch { hideSystemUiCoroutine(this@CameraActivity) }

            // Removing the dimension ratio lets the top and bottom constraints set below decide
            // the video height.
            binding.videoContainer.layoutParams = (binding.videoContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                this.dimensionRatio = null
            }

            // isLoadingRecords also triggers its own observer registered in onCreate, which
            // applies the same visibility rules.
            val fullscreen = viewModel.isLoadingRecords.value == true

            binding.tabLayout.visibility = if (fullscreen) View.GONE else View.VISIBLE
            binding.tabLayout.layoutParams.apply {
                // The column width is converted from dp to pixels. On a density of 2.75, 320 dp
                // becomes 880 pixels.
                this.width = (binding.tabLayout.resources.displayMetrics.density * 320).roundToInt()
            }.let { binding.tabLayout.layoutParams = it }

            binding.pager.visibility = if (fullscreen) View.GONE else View.VISIBLE
            binding.pager.layoutParams.apply {
                this.width = (binding.pager.resources.displayMetrics.density * 320).roundToInt()
            }.let { binding.pager.layoutParams = it }

            binding.controlsGroup.visibility = if (fullscreen) View.GONE else View.VISIBLE

            // The current constraints are cloned from the layout and only the listed connections
            // change, so all other constraints are kept when applyTo runs.
            val set = ConstraintSet()
            val constraintLayout = findViewById<ConstraintLayout>(R.id.background_constraint_layout)
            set.clone(constraintLayout)
            set.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(R.id.video_container, ConstraintSet.END, R.id.pager, ConstraintSet.START)
            set.connect(R.id.video_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.connect(R.id.tabLayout, ConstraintSet.START, R.id.video_container, ConstraintSet.END)
            set.connect(R.id.tabLayout, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(R.id.pager, ConstraintSet.START, R.id.video_container, ConstraintSet.END)
            set.applyTo(constraintLayout)

        } else {
            // The portrait branch writes false to the fullscreen flag, so in the lines below the
            // ratio becomes 16:9, the tabs and pager become visible, and the video's bottom
            // constraint is cleared.
            viewModel.isLoadingRecords.value = false
            CoroutineScope(Dispatchers.Main).launch { showSystemUiCoroutine(this@CameraActivity) }

            // The dimension ratio is restored here because the landscape branch set it to null.
            binding.videoContainer.layoutParams = (binding.videoContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                this.dimensionRatio = if (viewModel.isLoadingRecords.value == true) null else "16:9"
            }

            val fullscreen = viewModel.isLoadingRecords.value == true

            binding.tabLayout.visibility = if (fullscreen) View.GONE else View.VISIBLE
            // A width of 0 lets the constraints decide the size, so the 320 dp column width from
            // landscape is undone.
            binding.tabLayout.layoutParams.apply { this.width = 0 }.let { binding.tabLayout.layoutParams = it }

            binding.pager.visibility = if (fullscreen) View.GONE else View.VISIBLE
            binding.pager.layoutParams.apply {
                this.width = 0
            }.let { binding.pager.layoutParams = it }

            binding.controlsGroup.visibility = View.VISIBLE

            val set = ConstraintSet()
            val constraintLayout = findViewById<ConstraintLayout>(R.id.background_constraint_layout)
            set.clone(constraintLayout)
            set.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(R.id.video_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            // With the flag just written as false, this check goes to the clear branch, which
            // leaves the video height to the 16:9 ratio.
            if (viewModel.isLoadingRecords.value == true) {
                set.connect(R.id.video_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                set.clear(R.id.video_container, ConstraintSet.BOTTOM)
            }
            set.connect(R.id.tabLayout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(R.id.tabLayout, ConstraintSet.TOP, R.id.video_container, ConstraintSet.BOTTOM)
            set.connect(R.id.pager, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.applyTo(constraintLayout)
        }
    }

    /**
     * While talking, the back action only ends the talk session; a second press then leaves the
     * activity.
     */
    override fun onBackPressed() {
        if (viewModel.isLoadingNoises.value == true) {
            stopTalkingIfActive()
            return
        }
        super.onBackPressed()
    }

    /**
     * Publishes whether the speaker mode for this camera is 2, which is the same value
     * startTalking needs. postValue allows callers that are not on the main thread.
     */
    fun refreshSpeakerState() {
        val mode = BooleanSettingObserver.values[viewModel.cameraId]
        viewModel.isLoadingMotions.postValue(mode != null && mode == 2)
    }

    /**
     * Orientation changes that reach this method do not recreate the activity, so the layout is
     * rebuilt here instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForOrientation()
    }

    /**
     * Before super.onCreate, the camera id is read and the family companion view model is
     * requested. Then the talk listener, layout, window flags, LiveData observers, loaders, the
     * first fragment and the pager are set up in that order.
     */
    override fun onCreate(bundle: Bundle?) {
        // A missing extra gives an empty camera id, which the loaders then use as their selection
        // argument.
        cameraId = intent?.getStringExtra(EXTRA_CAMERA_ID) ?: ""
        // Requests FamilyCompanionViewModel with the camera id and the current user's object id,
        // or an empty id when there is no current user; the returned instance is not kept here.
        getViewModel<FamilyCompanionViewModel> {
            val user = userRepository.currentUser
            val parentId = user?.objectId ?: ""
            parametersOf(cameraId, parentId)
        }

        super.onCreate(bundle)

        // Both onError and onStop end the session only while the talking flag is set. Because
        // stopTalking clears that flag, a second callback for the same session does nothing.
        talkManager.listener = object : RtmpAudioPublisher.Listener {
            override fun onError(e: Exception) {
                if (viewModel.isLoadingNoises.value == true) {
                    stopTalking()
                }
            }

            override fun onStop() {
                if (viewModel.isLoadingNoises.value == true) {
                    stopTalking()
                }
            }

            // The talk timer starts only when the publisher reports the connection open, not when
            // talking is requested.
            override fun onOpened(url: String) {
                binding.talkingTimer.startTimer()
            }
        }
        // The layout is inflated without a parent and then bound, and the binding's root becomes
        // the content view.
        val root_layout = layoutInflater.inflate(R.layout.activity_camera, null, false) as CoordinatorLayout
        binding = CameraActivityBinding.bind(root_layout)
        setContentView(binding.root)
        updateLayoutForOrientation()

        // The screen stays on while this activity is visible, with black status and navigation
        // bars under the edge-to-edge setup.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK
        EdgeToEdgeWindow.apply(window)

        viewModel.timelineLabel.observe(this) { label ->
            // The timeline tab shows the moment the timeline is at under its title.
            binding.tabLayout.getTabAt(1)?.customView?.findViewById<TextView>(R.id.tab_text)?.text = label
        }
        // Toast resources from the view model are shown through LiveDataObserver with code 1.
        viewModel.toastRes.observe(this, LiveDataObserver(this, 1))
        // Reacts to the fullscreen flag after it changes. In portrait it toggles the 16:9 ratio
        // and the video's bottom constraint. In landscape it only toggles the tabs, the pager and
        // the controls.
        viewModel.isLoadingRecords.observe(this) { isFullScreen ->
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // When fullscreen, a null ratio together with a bottom constraint on the parent
                // stretches the video over the whole height.
                binding.videoContainer.layoutParams = (binding.videoContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = if (isFullScreen) null else "16:9"
                }

                binding.tabLayout.visibility = if (isFullScreen) View.GONE else View.VISIBLE
                binding.pager.visibility = if (isFullScreen) View.GONE else View.VISIBLE

                val set = ConstraintSet()
                val constraintLayout = findViewById<ConstraintLayout>(R.id.background_constraint_layout)
                set.clone(constraintLayout)
                if (isFullScreen) {
                    set.connect(R.id.video_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                } else {
                    set.clear(R.id.video_container, ConstraintSet.BOTTOM)
                }
                set.applyTo(constraintLayout)
            } else {
                // The landscape constraints set by updateLayoutForOrientation already fit both
                // states, so only visibility changes here.
                binding.tabLayout.visibility = if (isFullScreen) View.GONE else View.VISIBLE
                binding.pager.visibility = if (isFullScreen) View.GONE else View.VISIBLE
                binding.controlsGroup.visibility = if (isFullScreen) View.GONE else View.VISIBLE
            }
        }
        // Rename progress is shown through layoutProgress. Success and error each hide it, show
        // their dialog and post null, and the null branch does nothing.
        viewModel.renameResult.observe(this) { resource ->
            when (resource) {
                is Resource.Loading<*> -> {
                    binding.layoutProgress.visibility = View.VISIBLE
                }

                is Resource.Success<*> -> {
                    binding.layoutProgress.visibility = View.GONE
                    successDialog.show()
                    // The result is reset to null, which the null branch ignores, so a re-delivered
                    // value does not show the dialog again.
                    viewModel.renameResult.postValue(null)
                }

                is Resource.Error<*> -> {
                    binding.layoutProgress.visibility = View.GONE
                    errorDialog.show()
                    viewModel.renameResult.postValue(null)
                }
                null -> {}
            }
        }

        // Three loaders with distinct ids query camera, camera setting and baby rows for this
        // camera; onCreateLoader builds them and onLoadFinished handles the results.
        LoaderManager.getInstance(this).initLoader(CAM_LOADER_ID, null, this)
        LoaderManager.getInstance(this).initLoader(CAM_SETTING_LOADER_ID, null, this)
        LoaderManager.getInstance(this).initLoader(BABY_LOADER_ID, null, this)

        // The live view fragment is added only on a fresh start. After recreation the fragment
        // manager restores the existing one, so checking the bundle avoids a second copy.
        if (bundle == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.video_container,
                    LiveViewFragment.newInstance(intent.getStringExtra(EXTRA_SNAPSHOT))
                )
                .commit()
        }
        // The first page comes from the intent's page extra, with 0 (the widget page) when it is
        // missing.
        binding.pager.adapter = CameraPagerAdapter(this)
        binding.pager.currentItem = intent.getIntExtra(EXTRA_PAGE, 0)
        TabLayoutMediator(
            binding.tabLayout,
            binding.pager,
            ListenerDispatcher(this, 6),
        ).attach()

        // Clicks on the fullscreen toggle and on the controls group are handled by listener
        // objects given this activity and a numeric code.
        binding.fullscreenToggle.setOnClickListener(CameraActivityClickListener(this, 0))
        binding.controlsGroup.setOnClickListener(ViewClickHandler(this, 19))
        // Show the billing issue alert when the LOLCARE plan status is "billing_issue",
        // unless the stored notify time is today.
        viewModel.pendingCamera.observe(this) { camera ->
            if (camera == null) return@observe
            // The outer catch swallows any failure while checking or showing the alert, so a bad
            // plans value never reaches the observer's caller.
            try {
                // The status is read from the LOLCARE object in mSavePlansV2. Malformed JSON or a
                // missing object or key gives an empty status, and no alert is shown for it.
                val status = try {
                    JSONObject(camera.mSavePlansV2)
                        .optJSONObject("LOLCARE")?.optString("status") ?: ""
                } catch (_: Exception) {
                    ""
                }
                if (status == "billing_issue") {
                    viewModel.preferences.prefs.getLong(BILLING_ISSUE_NOTIFY_TIME, -1L)
                    // A missing notify time defaults to -1, and DateUtils.isToday(-1) is false, so
                    // the alert shows when nothing has been stored yet. A time stored earlier
                    // today suppresses it. The button is handled by MultiActionClickListener with
                    // code 1.
                    if (!DateUtils.isToday(
                            viewModel.preferences.prefs.getLong(BILLING_ISSUE_NOTIFY_TIME, -1L)
                        )
                    ) {
                        val platform = buildBillingIssueMessage(camera.mSavePlansV2)
                        AlertDialog.Builder(this@CameraActivity)
                            .setTitle(R.string.h1_title_auto_renew)
                            .setMessage(platform)
                            .setPositiveButton(R.string.got_it, MultiActionClickListener(this@CameraActivity, 1))
                            .setCancelable(false)
                            .create()
                            .show()
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Reads the LOLCARE platform from the same plans JSON. A parse failure or a missing key gives
     * an empty string, which is then formatted into the alert message.
     */
    fun buildBillingIssueMessage(savePlansV2: String): String {
        val platform = try {
            JSONObject(savePlansV2).optJSONObject("LOLCARE")?.optString("platform") ?: ""
        } catch (_: Exception) {
            ""
        }
        return String.format(getString(R.string.subscription_billing_issue_alert_message), platform)
    }

    /**
     * Clearing the listener stops the audio publisher from calling back into this destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        talkManager.listener = null
    }

    /**
     * A new intent for this activity is not applied in place. The current instance finishes and
     * the intent is started again, so onCreate rereads the camera id, snapshot and page.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            finish()
            startActivity(intent)
        }
    }

    /**
     * The camera is requested again on every resume, including a return from background or from
     * another screen.
     */
    override fun onResume() {
        super.onResume()
        viewModel.requestCamera()
    }

    /**
     * Registers with the boolean settings, live query and messaging sources and the page callback.
     * onStop removes the same registrations in the same activity, so callbacks only arrive between
     * start and stop.
     */
    override fun onStart() {
        super.onStart()
        // The speaker mode may have changed while the activity was stopped, so it is read again
        // before listening resumes.
        refreshSpeakerState()
        BooleanSettingObserver.listeners.add(this)
        val client = LiveQueryClient.getInstance()
        client.messageListeners.add(this)
        client.connectionListeners.add(this)
        MessagingManager.getInstance(applicationContext).talkListener = this
        binding.pager.registerOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * Besides undoing onStart, this also drops the stream stop listener, which startTalking may
     * have added, and ends any talk session, so audio never runs in the background.
     */
    override fun onStop() {
        super.onStop()
        binding.pager.unregisterOnPageChangeCallback(pageChangeCallback)
        MessagingManager.getInstance(applicationContext).talkListener = null
        BooleanSettingObserver.listeners.remove(this)
        val client = LiveQueryClient.getInstance()
        client.messageListeners.remove(this)
        client.connectionListeners.remove(this)

        val manager = CameraStreamManager.getInstance(this)
        manager.streamStopListeners.remove(this)
        if (viewModel.isLoadingNoises.value == true) {
            stopTalking()
        }

        // When stop follows a picture-in-picture request, the PiP window has been closed. The
        // activity then finishes and removes its task instead of staying behind in recents.
        if (AppUtils.hasPictureInPicture(this)) {
            if (pipRequested) {
                pipRequested = false
                finishAndRemoveTask()
            }
        }
    }

    /**
     * Both the refresh request and onResume go through the view model's camera fetch.
     */
    override fun onRefreshRequested() {
        viewModel.refreshCamera()
    }

    /**
     * A clip is asked for only when the view model accepts the selected timestamp. isRequesting
     * stays true until the request's success or failure callback clears it.
     */
    override fun onRequestClip() {
        val model = viewModel
        if (model.canRequestClip(model.clipTimestamp)) {
            // The clip starts 15 seconds before the selected time, in seconds
            val startSeconds = (model.clipTimestamp - 15000L) / 1000L
            // Example: with clipTimestamp at 60,000 ms, startSeconds is (60,000 - 15,000) / 1000 =
            // 45.
            model.isRequesting.value = true
            ParseClient.getInstance(this).requestClip(model.cameraId, startSeconds, object : ParseResultCallback {
                // The default message is request-failed. It becomes request-rejected only when the
                // response body holds an error object whose code is 100001. When the code field is
                // missing, the HTTP status code stands in for it.
                override fun onFailure(apiType: String, error: ApiException) {
                    model.isRequesting.value = false
                    var messageRes = R.string.txt_request_failed
                    val networkResponse = error.networkResponse
                    if (networkResponse != null) {
                        String(networkResponse.data, Charsets.UTF_8)
                        try {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val errorJson = JSONObject(body).optJSONObject("error")
                            if (errorJson != null && 100001 == errorJson.optInt("code", networkResponse.statusCode)) {
                                messageRes = R.string.txt_request_rejected
                            }
                        } catch (e: Exception) {
                            // A body that cannot be parsed is logged to Crashlytics with its
                            // status code, and the default failure message is still shown.
                            val crashlytics = FirebaseCrashlytics.getInstance()
                            crashlytics.log("statusCode: ${networkResponse.statusCode}, data: ${networkResponse.data}")
                            crashlytics.recordException(e)
                        }
                    }
                    Snackbar.make(
                        this@CameraActivity.findViewById<View>(R.id.root_constraint_layout),
                        this@CameraActivity.getString(messageRes),
                        Snackbar.LENGTH_LONG
                    ).show()
                }

                override fun onSuccess(apiType: String?, result: Any?) {
                    model.isRequesting.value = false
                    val snackbar = Snackbar.make(
                        this@CameraActivity.findViewById<View>(R.id.root_constraint_layout),
                        this@CameraActivity.getString(R.string.txt_request_sent),
                        Snackbar.LENGTH_LONG
                    )
                    val actionText = this@CameraActivity.getString(R.string.txt_view)
                    // The snackbar's View action opens the gallery for this camera through
                    // MainActivity's intent factory.
                    snackbar.setAction(actionText) { startActivity(MainActivity.getGalleryIntent(this@CameraActivity, model.cameraId)) }
                    snackbar.show()
                }
            })
        } else {
            Snackbar.make(findViewById<View>(R.id.root_constraint_layout), getText(R.string.txt_clip_unavailable), Snackbar.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Locks the activity to the other orientation family; the USER variants still let the sensor
     * pick either landscape or either portrait side.
     */
    override fun onRotateScreen() {
        requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }
    }

    /**
     * Starts the in-app review flow; ReviewCompleteListener receives the completed request-review
     * task along with the manager and this activity.
     */
    override fun onRequestReview() {
        val context: Context = applicationContext ?: this
        val manager = ReviewManagerFactory.create(context)
        val task = manager.requestReviewFlow()
        task.addOnCompleteListener(ReviewCompleteListener(manager, this, 0) as com.google.android.gms.tasks.OnCompleteListener<com.google.android.play.core.review.ReviewInfo>)
    }

    /**
     * Enters picture-in-picture with a 16:9 aspect ratio only when the app op is allowed.
     * Otherwise a snackbar appears whose OK action is handled by CameraActivityClickListener with
     * code 1.
     */
    override fun onEnterPictureInPicture() {
        val manager = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Above Android Q the op check goes through unsafeCheckOpNoThrow, and on Q and below
        // through checkOpNoThrow.
        val mode = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            manager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), packageName)
        } else {
            manager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), packageName)
        }
        // pipRequested is set before entering PiP so that onStop can react when the PiP window is
        // closed.
        if (mode == AppOpsManager.MODE_ALLOWED) {
            pipRequested = true
            val builder = PictureInPictureParams.Builder()
            builder.setAspectRatio(Rational(16, 9))
            enterPictureInPictureMode(builder.build())
        } else {
            Snackbar.make(binding.backgroundConstraintLayout, getString(R.string.txt_pip_not_allowed), Snackbar.LENGTH_LONG)
                .setAction(R.string.text_ok, CameraActivityClickListener(this, 1))
                .show()
        }
    }

    override fun onStartTalking() {
        startTalking()
    }

    override fun onCloseClick() {
        finish()
    }

    /**
     * The stream result for this camera decides the next step. Code 3 marks talking as
     * unsupported, code 1 calls startTalking again, and any other code only updates that flag. The
     * listener then unregisters itself, so each ensureStream call is answered once.
     */
    override fun onStreamStopped(cameraId: String?) {
        if (cameraId == viewModel.cameraId) {
            val repository = CameraStreamManager.getInstance(this)
            repository.urlById[viewModel.cameraId]?.let { resource ->
                CoroutineScope(Dispatchers.Main).launch {
                    // This work is launched on the main dispatcher because it sets LiveData values
                    // and calls startTalking, which touches views.
                    viewModel.isTalkUnsupported.value = resource.code == 3
                    if (resource.code == 1) {
                        startTalking()
                    }
                    repository.streamStopListeners.remove(this@CameraActivity)
                }
            }
        }
    }

    /**
     * Only changes to this camera's setting refresh the speaker state.
     */
    override fun onSettingChanged(cameraId: String) {
        if (cameraId == viewModel.cameraId) {
            refreshSpeakerState()
        }
    }

    /**
     * A live query message for this camera makes the view model update it; messages for other
     * cameras are ignored.
     */
    override fun onMessage(cameraId: String) {
        if (cameraId == viewModel.cameraId) {
            viewModel.onCameraUpdated(cameraId)
        }
    }

    // After the live query reconnects, the camera is fetched again in case a change was missed.
    override fun onConnectionChanged() {
        viewModel.requestCamera()
    }

    /**
     * This is the second stage of talking. Once this camera reports the channel occupied while the
     * talking flag is set, the publisher starts with the body of a stream result whose code is 1.
     * A RemoteException from start is ignored, and the session then stays as it is.
     */
    override fun onTalkOccupancy(cameraId: String, isOccupied: Boolean) {
        if (cameraId == viewModel.cameraId && viewModel.isLoadingNoises.value == true && isOccupied) {
            val manager = CameraStreamManager.getInstance(applicationContext)
            val streamResponse = manager.urlById[viewModel.cameraId]
            if (streamResponse != null && streamResponse.code == 1) {
                try {
                    streamResponse.body?.let {
                        talkManager.start(it)
                    }
                } catch (e: RemoteException) {
                }
            }
        }
    }

    /**
     * Any action code other than -19 for this camera is passed to MainThreadTask, which runs on
     * the UI thread.
     */
    override fun onPushTalkAction(cameraId: String, code: Int) {
        if (cameraId == viewModel.cameraId && code != -19) {
            runOnUiThread(MainThreadTask(code, this))
        }
    }

    /**
     * A null cursor is ignored. The camera cursor is handled first, because an empty result means
     * the camera is gone, and the dialog's button goes to DialogActionListener with code 3.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        data?.let {
            when (loader.id) {
                CAM_LOADER_ID -> {
                    if (it.count == 0) {
                        // The camera is no longer in the account
                        val errorDialog = AlertDialog.Builder(this@CameraActivity, R.style.I1Dialog)
                        errorDialog.setMessage(R.string.camera_remove_user_msg)
                        errorDialog.setPositiveButton(R.string.ok, DialogActionListener(this, 3))
                            .setCancelable(false)
                            .create()
                            .show()
                        return
                    }
                    // The first row becomes the selected camera and sets the title. A user who is
                    // not admin gets a non-cancelable dialog whose button is handled by
                    // DialogClickListener with code 4, but the camera is still selected after
                    // that.
                    if (it.moveToFirst()) {
                        val selectedCamera = viewModel.selectedCamera
                        val camera = LollipopContent.BabyCamera(it)
                        findViewById<TextView?>(R.id.text_view_title)?.text = camera.mName
                        camera.isAdmin
                        if (!(camera.isAdmin)) {
                            val notAllowedDialog = AlertDialog.Builder(this@CameraActivity, R.style.I1Dialog)
                            notAllowedDialog.setMessage(R.string.tag_not_allowed)
                            notAllowedDialog.setPositiveButton(R.string.ok, DialogClickListener(this, 4))
                                .setCancelable(false)
                                .create()
                                .show()
                        }
                        selectedCamera.value = camera
                    }
                }

                // The setting row updates isAudioOn to privacyMode == 1 and then
                // selectedCamSetting, which startTalking reads for its privacy check.
                CAM_SETTING_LOADER_ID -> {
                    if (it.moveToFirst()) {
                        val selectedCamSetting = viewModel.selectedCamSetting
                        val setting = LollipopContent.CamSetting(it)
                        viewModel.isAudioOn.value = setting.privacyMode == 1
                        selectedCamSetting.value = setting
                    }
                }

                BABY_LOADER_ID -> {
                    if (it.moveToFirst()) {
                        LollipopContent.Baby(it)
                    }
                }
            }
        }
    }

    /**
     * Each loader selects rows by camera uid using a bound selection argument. The camera table
     * uses the uid column and the other two use camera_uid. An unknown id throws.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> = when (id) {
        CAM_LOADER_ID -> {
            val uri = LollipopContent.BabyCamera.sCameraUri
            val selection = "uid = ?"
            val selectionArgs = arrayOf(viewModel.cameraId)
            CursorLoader(this, uri, null, selection, selectionArgs, null)
        }

        CAM_SETTING_LOADER_ID -> {
            val uri = LollipopContent.CamSetting.sCamSettingUri
            val selection = "camera_uid = ?"
            val selectionArgs = arrayOf(viewModel.cameraId)
            CursorLoader(this, uri, null, selection, selectionArgs, null)
        }

        BABY_LOADER_ID -> {
            val uri = LollipopContent.Baby.BABY_URI
            val selection = "camera_uid = ?"
            val selectionArgs = arrayOf(viewModel.cameraId)
            CursorLoader(this, uri, null, selection, selectionArgs, null)
        }

        else -> throw IllegalArgumentException("Invalid loader ID")
    }

    /**
     * The loaders keep no cursor references here, so there is nothing to release on reset.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    /**
     * Two pages: position 0 is the widget page and 1 is the timeline page, whose tab title
     * onCreate replaces with the timeline label. Since getItemCount is 2, the else branch is never
     * reached.
     */
    inner class CameraPagerAdapter(fa: AppCompatActivity) : FragmentStateAdapter(fa) {
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> WidgetFragment()
            1 -> TimelineFragment()
            else -> WidgetFragment()
        }

        override fun getItemCount(): Int = 2
    }

    /**
     * The loader ids only need to differ from each other within this activity's LoaderManager. The
     * extra keys are shared by createIntent and the reads in onCreate.
     */
    companion object {
        private const val CAM_LOADER_ID = 0
        private const val CAM_SETTING_LOADER_ID = 1
        private const val BABY_LOADER_ID = 2
        private const val EXTRA_CAMERA_ID = "CAMERA_ID"
        private const val EXTRA_SNAPSHOT = "SNAPSHOT"
        private const val EXTRA_PAGE = "PAGE"
        private const val BILLING_ISSUE_NOTIFY_TIME = "billing_issue_notify_time"

        /**
         * Builds the launch intent with the camera id, an optional snapshot for the live view
         * fragment, and an optional starting page.
         */
        fun createIntent(context: Context, cameraId: String, snapshot: String?, page: Int?) =
            Intent(context, CameraActivity::class.java).apply {
                putExtra(EXTRA_CAMERA_ID, cameraId)
                putExtra(EXTRA_SNAPSHOT, snapshot)
                putExtra(EXTRA_PAGE, page)
                // CLEAR_TOP removes activities that sit above an existing instance of this
                // activity in the task.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
    }

}
