/*
 * Hosts a bottom navigation bar whose four tabs each swap one fragment into a single container,
 * and turns launch intents, saved state and back presses into a tab selection. Every tab change
 * goes through the same path: setting selectedItemId on the navigation view fires its listener,
 * which calls showFragment, which records currentFragment and updates the keep-screen-on flag and
 * the status bar. A cursor loader keeps the camera lists and the stored current camera uid up to
 * date. Play in-app updates, account verification and shared preference changes feed badges,
 * dialogs and snackbars along the way.
 */
package com.teltavio.lollipop

import app.network.ApiException

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import app.camera.dialog.AccountVerifyManager
import app.camera.dialog.PushOpenVideoJob
import app.camera.dialog.SettingsResponseHandler

import com.teltavio.lollipop.breathing.NoBreathDetectedActivity
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.provider.LollipopContent.BabyCamera
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

import app.api.ParseClient
import app.api.ParseResultCallback
import app.api.ParseJsonUtils

import app.repository.CameraPreferences

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import app.melvavex.MelvaVexFragment

import app.cameralist.CameraListFragment

import app.inbox.InboxFragment

import app.settings.SettingsFragment

import app.manager.ParsePrimaryUserManager

import app.socket.LiveQueryClient

import telemetry.PlaybackEventReporter

import dialog.DropOutDialogFragment
import dialog.ProgressDialogFragment

import app.media.AppUtils

import org.json.JSONObject

import org.koin.android.ext.android.inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Main screen that hosts the bottom navigation tabs.
 */
