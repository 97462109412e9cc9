/*
 * Hosts one camera's dashboard: a video fragment above a two-page pager, with portrait, landscape
 * and fullscreen layouts, push-to-talk, frame capture, clip saving and picture-in-picture. Camera,
 * setting and baby rows arrive through three cursor loaders into DashboardViewModel, whose
 * LiveData drive parts of the UI. Push-to-talk runs in steps: startTalk checks and messages the
 * camera, onPush2TalkResponse hands the publish URL to the bound AudioPublisherService, and the
 * service's replies reach ActivityHandler. Mask clicks, back presses, RTMP stops and onStop end a
 * talk through stopTalk.
 */
package com.teltavio.lollipop.dashboard

import android.Manifest
import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.RemoteException
import android.provider.Settings
import android.util.Log
import android.util.Rational
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.analytics.Analytics
import com.teltavio.lollipop.api.ApiClient
import messaging.MessagingManager
import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.connection.ConnectionManager
import com.teltavio.lollipop.connection.PublishUrlManager
import com.teltavio.lollipop.connection.SessionManager
import com.teltavio.lollipop.data.Injector
import com.teltavio.lollipop.player.publisher.AudioPublisherService
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.provider.LollipopContent.Baby
import com.teltavio.lollipop.provider.LollipopContent.BabyCamera
import com.teltavio.lollipop.provider.LollipopContent.CamSetting
import com.teltavio.lollipop.utils.PreferenceUtils
import com.teltavio.lollipop.widget.ScreenCaptureUploader
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_dashboard.*
import kotlinx.android.synthetic.main.fragment_live_video.texture_view_video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as the video fragment's callback target, the loader callback, the audio service
 * connection and a listener for messaging and connection events. isFullscreen and
 * fullscreenRequested together decide which layout updateLayout applies.
 */