class MainActivity : AppCompatActivity(),
        LoaderManager.LoaderCallbacks<Cursor>, DropOutDialogFragment.DropOutListener,
        SettingsFragment.OnUserLoadedListener, InstallStateUpdatedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created on first use; the same manager is used to start updates, receive install state
     * callbacks and complete a downloaded update.
     */
    val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }

    private val mainViewModel: MainViewModel by viewModels()

    private val userSession: ParsePrimaryUserManager by inject()

    /**
     * Holds views found by findViewCached for this activity instance; recreate builds a new
     * instance with a fresh map.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Returns the cached view for resId or looks it up once; a null lookup is not stored, so a
     * missing view is looked up again on the next call.
     */
    fun findViewCached(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById<View>(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    /**
     * Filled only in onLoadFinished: visibleCameras keeps cameras whose isAdmin() is true,
     * allCameras keeps every row.
     */
    private val visibleCameras = ArrayList<BabyCamera>()
    private val allCameras = ArrayList<BabyCamera>()

    /**
     * Tab number last passed to showFragment (7 live view, 8 inbox, 9 gallery, 10 settings); it is
     * saved across recreation and read by the orientation and intent handling.
     */
    private var currentFragment = 7

    /**
     * Status bar color from before the first switch to transparent, kept so it can be put back;
     * null until landscape is first applied.
     */
    private var normalStatusBarColor: Int? = null

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // cache the camera lists
        visibleCameras.clear()
        allCameras.clear()
        // Rewinds before the loop so every row is read even if the cursor was already moved; a
        // null cursor leaves both lists empty.
        data?.moveToPosition(-1)
        while (data != null && data.moveToNext()) {
            val babyCamera = BabyCamera(data)
            if (babyCamera.isAdmin()) {
                visibleCameras.add(babyCamera)
            }
            allCameras.add(babyCamera)
        }

        // Check current camera uid is valid or not
        val uid = AppUtils.getStringPref(this, "current_camera_uid")
        // A stored uid is kept only if it matches an admin camera; otherwise the first admin
        // camera replaces it, which with the loader's sort order is the newest camera owned by the
        // signed-in user. With no admin cameras, the stored uid is left unchanged.
        if (!TextUtils.isEmpty(uid)) {
            if (visibleCameras.any { it.uid == uid }) {
                return
            }
        }
        // current camera is invalid, find new one.
        if (visibleCameras.isNotEmpty()) {
            AppUtils.saveString(applicationContext, "current_camera_uid", visibleCameras[0].uid)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Unused
    }

    /**
     * Each branch adds its fragment only when no fragment with that tag exists, so reselecting the
     * current tab keeps the fragment and its state instead of replacing it.
     */
    fun showFragment(fragmentId: Int) {
        when (fragmentId) {
            7 -> {
                // Live view
                if (supportFragmentManager.findFragmentByTag(TAG_LIVE_VIEW) == null) {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, CameraListFragment(), TAG_LIVE_VIEW)
                            .commit()
                }
            }
            8 -> {
                // Inbox
                if (supportFragmentManager.findFragmentByTag(TAG_INBOX) == null) {
                    // The inbox page comes from the launch intent (0 if absent) and is removed
                    // after use, so a later visit to the tab opens page 0.
                    val page = intent.getIntExtra(EXTRA_INBOX_PAGE, 0)
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, InboxFragment.get(page), TAG_INBOX)
                            .commit()
                    intent.removeExtra(EXTRA_INBOX_PAGE)
                }
            }
            9 -> {
                // Baby Gallery
                if (supportFragmentManager.findFragmentByTag(TAG_BABY_GALLERY) == null) {
                    val melvaVexFragment = MelvaVexFragment().apply {
                        arguments = Bundle().apply {
                            putString("camera_id", intent.getStringExtra(EXTRA_CAMERA_ID))
                        }
                    }
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, melvaVexFragment, TAG_BABY_GALLERY)
                            .commit()
                }
            }
            10 -> {
                // Settings
                if (supportFragmentManager.findFragmentByTag(TAG_USER_SETTING) == null) {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, SettingsFragment(), TAG_USER_SETTING)
                            .commit()
                }
            }
        }

        // Only the live view tab keeps the screen on; moving for example from 7 to 8 clears the
        // flag.
        if (fragmentId == 7) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Must be set before updateSystemUiForOrientation, which checks currentFragment to leave
        // the gallery tab out of the landscape layout.
        currentFragment = fragmentId
        // apply the system UI for the current orientation right away
        updateSystemUiForOrientation(resources.configuration.orientation)
    }

    /**
     * Shows the inbox badge when either unread flag in the camera preferences is true, and hides
     * it when both are false or missing.
     */
    private fun updateUnreadBadge() {
        val badge = findViewById<BottomNavigationView>(R.id.bottom_navigation_view_main)
                .getOrCreateBadge(R.id.menu_forum)
        val preferences: CameraPreferences = mainViewModel.cameraPreferences
        val isVisible = preferences.prefs.getBoolean("has_unread_event", false) ||
                preferences.prefs.getBoolean("has_unread_notification", false)
        badge.isVisible = isVisible
    }

    /**
     * Maps an event type to a tab and selects it; the selection fires the navigation listener set
     * in onCreate, which calls showFragment. Types not listed, such as the default 2 from
     * getEventType, leave the live view tab selected.
     */
    private fun updateNavigationSelectedItem(fragmentType: Int) {
        val navView = findViewCached(R.id.bottom_navigation_view_main) as BottomNavigationView
        var targetFragmentId = R.id.menu_live_view
        when (fragmentType) {
            0 -> {
                // Store the camera ID of the intent as the current camera.
                intent.getStringExtra(EXTRA_CAMERA_ID)?.let {
                    AppUtils.saveString(applicationContext, "current_camera_uid", it)
                }
                // Then let's choose correct fragment.
                targetFragmentId = when (intent.getIntExtra(GO_FRAGMENT_KEY, currentFragment)) {
                    8 -> {
                        R.id.menu_forum
                    }
                    else -> {
                        R.id.menu_live_view
                    }
                }
            }
            8 -> targetFragmentId = R.id.menu_forum // a saved tab (onSaveInstanceState), as 10 is
            9 -> targetFragmentId = R.id.menu_gallery
            10 -> {
                targetFragmentId = R.id.menu_setting
            }
            12 -> {
                // Types 12 and 6 keep the live view tab and run their work in a coroutine on the
                // main thread, so it starts after the tab selection below.
                CoroutineScope(Dispatchers.Main).launch {
                    val cameraUid = intent.getStringExtra(EXTRA_CAMERA_ID) ?: return@launch
                    val noBreathIntent = NoBreathDetectedActivity.createIntent(this@MainActivity, cameraUid)
                    startActivity(noBreathIntent)
                }
            }
            4 -> {
                // Save the argument to current camera
                val id = intent.getStringExtra(EXTRA_CAMERA_ID)
                AppUtils.saveString(applicationContext, "current_camera_uid", id)
                targetFragmentId = R.id.menu_forum
            }
            5 -> {
                // Save the argument to current camera
                AppUtils.saveString(applicationContext, "current_camera_uid",
                        intent.getStringExtra(EXTRA_CAMERA_ID))
                targetFragmentId = R.id.menu_gallery
            }
            6 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    PushOpenVideoJob(this@MainActivity)
                }
            }
        }

        navView.selectedItemId = targetFragmentId
    }

    /**
     * Shows a badge on the settings tab while the user's e-mail is not verified.
     */
    private fun updateVerifyEmailItem(verified: Boolean) {
        val badge = findViewById<BottomNavigationView>(R.id.bottom_navigation_view_main)
                .getOrCreateBadge(R.id.menu_setting)
        badge.isVisible = !verified
    }

    /**
     * In landscape, except on the gallery tab, content is laid out under a transparent status bar;
     * in all other cases the fullscreen layout flag is cleared and the saved color restored.
     */
    private fun updateSystemUiForOrientation(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && currentFragment != 9) {
            // lay out behind a transparent status bar
            window?.let {
                it.decorView.systemUiVisibility =
                        it.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Saved only the first time, so later landscape passes do not overwrite it with
                // the transparent color.
                if (normalStatusBarColor == null) normalStatusBarColor = it.statusBarColor
                it.statusBarColor = Color.TRANSPARENT
            }
        } else {
            // restore the normal layout
            window?.let {
                it.decorView.systemUiVisibility =
                        it.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv()
                normalStatusBarColor?.let { color -> it.statusBarColor = color }
            }
        }
    }

    /**
     * Receives flexible update progress; the listener is unregistered on every state except
     * pending and downloading, so no callbacks follow a finished, failed or cancelled update.
     */
    override fun onStateUpdate(state: InstallState) {
        when (state.installStatus()) {
            InstallStatus.PENDING -> {
                // The app has indicated interest in downloading this update,
                // but Google Play has not begun to download the update files.
            }
            InstallStatus.DOWNLOADING -> {
                Snackbar.make(findViewCached(R.id.container) as FrameLayout,
                        R.string.downloading_update, Snackbar.LENGTH_SHORT).show()
            }
            InstallStatus.INSTALLED -> {
                // Once installed, the recommended version is marked as ignored so the flexible
                // update is not offered again.
                mainViewModel.saveIgnoreRecommendVersion()
                appUpdateManager.unregisterListener(this)
            }
            InstallStatus.FAILED -> {
                // Update has Failed.
                Snackbar.make(findViewCached(R.id.container) as FrameLayout,
                        R.string.update_failed, Snackbar.LENGTH_SHORT).show()
                appUpdateManager.unregisterListener(this)
            }
            InstallStatus.CANCELED -> {
                // Update has been canceled.
                appUpdateManager.unregisterListener(this)
            }
            InstallStatus.DOWNLOADED -> {
                // The update is downloaded, ask the user to restart the app.
                val builder = AlertDialog.Builder(this, R.style.AlertDialog)
                builder.setMessage(R.string.app_update_message)
                builder.setPositiveButton(R.string.restart_now, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        appUpdateManager.unregisterListener(this@MainActivity)
                        appUpdateManager.completeUpdate()
                    }
                }).setCancelable(false).create().show()
                appUpdateManager.unregisterListener(this)
            }
            else -> {
                appUpdateManager.unregisterListener(this)
            }
        }
    }

    /**
     * Shows one progress dialog, then asks the server to remove the user's share of the camera; a
     * failed call or an error inside the response hides the dialog and shows a toast.
     */
    override fun onDropOutConfirmed(cameraUid: String) {
        if (supportFragmentManager.findFragmentByTag("tag_progress_dialog") == null) {
            ProgressDialogFragment.newInstance().show(supportFragmentManager, "tag_progress_dialog")
        }

        ParseClient.getInstance(this).callCameraFunction("deleteSharedUser", cameraUid,
                object : ParseResultCallback {
                    override fun onFailure(tag: String?, error: ApiException) {
                        dismissProgressDialog()
                        Toast.makeText(this@MainActivity,
                                getString(R.string.drop_out_error_msg),
                                Toast.LENGTH_SHORT)
                                .show()
                    }

                    override fun onSuccess(tag: String?, response: Any?) {
                        // The response is read as a JSON object; a non-null parse result means the
                        // server reported an error.
                        if (ParseJsonUtils.parseError(response as JSONObject) != null) {
                            dismissProgressDialog()
                            Toast.makeText(this@MainActivity,
                                    getString(R.string.drop_out_error_msg),
                                    Toast.LENGTH_SHORT)
                                    .show()
                        } else {
                            // On success the progress dialog is dismissed and the activity is
                            // recreated after 1000 ms, which reloads the camera list.
                            Handler(Looper.getMainLooper()).postDelayed(
                                    { dismissProgressDialog(); recreate() }, 1000)
                        }
                    }
                })
    }

    /**
     * Loads all cameras from the content provider; with a signed-in user, rows whose user_uid
     * equals the user's object id sort first (the comparison gives 1 for them, and DESC puts 1
     * before 0), then newest first. Without a user the sort order is null and the provider's
     * default applies.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val user = userSession.currentUser
        val sortOrder = user?.let {
            StringBuilder().append("baby_camera.user_uid == '")
                    .append(it.objectId)
                    .append("' DESC, baby_camera.created_time DESC")
                    .toString()
        }

        return CursorLoader(
                applicationContext,
                BabyCamera.CONTENT_URI,
                null,
                null,
                null,
                sortOrder)
    }

    /**
     * Returns 2 when the intent has no type, which updateNavigationSelectedItem handles as the
     * live view tab.
     */
    private fun getEventType(intent: Intent): Int {
        return intent.getIntExtra(EXTRA_TYPE, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the immediate update flow
        if (requestCode == 11) {
            when {
                // appUpdateType is 1 for an immediate update and 0 for a flexible one, matching
                // the observer in onCreate.
                mainViewModel.appUpdateType.value == null -> {
                    // Do nothing.
                }
                mainViewModel.appUpdateType.value == 1 -> {
                    // Any result other than RESULT_OK closes every activity in the task, so the
                    // app cannot be used without the immediate update.
                    if (resultCode != RESULT_OK) {
                        // the user cancel immediate update, exit app.
                        finishAffinity()
                    }
                }
                mainViewModel.appUpdateType.value == 0 -> {
                    // Cancelling a flexible update stores the version as ignored so it is not
                    // offered again.
                    if (resultCode == RESULT_CANCELED) {
                        mainViewModel.saveIgnoreRecommendVersion()
                    }
                }
            }
        }
    }

    /**
     * Reapplies the status bar layout when the orientation changes without the activity being
     * recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateSystemUiForOrientation(newConfig.orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Back goes to the live view tab first; on that tab the callback disables itself and calls
        // onBackPressed again so the default handling closes the activity instead of this callback
        // catching the call again.
        onBackPressedDispatcher.addCallback(this) {
            val bottomNavigationView = findViewCached(R.id.bottom_navigation_view_main) as BottomNavigationView
            if (bottomNavigationView.selectedItemId != R.id.menu_live_view) {
                (findViewCached(R.id.bottom_navigation_view_main) as BottomNavigationView).selectedItemId = R.id.menu_live_view
            } else {
                isEnabled = false
                onBackPressed()
            }
        }

        // Keeps one shared AccountVerifyManager: created on first launch, otherwise pointed at
        // this activity through a weak reference; onDestroy marks it destroyed and clears it.
        val verifyManager = AccountVerifyManager.instance
        if (verifyManager == null) {
            AccountVerifyManager.instance = AccountVerifyManager(this)
        } else {
            verifyManager.contextRef = WeakReference(this)
        }

        // A stored value of 0 means no density has been saved yet; the screen density is then
        // saved and used. For example densityDpi 440 is saved and AppUtils.count becomes 440, and
        // later launches read 440 back from the preferences.
        if (AppUtils.count == 0) {
            val dpi = AppUtils.getLongPref(this, "device_density")
            AppUtils.count = if (dpi == 0L) {
                val density = resources.displayMetrics.densityDpi
                AppUtils.saveLong(this, "device_density", density.toLong())
                density
            } else {
                dpi.toInt()
            }
        }

        // Skip if we already have settings ID, temperature unit, and video quality in the
        // SharedPreferences.
        val temp = AppUtils.getStringPref(this, "settings_temp_unit")
        val quality = AppUtils.getStringPref(this, "settings_video_quality")
        val id = AppUtils.getStringPref(this, "settings_id")
        // When all three settings values are already stored they are used directly; otherwise,
        // with a signed-in user, getSettings is requested and SettingsResponseHandler handles the
        // reply. Without a user nothing is requested.
        if (!TextUtils.isEmpty(temp) && !TextUtils.isEmpty(quality) && !TextUtils.isEmpty(id)) {
            AppUtils.version = Integer.valueOf(temp)
            val videoQuality = Integer.valueOf(quality)
            AppUtils.pendingName = id
        } else {
            val user = userSession.currentUser
            if (user != null) {
                val client = ParseClient.getInstance(this)
                val objectId = user.objectId
                val handler = SettingsResponseHandler(this, user)
                val params = HashMap<String, Any>()
                // user_id is sent only when the object id is non-empty.
                if (!TextUtils.isEmpty(objectId)) {
                    params["user_id"] = objectId
                }
                client.callCloudFunction("getSettings", params, null, null, null, handler)
            }
        }

        // load the camera list
        LoaderManager.getInstance(this).initLoader(1000, null, this)
        // Saved state takes precedence over the intent; the intent type is removed after reading
        // so a later read of the same intent does not replay the event.
        val type = if (savedInstanceState != null) {
            // restore the current fragment
            val savedType = savedInstanceState.getInt(KEY_CURRENT_FRAGMENT)
            AccountVerifyManager.aclChecked = savedInstanceState.getBoolean(KEY_CHECKED_EMAIL_AVAILABLE)
            savedType
        } else {
            val intentType = getEventType(intent)
            intent.removeExtra(EXTRA_TYPE)
            intentType
        }
        // Record app updated events
        val tracker = PlaybackEventReporter.getInstance(this)
        val context: Context = applicationContext
        val version = AppUtils.getStringPref(context, "app_version")
        // When the stored version differs from the one in code, an app_updated event with the old
        // and new version is sent once and the new version is stored.
        if (version != "4.4.2") {
            val message = JSONObject().apply {
                put("from", version)
                put("to", "4.4.2")
            }
            tracker.sendEvent(null, "app_updated", message)
            AppUtils.saveString(context, "app_version", "4.4.2")
        }

        AccountVerifyManager.scheduleAclUpdate(1, true)
        (findViewCached(R.id.bottom_navigation_view_main) as BottomNavigationView).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menu_live_view -> showFragment(7)
                R.id.menu_forum -> showFragment(8)
                R.id.menu_gallery -> showFragment(9)
                R.id.menu_setting -> showFragment(10)
            }
            true
        }


        updateNavigationSelectedItem(type)
        // Observer AppUpdateType
        mainViewModel.appUpdateType.observe(this, androidx.lifecycle.Observer {
            // determine if should show snack bar info.
            when {
                it == null -> {
                    // we don't know the app update type until app update manager update the
                    // info.
                }
                it == 1 -> {
                    // Request an immediate update, this activity will get finished soon.

                    AppUpdateUtils.immediateUpdate(this, appUpdateManager)
                }
                it == 0 -> {
                    // check if user ignore version
                    if (!mainViewModel.checkIgnoreVersion(it)) {

                        // Request Flexible update.
                        AppUpdateUtils.flexibleUpdate(this, appUpdateManager)
                    }
                }
            }
        })
    }

    /**
     * Resets the verification flag and releases the shared manager so a later activity creates a
     * new one.
     */
    override fun onDestroy() {
        super.onDestroy()
        AccountVerifyManager.aclChecked = false
        val verifyManager = AccountVerifyManager.instance
        if (verifyManager != null) {
            verifyManager.destroyed = true
            AccountVerifyManager.instance = null
        }
    }

    /**
     * setIntent is needed because updateNavigationSelectedItem and showFragment read extras from
     * intent; the type is read before it is removed.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        updateNavigationSelectedItem(getEventType(intent))
        intent.removeExtra(EXTRA_TYPE)
    }

    /**
     * Reselects the saved tab; 8, 9 and 10 map to their tabs, and 7 falls through to live view.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // restore the current fragment
        updateNavigationSelectedItem(savedInstanceState.getInt(KEY_CURRENT_FRAGMENT))
    }

    /**
     * Stores the tab and the verification flag that onCreate and onRestoreInstanceState read back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // save current fragment value
        outState.putInt(KEY_CURRENT_FRAGMENT, currentFragment)
        // save whether the e-mail verification was checked
        outState.putBoolean(KEY_CHECKED_EMAIL_AVAILABLE, AccountVerifyManager.aclChecked)
    }

    /**
     * Only the two unread flags refresh the badge; other keys and a null key are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "has_unread_event", "has_unread_notification" -> {
                updateUnreadBadge()
            }
        }
    }

    /**
     * The preference listener is registered here and removed in onStop, so badge updates arrive
     * only while the activity is visible; updateUnreadBadge catches changes made while it was
     * stopped.
     */
    override fun onStart() {
        super.onStart()
        LiveQueryClient.getInstance().start()
        userSession.currentUser?.let { updateVerifyEmailItem(it.isEmailVerified) }
        mainViewModel.syncAppVersion()
        updateUnreadBadge()
        mainViewModel.cameraPreferences.registerListener(this)
    }

    override fun onStop() {
        super.onStop()
        mainViewModel.cameraPreferences.unregisterListener(this)
    }

    override fun onUserLoaded(user: ParsePrimaryUser) {
        updateVerifyEmailItem(user.isEmailVerified)
    }

    private fun dismissProgressDialog() {
        val dialog = supportFragmentManager.findFragmentByTag("tag_progress_dialog")
                as? ProgressDialogFragment
        dialog?.dismiss()
    }

    companion object {
        const val EXTRA_TYPE = "MainActivity.intent_type"
        const val EXTRA_EVENT_TIME = "MainActivity.extra_event_time"
        const val EXTRA_INBOX_PAGE = "MainActivity.extra_inbox_page"
        const val EXTRA_CAMERA_ID = "MainActivity.camera_id"
        const val GO_FRAGMENT_KEY = "MainActivity.go_fragment"
        const val TAG_BABY_GALLERY = "TAG_BABY_GALLERY"
        const val TAG_INBOX = "TAG_INBOX"
        const val TAG_LIVE_VIEW = "TAG_LIVE_VIEW"
        const val TAG_USER_SETTING = "TAG_USER_SETTING"
        private const val KEY_CHECKED_EMAIL_AVAILABLE = "CheckedEmailVerify"
        private const val KEY_CURRENT_FRAGMENT = "CurrentFragment"

        /**
         * A plain intent has no type, so it opens on the live view tab.
         */
        fun getIntent(context: Context): Intent = Intent(context, MainActivity::class.java)

        /**
         * Opens the camera area at its live view tab; with a camera id, type 0 also makes that
         * camera the current one.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, cameraId: String? = null): Intent {
            if (cameraId == null) return getIntent(context)
            return getIntent(context)
                    .putExtra(EXTRA_TYPE, 0)
                    .putExtra(GO_FRAGMENT_KEY, 7)
                    .putExtra(EXTRA_CAMERA_ID, cameraId)
        }

        /**
         * Type 10 opens the settings tab, where the camera detection permissions are set.
         */
        @JvmStatic
        fun createPermissionIntent(context: Context): Intent {
            return getIntent(context).putExtra(EXTRA_TYPE, 10)
        }

        /**
         * Type 5 stores the camera as current and selects the gallery; GO_FRAGMENT_KEY is only
         * read for type 0, so the 9 here does not affect the tab.
         */
        fun getGalleryIntent(context: Context, cameraId: String): Intent {
            return getIntent(context)
                    .putExtra(EXTRA_TYPE, 5)
                    .putExtra(GO_FRAGMENT_KEY, 9)
                    .putExtra(EXTRA_CAMERA_ID, cameraId)
        }

        /**
         * Type 0 with 8 selects the inbox, and page 1 is passed to InboxFragment.get when that
         * fragment is created.
         */
        fun getNotificationIntent(context: Context): Intent {
            return getIntent(context)
                    .putExtra(EXTRA_TYPE, 0)
                    .putExtra(GO_FRAGMENT_KEY, 8)
                    .putExtra(EXTRA_INBOX_PAGE, 1)
        }

        /**
         * The type decides the handling in updateNavigationSelectedItem: for example 0 stores the
         * camera and selects live view, 4 stores it and selects the inbox, and 12 opens the
         * no-breath screen for the camera.
         */
        fun getEventIntent(context: Context, type: Int, camera: String?, eventTime: Long): Intent {
            return getIntent(context)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(GO_FRAGMENT_KEY, 7)
                    .putExtra(EXTRA_CAMERA_ID, camera)
                    .putExtra(EXTRA_EVENT_TIME, eventTime)
        }
    }

}