class DashboardActivity : AppCompatActivity(), LiveVideoFragment.Callbacks,
    LoaderManager.LoaderCallbacks<Cursor>, ServiceConnection, MessagingManager.Listener, ConnectionManager.Listener {

    private val viewModel: DashboardViewModel by viewModels { Injector.provideDashboardViewModelFactory(applicationContext) }
    /**
     * Messenger to AudioPublisherService, set in onServiceConnected. Every send uses ?., so a
     * message sent before the connection exists is dropped.
     */
    private var serviceMessenger: Messenger? = null
    /**
     * isFullscreen is the state in effect, while fullscreenRequested holds only the user's toggle.
     * This lets landscape force fullscreen without losing the portrait choice.
     */
    private var isFullscreen = false
    private var fullscreenRequested = false
    /**
     * Set when picture-in-picture is entered; onStop reads it to close the task.
     */
    private var pipEntered = false
    /**
     * Wall-clock time of the last startTalk, used for the duration that stopTalk logs.
     */
    private var talkStartTime = 0L

    /**
     * Created with the activity on the main thread, so it posts to the main looper; it carries the
     * delayed orientation reset.
     */
    private val uiHandler = Handler()

    /**
     * Recolors each tab's custom text on page change, so the selected tab uses R.color.selected
     * and the rest use R.color.unselected.
     */
    private val pageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tab_layout?.let {
                    for (i in 0..it.tabCount) {
                        val tab = it.getTabAt(i) ?: continue
                        tab.customView?.findViewById<TextView>(R.id.text)?.setTextColor(ContextCompat.getColor(this@DashboardActivity,
                                if (position == i) R.color.selected else R.color.unselected))
                    }
                }
            }
        }
    }

    /**
     * Releases a locked orientation once the device returns to its natural position. Any reading
     * outside the 345 to 15 degree band sets rotatedAway. The next reading inside the band, if
     * system auto-rotate is on, resets the orientation to unspecified after 1000 ms and saves
     * that. Example: readings 90 then 5 give one reset, while readings 5 then 10 give none because
     * rotatedAway was never set. ORIENTATION_UNKNOWN (-1) also counts as inside the band.
     */
    private val orientationEventListener by lazy {
        object : OrientationEventListener(this) {
            private var rotatedAway = false

            override fun onOrientationChanged(orientation: Int) {
                if ((orientation > 345 || orientation < 15)) {
                    if (rotatedAway) {
                        rotatedAway = false
                        if (isAutoRotateEnabled) uiHandler.postDelayed({
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            PreferenceUtils.putInt(this@DashboardActivity, "dashboard_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        }, 1000)
                    }
                } else {
                    rotatedAway = true
                }
            }
        }
    }

    /**
     * Reads the system auto-rotate setting; a missing value counts as off.
     */
    private val isAutoRotateEnabled: Boolean
        get() = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1

    private val isPortrait: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * These flags are OR-ed in by hideSystemUI and masked out by showSystemUI; other bits of
     * systemUiVisibility are left as they are.
     */
    private val immersiveFlags: Int
        get() = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)

    private fun hideSystemUI() {
        // Runs in a main-dispatcher coroutine, so the flag change lands after the current
        // main-thread work.
        CoroutineScope(Dispatchers.Main).launch { window.decorView.run { systemUiVisibility = systemUiVisibility or immersiveFlags } }
    }

    /**
     * Puts the video on the left, filling the height, with the tabs and pager in a 200 dp column
     * to its right. In fullscreen the column and the GO LIVE button are hidden. Dropping the
     * dimension ratio lets the video stretch between its top and bottom constraints.
     */
    private fun layoutForLandscape() {
        hideSystemUI()

        video_container.layoutParams = (video_container.layoutParams as ConstraintLayout.LayoutParams).apply { dimensionRatio = null }
        tab_layout.visibility = if (isFullscreen) View.GONE else View.VISIBLE
        // Converts 200 dp to pixels; for example, at density 2.625 this gives 525 px.
        tab_layout.run { layoutParams = layoutParams.apply { width = (resources.displayMetrics.density * 200).roundToInt() } }
        pager.visibility = if (isFullscreen) View.GONE else View.VISIBLE
        pager.run { layoutParams = layoutParams.apply { width = (resources.displayMetrics.density * 200).roundToInt() } }
        button_go_live.visibility = if (!isFullscreen) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.constraint_layout).run {
            // Cloning the current constraints first keeps every constraint that is not reconnected
            // here.
            ConstraintSet().apply {
                clone(this@run)

                connect(R.id.fragment_video, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.fragment_video, ConstraintSet.END, R.id.tab_layout, ConstraintSet.START)
                connect(R.id.fragment_video, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                connect(R.id.button_save_clip, ConstraintSet.START, R.id.fragment_video, ConstraintSet.END)
                connect(R.id.button_save_clip, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                connect(R.id.tab_layout, ConstraintSet.START, R.id.fragment_video, ConstraintSet.END)
                applyTo(this@run)
            }
        }
    }

    /**
     * Stacks the video on top at 16:9, or over the whole screen in fullscreen, with the save-clip
     * button and tabs below it. A width of 0 on the tabs and pager lets their constraints size
     * them.
     */
    private fun layoutForPortrait() {
        showSystemUI()

        video_container.layoutParams = (video_container.layoutParams as ConstraintLayout.LayoutParams).apply {
            dimensionRatio = if (isFullscreen) null else "16:9"
        }
        tab_layout.visibility = if (isFullscreen) View.GONE else View.VISIBLE
        tab_layout.run { layoutParams = layoutParams.apply { width = 0 } }
        pager.visibility = if (!isFullscreen) View.VISIBLE else View.GONE
        pager.run { layoutParams = layoutParams.apply { width = 0 } }
        button_go_live.visibility = View.VISIBLE
        textview_camera_name.run {
            val smallestScreenWidthDp = resources.configuration.smallestScreenWidthDp
            // keep the camera name to half of the screen on small devices
            if (smallestScreenWidthDp < 450) {
                // Example: smallestScreenWidthDp 360 at density 3 gives 1080 px, halved to 540 px.
                // Widths of 450 dp or more leave maxWidth unchanged.
                maxWidth = (resources.displayMetrics.density * smallestScreenWidthDp).toInt() / 2
            }
        }
        findViewById<ConstraintLayout>(R.id.constraint_layout).run {
            ConstraintSet().apply {
                clone(this@run)

                connect(R.id.fragment_video, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.fragment_video, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                // Without a bottom constraint the 16:9 ratio sets the height; with one, the video
                // fills down to the parent's bottom.
                if (isFullscreen) {
                    connect(R.id.fragment_video, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                } else {
                    clear(R.id.fragment_video, ConstraintSet.BOTTOM)
                }

                connect(R.id.button_save_clip, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.button_save_clip, ConstraintSet.TOP, R.id.fragment_video, ConstraintSet.BOTTOM)

                connect(R.id.tab_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                applyTo(this@run)
            }
        }
    }

    /**
     * Tapping the mask during a talk ends it; at other times the tap does nothing.
     */
    private fun onMaskClick() {
        Log.d(TAG, "onMaskClick: ")
        if (viewModel.isTalking.value == true) stopTalk()
    }

    /**
     * Reached from ActivityHandler when the audio service sends message 101.
     */
    private fun onRtmpOpened() {
        Log.d(TAG, "onRtmpOpened: ")
        image_talking_indicator?.startTalking()
    }

    /**
     * Reached from ActivityHandler on messages 100 and 102. It acts only while a talk is on, so a
     * stop that arrives after stopTalk does not run it again.
     */
    private fun onRtmpStopped() {
        Log.d(TAG, "onRtmpStopped: ")
        if (viewModel.isTalking.value == true) {
            stopTalk()
        }
    }

    private fun showSystemUI() {
        Log.d("TimelineActivity", "showSystemUI: ")

        CoroutineScope(Dispatchers.Main).launch { window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and immersiveFlags.inv() }
    }

    /**
     * Example: 136 dp at density 3 gives 408 px, the offset that moves the talking indicator out
     * of view.
     */
    private fun convertDpToPixel(dp: Int): Float = dp * resources.displayMetrics.density

    /**
     * Runs the pre-checks in order and shows one Snackbar for the first that fails: a playback
     * session, a muted microphone, capability 1, then any capability other than 2. Only capability
     * 2 with RECORD_AUDIO granted starts the talk. It sets isTalking, shows the mask and indicator
     * and sends push-to-talk 1 to the camera; audio publishing waits for onPush2TalkResponse.
     */
    private fun startTalk() {
        SessionManager.getInstance(this).sessions[viewModel.cameraId]?.run { data?.let {
            if (it.isPlayback) {
                Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.cannot_push2talk_bc_is_playback), Snackbar.LENGTH_LONG).show()
                return
            }
        } }

        viewModel.camSetting.value?.run {
            if (micMute == 1) {
                Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.cannot_push2talk_bc_mic_muted), Snackbar.LENGTH_LONG).show()
                return
            }
        }
        ConnectionManager.push2TalkCapabilities[viewModel.cameraId]?.run {
            if (this == 1) {
                Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.cannot_push2talk_bc_no_push2talk_cap), Snackbar.LENGTH_LONG).show()
                return
            }
        }

        // A camera with no recorded capability yields null, which is not 2, so it also gets the
        // internal-issue message.
        if (ConnectionManager.push2TalkCapabilities[viewModel.cameraId] != 2)
            Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.fail_push2talk_due_to_internal_issue), Snackbar.LENGTH_LONG).show()
        else {
            // Prompt the user to grant access if permission is not yet granted
            if (ContextCompat.checkSelfPermission(this@DashboardActivity,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                // When a rationale is due, the user is pointed to app settings instead of being
                // asked again. Either way startTalk returns, and the user must tap talk again
                // after granting.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this@DashboardActivity,
                                Manifest.permission.RECORD_AUDIO)) {

                    Snackbar.make(findViewById(R.id.coordinator_layout),
                            getString(R.string.mic_permission_rationale), Snackbar.LENGTH_LONG).apply {
                        setAction(getString(R.string.settings)) { startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply { data = Uri.fromParts("package", packageName, null) }) }
                    }.show()
                } else {
                    // Ask for permission
                    ActivityCompat.requestPermissions(this@DashboardActivity, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_CODE_RECORD_AUDIO)
                }

                return
            }
            Log.d(TAG, "startTalk: ")
            viewModel.isTalking.value = true
            talkStartTime = System.currentTimeMillis()

            group_mask?.visibility = View.VISIBLE
            image_talking_indicator?.animate()?.translationY(0f)?.start()

            // make sure the camera revise talking status
            MessagingManager.getInstance(applicationContext).sendPushToTalk(viewModel.cameraId, 1)
            Analytics.logStartTalk(this@DashboardActivity, viewModel.cameraId)
        }
    }

    /**
     * Reverses startTalk: clears isTalking, hides the mask and indicator, sends push-to-talk 0 to
     * the camera, logs the duration and sends message 2 to the audio service if connected. A
     * RemoteException from that send is only logged.
     */
    private fun stopTalk() {
        Log.d(TAG, "stopTalk: ")
        val talkDuration = min(talkStartTime, System.currentTimeMillis() - talkStartTime)
        viewModel.isTalking.value = false

        group_mask?.visibility = View.GONE
        image_talking_indicator?.stopTalking()
        image_talking_indicator?.animate()?.translationY(convertDpToPixel(136))?.start()

        // make sure the camera revise talking status
        MessagingManager.getInstance(applicationContext).sendPushToTalk(viewModel.cameraId, 0)
        Analytics.logStopTalk(this@DashboardActivity, viewModel.cameraId, talkDuration)

        try {
            serviceMessenger?.send(Message.obtain(null, 2))
        } catch (re: RemoteException) {
            Log.e(TAG, "onStartTalk: " + viewModel.isTalking.value, re)
        }

    }

    /**
     * Example: portrait with fullscreenRequested true gives fullscreen, landscape is always
     * fullscreen, and portrait with it false is not. An orientation other than these two changes
     * no layout but still updates the button icon.
     */
    private fun updateLayout() {
        isFullscreen = (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) or fullscreenRequested
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> layoutForLandscape()
            Configuration.ORIENTATION_PORTRAIT -> layoutForPortrait()
        }
        button_video_full_screen.setImageDrawable(ContextCompat.getDrawable(this@DashboardActivity,
                if (isFullscreen) R.drawable.ic_exit_fullscreen else R.drawable.ic_fullscreen))
    }

    /**
     * Capability 2 shows the button in its normal colors; any other value, or none, tints it navy
     * blue.
     */
    private fun updatePush2TalkButton() {
        if (ConnectionManager.push2TalkCapabilities[viewModel.cameraId] == 2) {
            button_push2talk?.clearColorFilter()
        } else {
            button_push2talk?.setColorFilter(ContextCompat.getColor(this@DashboardActivity, R.color.navy_blue))
        }
    }

    /**
     * Uploads the frame for the current camera and reports the result in a Snackbar. Failure code
     * 100001 picks exception_capture_no_more; any other code, or null, picks the generic message.
     */
    private fun uploadScreenCapture(bitmap: Bitmap) {
        CoroutineScope(Dispatchers.Main).launch {
            ScreenCaptureUploader(this@DashboardActivity.applicationContext).upload(bitmap, viewModel.cameraId, null,
                    object : ScreenCaptureUploader.Callback {
                        override fun onSuccess() {
                            Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.capture_saved_remark), Snackbar.LENGTH_LONG).apply {
                                setAction(getString(R.string.check_out_clip)) {
                                    startActivity(MainActivity.createIntent(this@DashboardActivity, viewModel.cameraId))
                                }
                            }.show()
                        }

                        override fun onFailure(code: Int?, message: String?) {
                            val resId = if (code == 100001) R.string.exception_capture_no_more else R.string.cannot_capture_bc_unknown_error
                            Snackbar.make(findViewById(R.id.coordinator_layout), getString(resId), Snackbar.LENGTH_LONG).show()
                        }
                    })
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "onConfigurationChanged: $newConfig")
        // Rebuilds the layout for the new orientation.
        updateLayout()
    }

    /**
     * Restores the saved orientation, sets the camera from the CAMERA_ID extra, starts the three
     * loaders, adds the video fragment on a fresh start only and attaches the pager tabs. cameraId
     * must be set before initLoader because onCreateLoader filters by it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // Keeps the screen on while the dashboard window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        requestedOrientation = PreferenceUtils.getInt(this, "dashboard_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)

        val model = viewModel
        model.cameraId = intent.getStringExtra("CAMERA_ID")
        model.videoMode.observe(this, Observer { snapshot: String? ->
            // Arrange the position of GO LIVE Button
            button_go_live?.run { animate().translationY(if (snapshot == "Live") convertDpToPixel(48) else 0f).start() }
        })
        model.snackbarMessage.observe(this, Observer { Snackbar.make(findViewById(R.id.coordinator_layout), getString(it), Snackbar.LENGTH_LONG).show() })

        LoaderManager.getInstance(this).initLoader(LOADER_CAMERA, null, this)
        LoaderManager.getInstance(this).initLoader(LOADER_CAM_SETTING, null, this)
        LoaderManager.getInstance(this).initLoader(LOADER_BABY, null, this)

        // On recreation the fragment manager restores the video fragment, so adding one again
        // would stack a second.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_video, LiveVideoFragment.newInstance(intent.getStringExtra("SNAPSHOT")))
                    .commit()
        }

        pager.run {
            adapter = PagerAdapter(this@DashboardActivity)
            // A missing PAGE extra opens page 0.
            currentItem = intent.getIntExtra("PAGE", 0)

            // Positions past 1 get the literal label unknown; the adapter has only two pages.
            TabLayoutMediator(tab_layout, pager) { tab, position ->
                tab.setCustomView(R.layout.tab_item)
                tab.customView?.findViewById<TextView>(R.id.text)?.text =
                        when (position) {
                            0 -> getString(R.string.tab_1)
                            1 -> getString(R.string.tab_2)
                            else -> "unknown"
                        }
            }.attach()

        }

        mask_foreground.setOnClickListener { onMaskClick() }
        button_go_live.setOnClickListener { viewModel.goLive() }
    }

    /**
     * Toggles fullscreen and records it in fullscreenRequested, so later updateLayout calls in
     * portrait keep the choice. In portrait the video is resized through its ratio and bottom
     * constraint. In landscape only the tabs, pager and GO LIVE button are hidden or shown, since
     * the video already fills the height there. The choice is also saved under video_fullscreen.
     */
    override fun onFullscreenClick(view: View) {
        isFullscreen = !isFullscreen
        fullscreenRequested = isFullscreen

        if (isPortrait) {
            video_container.run {
                layoutParams = (video_container.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = if (isFullscreen) null else "16:9"
                }
            }
            tab_layout.visibility = if (isFullscreen) View.GONE else View.VISIBLE
            pager.visibility = if (!isFullscreen) View.VISIBLE else View.GONE

            findViewById<ConstraintLayout>(R.id.constraint_layout).run {
                ConstraintSet().apply {
                    clone(this@run)

                    if (isFullscreen) {
                        connect(R.id.fragment_video, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    } else {
                        clear(R.id.fragment_video, ConstraintSet.BOTTOM)
                    }
                    applyTo(this@run)
                }
            }
        } else {
            tab_layout.visibility = if (isFullscreen) View.GONE else View.VISIBLE
            pager.visibility = if (isFullscreen) View.GONE else View.VISIBLE
            button_go_live.visibility = if (!isFullscreen) View.VISIBLE else View.GONE
        }

        if (view is ImageView) view.setImageDrawable(ContextCompat.getDrawable(this, if (isFullscreen) R.drawable.ic_exit_fullscreen else R.drawable.ic_fullscreen))
        PreferenceUtils.putBoolean(this@DashboardActivity, "video_fullscreen", isFullscreen)
    }

    /**
     * Finishes this instance and starts a new one with the incoming intent, so onCreate reads the
     * new CAMERA_ID, SNAPSHOT and PAGE.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.run {
            finish()
            startActivity(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage request is handled here: a grant retries onCaptureClick.
        when (requestCode) {
            REQUEST_CODE_EXTERNAL_STORAGE -> {
                if (grantResults.isNotEmpty()// If permission is granted, retry the capture
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) onCaptureClick()
            }
        }
    }

    /**
     * Wraps the binder in a Messenger and sends message 3, whose replyTo is an ActivityHandler so
     * the service can report back. It then keeps the Messenger for later sends.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        Log.d(TAG, "onServiceConnected: $name")
        Messenger(service).apply {
            send(Message.obtain(null, 3).apply {
                replyTo = Messenger(ActivityHandler(this@DashboardActivity)) })
            serviceMessenger = this
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Log.d(TAG, "onServiceDisconnected: $name")
    }

    /**
     * Everything registered here is undone in onStop, tying the binding and listeners to the
     * visible lifetime.
     */
    override fun onStart() {
        super.onStart()
        MessagingManager.getInstance(this).refresh()

        bindService(AudioPublisherService.createIntent(this), this, Context.BIND_AUTO_CREATE)
        // Applies the current capability, which may have changed while no listener was registered.
        updatePush2TalkButton()

        ConnectionManager.listeners.add(this@DashboardActivity)
        MessagingManager.getInstance(applicationContext).setListener(this@DashboardActivity)

        pager?.registerOnPageChangeCallback(pageChangeCallback)
        orientationEventListener.enable()
    }

    override fun onStop() {
        super.onStop()

        orientationEventListener.disable()
        pager?.unregisterOnPageChangeCallback(pageChangeCallback)

        MessagingManager.getInstance(applicationContext).setListener(null)
        ConnectionManager.listeners.remove(this@DashboardActivity)

        // stopTalk runs before unbindService, so its message to the service goes out while the
        // service is still bound.
        if (viewModel.isTalking.value == true) stopTalk()
        unbindService(this)
        // Stopping after picture-in-picture was entered closes the whole task and resets the flag.
        if (PreferenceUtils.isPipSupported(this@DashboardActivity) && pipEntered) {
            pipEntered = false
            finishAndRemoveTask()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.d(TAG, "onWindowFocusChanged: $hasFocus")

        // Each regained focus reruns updateLayout, which also reapplies the system UI flags.
        if (hasFocus) updateLayout()
    }

    override fun onTalkButtonClick() {
        startTalk()
    }

    /**
     * With storage permission, it takes a 1280x720 bitmap from the video texture when a stream or
     * player is active, otherwise the fragment's snapshot drawable, and uploads it. Any exception,
     * including a missing image, shows the unknown-error Snackbar. Without permission it shows a
     * settings rationale or requests the permission, and a grant retries this method.
     */
    override fun onCaptureClick() {
        val liveVideoFragment = supportFragmentManager.findFragmentById(R.id.fragment_video) as LiveVideoFragment
        if (ContextCompat.checkSelfPermission(this@DashboardActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                if (liveVideoFragment.streamingService?.isStreaming(viewModel.cameraId) == true || liveVideoFragment.videoPlayer.isPlaying) {
                    // capture the current frame from the video texture
                    val bitmap = liveVideoFragment.texture_view_video?.getBitmap(1280, 720)
                            ?: throw RuntimeException("no drawable")
                    uploadScreenCapture(bitmap)
                } else {
                    // otherwise use the snapshot drawable of liveVideoFragment
                    val drawable: Drawable = liveVideoFragment.snapshotFuture?.get() ?: throw RuntimeException("no drawable")
                    uploadScreenCapture(PreferenceUtils.drawableToBitmap(drawable))
                }
            } catch (e: Exception) {
                Log.e(TAG, "onCaptureClick: ", e)
                Snackbar.make(findViewById(R.id.coordinator_layout), liveVideoFragment.getString(R.string.cannot_capture_bc_unknown_error), Snackbar.LENGTH_LONG).show()
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this@DashboardActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.coordinator_layout), liveVideoFragment.getString(R.string.storage_permission_rationale), Snackbar.LENGTH_LONG).apply {
                    setAction(liveVideoFragment.getString(R.string.settings), SettingsClickListener(liveVideoFragment, this@DashboardActivity))
                }.show()
            } else {
                // Ask for permission
                ActivityCompat.requestPermissions(
                        this@DashboardActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_CODE_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * Requests a clip of length 30 ending REPLAY_GAP_IN_SECOND before currentTimestamp, which is
     * treated as milliseconds. Example: 1,000,000 ms minus 15,000 gives 985,000 ms, sent as 985 s.
     * The save button is swapped for a progress bar until ClipApiCallback restores it.
     */
    override fun onSaveClipClicked() {
        viewModel.run {
            if (canSaveClip()) {
                val now = currentTimestamp
                val replayTime = now - REPLAY_GAP_IN_SECOND * 1000
                val replayEnd = replayTime / 1000
                Log.d(TAG, "clipVideo cameraId: " + cameraId + ", timestamp: " + replayEnd)

                button_save_clip.visibility = View.INVISIBLE
                progress_bar_save_clip.visibility = View.VISIBLE
                ApiClient.getInstance(this@DashboardActivity).clipVideo(cameraId, replayEnd, 30, ClipApiCallback(this, this@DashboardActivity))
            } else
                Snackbar.make(findViewById(R.id.coordinator_layout), getText(R.string.cannot_capture_bc_no_push2talk_cap), Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Enters 16:9 picture-in-picture only if the app-op allows it, marking pipEntered for onStop.
     * Otherwise a Snackbar links to the app's settings page.
     */
    override fun enterPictureInPicture() {
        with(getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager) {
            if (checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED) {
                pipEntered = true
                PictureInPictureParams.Builder().run {
                    setAspectRatio(Rational(16,9))
                    enterPictureInPictureMode(build())
                }
            } else {
                Snackbar.make(content_dashboard,
                        getString(R.string.pip_permission_rationale),
                        Snackbar.LENGTH_LONG).setAction(R.string.settings) {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", packageName, null))) }
                        .show()

            }
        }
    }

    /**
     * Locks to the opposite of the current orientation and saves it, so onCreate restores the
     * lock. orientationEventListener later releases it when the device returns to its natural
     * position with auto-rotate on.
     */
    override fun lockOrientation() {
        requestedOrientation = if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        PreferenceUtils.putInt(this@DashboardActivity, "dashboard_orientation", requestedOrientation)
    }

    override fun onBackPressed() {
        // While a talk is on, back ends the talk instead of leaving.
        if (viewModel.isTalking.value == true)
            onMaskClick()
        else
            super.onBackPressed()
    }

    override fun onPush2TalkStatusChange(cameraId: String) {
        // Other cameras are ignored; the tint is updated in a main-dispatcher coroutine because it
        // touches views.
        if (cameraId == viewModel.cameraId) {
            CoroutineScope(Dispatchers.Main).launch {
                updatePush2TalkButton()
            }
        }
    }

    /**
     * This is the second step of a talk. Once the camera confirms and the talk is still on, this
     * camera's publish URL, if it loaded successfully, goes to the audio service as message 1. A
     * missing or unsuccessful URL returns silently and leaves the talk UI shown.
     */
    override fun onPush2TalkResponse(cameraId: String, success: Boolean) {
        if (cameraId == viewModel.cameraId) {
            Log.d(TAG, "onPush2TalkResponse: $cameraId $success")
            if (viewModel.isTalking.value == true && success) {
                val resource = PublishUrlManager.getInstance(applicationContext).publishUrls[viewModel.cameraId] ?: return
                if (resource.status != Resource.ResourceStatus.SUCCESS) return
                try {
                    Message.obtain(null, 1).run {
                        data = Bundle().apply { putString("AudioPublisherService.publish_url", resource.data) }
                        serviceMessenger?.send(this)
                    }
                } catch (re: RemoteException) {
                    Log.e(TAG, "onPush2TalkResponse: ", re)
                }
            }
        }
    }

    /**
     * Resets the talk UI on the UI thread without sending stop messages, then shows a Snackbar by
     * error code. Code -18 gets the no-capability text; -10004, -8 and -7 get the internal-issue
     * text; others get the generic one.
     */
    override fun onPush2TalkFailure(cameraId: String, errorCode: Int) {
        if (cameraId == viewModel.cameraId) {
            Log.w(TAG, "onPush2TalkFailure: $cameraId")
            runOnUiThread {
                viewModel.isTalking.value = false
                group_mask?.visibility = View.GONE
                image_talking_indicator?.animate()?.translationY(convertDpToPixel(136))?.start()
                when (errorCode) {
                    -18 -> Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.cannot_push2talk_bc_no_push2talk_cap), Snackbar.LENGTH_LONG).show()
                    -10004, -8, -7 -> Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.fail_push2talk_due_to_internal_issue), Snackbar.LENGTH_LONG).show()
                    else -> Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.cannot_capture_bc_unknown_error), Snackbar.LENGTH_LONG).show()
                }

            }
        }
    }

    /**
     * Each loader filters its table by the current camera id; the ids must match the cases in
     * onLoadFinished.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return when (id) {
            LOADER_CAMERA -> CursorLoader(this, LollipopContent.BabyCamera.CONTENT_URI, null, "uid = ?", arrayOf(viewModel.cameraId), null)
            LOADER_CAM_SETTING -> CursorLoader(this, LollipopContent.CamSetting.CONTENT_URI, null, "camera_uid = ?", arrayOf(viewModel.cameraId), null)
            LOADER_BABY -> CursorLoader(this, LollipopContent.Baby.CONTENT_URI, null, "camera_uid = ?", arrayOf(viewModel.cameraId), null)
            else -> throw IllegalArgumentException("Invalid loader ID")
        }
    }

    /**
     * Only the first row of each cursor is used, and a null or empty cursor changes nothing. The
     * camera row also replaces viewModel.cameraId with its uid and sets the title. The setting row
     * posts isMicMuted, true when micMute is 1, before camSetting.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        data?.run {
            when (loader.id) {
                LOADER_CAMERA -> {
                    Log.d(TAG, "onLoadFinished: " + "CAMERA")
                    if (moveToFirst()) {
                        with(viewModel.babyCamera) {
                            val bmpCamera = BabyCamera(data)
                            findViewById<TextView>(R.id.text_camera_title)?.text = bmpCamera.name
                            viewModel.cameraId = bmpCamera.uid
                            postValue(bmpCamera)
                        }
                    }
                }
                LOADER_CAM_SETTING -> {
                    if (moveToFirst()) {
                        with(viewModel.camSetting) {
                            val setting = CamSetting(data)
                            viewModel.isMicMuted.postValue(setting.micMute == 1)
                            postValue(setting)
                        }
                    }
                }
                LOADER_BABY ->
                    if (moveToFirst())
                        viewModel.updateBaby(Baby(data))
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    /**
     * Two pages: 0 is camera info and 1 is events; any other position falls back to camera info.
     */
    inner class PagerAdapter(fa: AppCompatActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> CameraInfoFragment.newInstance()
            1 -> EventsFragment.newInstance()
            else -> CameraInfoFragment.newInstance()
        }
    }

    /**
     * Created in onServiceConnected, so it handles messages on the main thread. It maps service
     * message 101 to onRtmpOpened and 100 or 102 to onRtmpStopped, and ignores all others.
     */
    class ActivityHandler(private val activity: DashboardActivity) : Handler() {

        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                101 -> activity.onRtmpOpened()
                102, 100 -> activity.onRtmpStopped()
            }
        }
    }

    companion object {

        /**
         * Seconds subtracted from the current time to get the clip end in onSaveClipClicked.
         */
        const val REPLAY_GAP_IN_SECOND = 15
        private const val REQUEST_CODE_EXTERNAL_STORAGE = 0
        private const val REQUEST_CODE_RECORD_AUDIO = 1
        /**
         * Loader ids, matched in onCreateLoader and onLoadFinished.
         */
        private const val LOADER_CAMERA = 0
        private const val LOADER_CAM_SETTING = 1
        private const val LOADER_BABY = 2
        const val TAG = "DashboardActivity"

        /**
         * Builds the intent that opens the dashboard for one camera. A null page makes onCreate
         * fall back to page 0. FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
         * dashboard instance in the task.
         */
        fun createIntent(context: Context, cameraId: String, snapshot: String?, currPage: Int?): Intent {
            return Intent(context, DashboardActivity::class.java).apply {
                putExtra("CAMERA_ID", cameraId)
                putExtra("SNAPSHOT", snapshot)
                putExtra("PAGE", currPage)

                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

    }
}
