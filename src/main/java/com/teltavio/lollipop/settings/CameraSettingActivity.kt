/*
 * Hosts the settings screen for one camera, whose uid comes from the launch intent, and swaps
 * three fragments in one container: the main settings list, a detection page and a
 * private-connection page. The main fragment reports clicks and toggles through listener
 * callbacks. The activity answers with confirmation dialogs and, once a choice is confirmed, calls
 * ProgressHelper.show and then a CameraSettingViewModel request. Results come back through view
 * model LiveData, DataUpdateManager callbacks and CameraRepository status updates, which end in
 * ProgressHelper.dismiss, a snackbar, a fragment refresh or closing the screen. The view model
 * must be assigned in onCreate before any fragment is shown, because fragment creation reads its
 * cameraUid.
 */
package com.teltavio.lollipop.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import messaging.CameraStatus
import messaging.MessagingManager
import com.teltavio.lollipop.login.CameraSetupActivity
import com.teltavio.lollipop.progress.ProgressHelper
import com.teltavio.lollipop.provider.LollipopContent
import app.repository.CameraRepository
import com.teltavio.lollipop.repository.DataUpdateManager
import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity.IntentFactory
import com.teltavio.lollipop.utils.PreferenceUtils
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.TimeZone

/**
 * Registered as a DataUpdateManager listener from onCreate to onDestroy, but as a CameraRepository
 * listener only from onStart to onStop, so data update callbacks can still arrive while stopped
 * and status changes cannot.
 */
class CameraSettingActivity : ActionBarBaseActivity(),
        DataUpdateManager.DataUpdateListener, CameraRepository.CameraListener,
        CameraSettingFragment.CameraSettingListener, DetectFeatureFragment.DetectFeatureListener {
    /**
     * Set once near the end of onCreate; onBackPressed, the dialog handlers and every callback
     * read it and rely on onCreate having run.
     */
    private lateinit var viewModel: CameraSettingViewModel

    /**
     * Read from EXTRA_NEED_RETURN_CAMERA_NAME in onCreate; false when the caller did not ask for
     * the name back.
     */
    private var needReturnCameraName = false

    companion object {
        private const val TAG_CAMERA_SETTING = "CameraSettingFragment"
        private const val TAG_DETECT_FEATURE_SETTING = "DetectFeatureFragment"
        private const val TAG_PRIVATE_CONNECTION_SETTING = "PrivateConnectionFragment"

        /**
         * Key for the camera uid in the launch intent, reused as the key in the loader arguments
         * built in onCreate.
         */
        const val EXTRA_CAMERA_UID = "CameraSettingActivity.CAMERA_UID"

        /**
         * createIntent does not set this, so a caller that wants the name back must add the
         * boolean itself.
         */
        const val EXTRA_NEED_RETURN_CAMERA_NAME = "CameraSettingActivity.EXTRA_NEED_RETURN_CAMERA_NAME"
        /**
         * Result key holding the camera name, or null when the camera has not loaded.
         */
        const val EXTRA_CAMERA_NAME = "EXTRA_CAMERA_NAME"

        /**
         * Carries only the camera uid, so the name is not returned unless the caller also adds
         * EXTRA_NEED_RETURN_CAMERA_NAME.
         */
        fun createIntent(context: Context, cameraId: String): Intent {
            val intent = Intent(context, CameraSettingActivity::class.java)
            intent.putExtra(EXTRA_CAMERA_UID, cameraId)
            return intent
        }
    }

    /**
     * Ends a pending request. The settingUpdated observer, the DataUpdateManager callbacks and
     * onStop all dismiss the progress that openCameraDetail showed through this method.
     */
    private fun clearNotifications() {
        ProgressHelper.dismiss()
    }

    /**
     * Returns the fragment only while it is visible. Once a detail page has replaced it,
     * resetToggle, getCameraName, getCameraTimeZone and updateCameraStatus calls on it are
     * skipped.
     */
    private fun findCameraSettingFragment(): CameraSettingFragment? {
        val fragment = supportFragmentManager.findFragmentByTag(TAG_CAMERA_SETTING)

        return if (fragment != null && fragment is CameraSettingFragment && fragment.isVisible) fragment else null
    }

    /**
     * Same visibility rule: null unless the detection page is the one shown.
     */
    private fun findDetectFeatureFragment(): DetectFeatureFragment? {
        val fragment = supportFragmentManager.findFragmentByTag(TAG_DETECT_FEATURE_SETTING)

        return if (fragment != null && fragment is DetectFeatureFragment && fragment.isVisible) fragment else null
    }

    private fun findPrivateConnectionFragment(): PrivateConnectionFragment? {
        val fragment = supportFragmentManager.findFragmentByTag(TAG_PRIVATE_CONNECTION_SETTING)

        return if (fragment != null && fragment is PrivateConnectionFragment && fragment.isVisible) fragment else null
    }

    /**
     * The result is set on every back press, including one that only pops a detail page. It is set
     * before super so it is in place when the activity finishes.
     */
    override fun onBackPressed() {
        if (needReturnCameraName) {
            returnCameraName()
        }
        super.onBackPressed()
    }

    private fun returnCameraName() {
        val data = Intent()
        // May be null if the view model has not loaded yet; the extra is then null, but RESULT_OK
        // is still sent.
        val camera = viewModel.camera.value

        data.putExtra(EXTRA_CAMERA_NAME, camera?.name)

        setResult(Activity.RESULT_OK, data)
    }

    /**
     * Reuses an instance the fragment manager already holds under the tag. Only a new instance
     * gets arguments, and they are passed under a literal key rather than a shared constant.
     */
    private fun showCameraSettingFragment() {
        var fragment = supportFragmentManager.findFragmentByTag(TAG_CAMERA_SETTING)

        if (fragment == null) {
            fragment = CameraSettingFragment()
            val args = Bundle()
            args.putString("CameraSettingFragment.EXTRA_CAMERA_UID", viewModel.cameraUid)
            fragment.arguments = args
        }

        // Not added to the back stack, so back from the main page leaves the activity instead of
        // showing an empty container.
        showFragment(fragment, TAG_CAMERA_SETTING, false)
    }

    private fun showDetectFeatureFragment() {
        var fragment = supportFragmentManager.findFragmentByTag(TAG_DETECT_FEATURE_SETTING)

        if (fragment == null) {
            fragment = DetectFeatureFragment()
            val args = Bundle()

            Log.d("CameraSettingActivity", "showDetectFeatureFragment: viewModel.cameraUid: ${viewModel.cameraUid}")
            args.putString("DetectFeatureFragment.EXTRA_CAMERA_UID", viewModel.cameraUid)
            fragment.arguments = args
        }

        // Added to the back stack, so back returns to the main settings page.
        showFragment(fragment, TAG_DETECT_FEATURE_SETTING, true)
    }

    private fun showPrivateConnectionFragment() {
        var fragment = supportFragmentManager.findFragmentByTag(TAG_PRIVATE_CONNECTION_SETTING)

        if (fragment == null) {
            // Arguments come from the fragment's own factory instead of a bundle built here.
            fragment = PrivateConnectionFragment.newInstance(viewModel.cameraUid)
        }

        showFragment(fragment, TAG_PRIVATE_CONNECTION_SETTING, true)
    }

    /**
     * Confirms switching the toggle on. OK shows progress and sends the request. Cancel and
     * dismissing the dialog both call resetToggle, so the switch does not stay on without a
     * request.
     */
    private fun showConfirmDialog() {
        AlertDialog.Builder(this, R.style.LollipopAlertDialog)
                .setTitle(R.string.camera_setting_change_confirm_title)
                .setMessage(R.string.camera_setting_change_confirm_message)
                .setPositiveButton(R.string.dashboard_btn_ok) { _, _ ->
                    openCameraDetail(null)
                    viewModel.updateToggle(true)
                }
                .setNegativeButton(R.string.dashboard_btn_cancel) { _, _ ->
                    findCameraSettingFragment()?.resetToggle()
                }
                .setOnCancelListener { _ ->
                    findCameraSettingFragment()?.resetToggle()
                }
                .create()
                .show()
    }

    /**
     * Only passes the uid to ProgressHelper.show. Every caller here passes null and calls it just
     * before a view model request; clearNotifications is the matching dismiss.
     */
    private fun openCameraDetail(openedUid: String?) {
        ProgressHelper.show(this, openedUid)
    }

    private fun openWifiSetup(cameraUid: String) {
        // The setup activity starts only when PreferenceUtils.canSetupWifi allows it. Otherwise a
        // dialog with a single OK button is shown and nothing else happens.
        if (PreferenceUtils.canSetupWifi(this)) {
            val intent = Intent(this, CameraSetupActivity::class.java)
            intent.putExtra("camera_id", cameraUid)
            intent.putExtra("CameraSetupActivity.setup_type", 5)
            startActivity(intent)
        } else {
            AlertDialog.Builder(this, R.style.LollipopAlertDialog)
                    .setTitle(R.string.camera_setup_unsupported_os_ver_for_wifi_setup_title)
                    .setMessage(R.string.camera_setup_unsupported_os_ver_for_wifi_setup)
                    .setPositiveButton(R.string.dashboard_btn_ok, null)
                    .create()
                    .show()
        }
    }

    /**
     * Deletion runs only on OK, after progress is shown. The settingUpdated observer or the
     * DataUpdateManager callbacks dismiss that progress later.
     */
    override fun showDeleteCameraDialog() {
        AlertDialog.Builder(this, R.style.LollipopAlertDialog)
                .setMessage(R.string.menu_delete_camera_title)
                .setPositiveButton(R.string.dashboard_btn_ok) { _, _ ->
                    openCameraDetail(null)
                    viewModel.deleteCamera()
                }
                .setNegativeButton(R.string.dashboard_btn_cancel, null)
                .create().show()
    }

    override fun showTimeZoneDialog() {
        val defaultTimeZone = TimeZone.getDefault()
        // The first placeholder gets the camera's zone from the visible main fragment and the
        // second the phone's default zone id. If the main fragment is not visible, the first
        // argument is null.
        val message = String.format(getString(R.string.camera_timezone_dialog_description), findCameraSettingFragment()?.getCameraTimeZone(), defaultTimeZone.id)

        AlertDialog.Builder(this, R.style.LollipopAlertDialog)
                .setTitle(R.string.camera_timezone_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.dashboard_btn_ok) { _, _ ->
                    openCameraDetail(null)
                    viewModel.resetTimeZone()
                }
                .setNegativeButton(R.string.dashboard_btn_cancel, null)
                .create().show()
    }

    /**
     * The name is only sent when OK is pressed, and OK is disabled whenever the field is emptied.
     */
    override fun showRenameDialog() {
        val input = EditText(this)

        val container = ConstraintLayout(this)
        val lp = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        val dialogBuilder = AlertDialog.Builder(this, R.style.LollipopAlertDialog)

        // Margins go through dpToPx: at density 3.0, 20dp gives 60px and 16dp gives 48px.
        lp.setMargins(dpToPx(20f), dpToPx(16f), dpToPx(20f), dpToPx(16f))
        input.layoutParams = lp
        // Filled before the TextWatcher is attached, so this initial text does not trigger
        // afterTextChanged and OK starts enabled.
        input.setText(findCameraSettingFragment()?.getCameraName())

        container.addView(input)

        dialogBuilder.setTitle(R.string.camera_name_rename_dialog_title)
                .setView(container)
                .setPositiveButton(R.string.dashboard_btn_ok) { _, _ -> viewModel.renameCamera(input.text.toString()) }
                .setNegativeButton(R.string.dashboard_btn_cancel, null)

        // Created before the listeners so the watcher can reach the dialog's positive button,
        // which exists once show has been called.
        val dialog = dialogBuilder.create()

        // The keyboard request is posted so it runs after the focus change completes, not inside
        // the callback.
        input.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            v.post {
                if (hasFocus) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                // Any non-empty text, even spaces, enables OK. Deleting every character disables
                // it, and typing one letter enables it again.
                btnOk.isEnabled = !(s == null || s.isEmpty())
            }
        })

        dialog.show()
        // Focusing after show triggers the focus listener above, which raises the keyboard.
        input.requestFocus()
    }

    override fun setupActionBar() {
        actionBarView.setLeftActionIcon(R.drawable.nav_bar_back_icon)
        // Routes through onBackPressed so the camera name result is set the same way as for the
        // system back button.
        actionBarView.setLeftActionClickListener(View.OnClickListener { onBackPressed() })
        actionBarView.setTitle(getString(R.string.title_camera_settings))
    }

    /**
     * Offers only 0 and 180 degrees; a stored rotation outside these leaves no item checked.
     */
    override fun showRotationDialog() {
        val items = arrayOf<CharSequence>("0\u00B0", "180\u00B0")
        // A rotation of 180 gives index 1. Null or any value other than 0 or 180 gives -1, which
        // AlertDialog treats as no checked item.
        val checkedIndex = degreesToIndex(viewModel.camSetting.value?.rotation)
        // Start from the current rotation so confirming without a new choice keeps it
        val itemIndex = intArrayOf(if (checkedIndex >= 0) checkedIndex else 0)

        AlertDialog.Builder(this, R.style.LollipopAlertDialog)
                .setTitle(R.string.camera_setting_rotate_screen_page_title)
                .setSingleChoiceItems(items, checkedIndex) { _, which -> itemIndex[0] = which }
                .setPositiveButton(R.string.dashboard_btn_ok) { _, _ ->
                    openCameraDetail(null)
                    viewModel.updateRotation(indexToDegrees(itemIndex[0]))
                }
                .setNegativeButton(R.string.dashboard_btn_cancel, null)
                .create().show()
    }

    /**
     * Maps degrees to a dialog row, returning -1 for anything that is not exactly 0 or 180.
     */
    private fun degreesToIndex(degrees: Int?): Int {
        return when (degrees) {
            0 -> 0
            180 -> 1
            else -> -1
        }
    }

    /**
     * Inverse of degreesToIndex; with a two-row list, only 0 and 1 reach it from the dialog.
     */
    private fun indexToDegrees(index: Int): Int {
        return when (index) {
            0 -> 0
            1 -> 180
            else -> -1
        }
    }

    override fun showResetDialog() {
        AlertDialog.Builder(this, R.style.LollipopAlertDialog)
                .setMessage(R.string.setting_reset_setting_page_title)
                .setPositiveButton(R.string.dashboard_btn_ok) { _, _ ->
                    openCameraDetail(null)
                    // Reset is requested only on OK, after progress is shown.
                    viewModel.resetSettings()
                }
                .setNegativeButton(R.string.dashboard_btn_cancel, null)
                .create().show()
    }

    /**
     * OK is only a first confirmation. A multi-camera device gets a second dialog and is unbound
     * only from its positive button; any other camera is unbound at once.
     */
    override fun showUnbindDialog() {
        AlertDialog.Builder(this, R.style.LollipopAlertDialog)
                .setMessage(R.string.camera_unbind_dialog_title)
                .setPositiveButton(R.string.dashboard_btn_ok) { _, _ ->
                    val camera = viewModel.camera.value

                    // A null camera, one not loaded yet, takes the single-camera path.
                    if (camera != null && camera.isMultiCam()) {
                        AlertDialog.Builder(this, R.style.LollipopAlertDialog)
                                .setTitle(R.string.multicam_camera_settings_unbind_confirmation_title)
                                .setMessage(R.string.multicam_camera_settings_unbind_confirmation_message)
                                .setPositiveButton(R.string.multicam_camera_settings_unbind_camera) { _, _ ->
                                    openCameraDetail(null)
                                    viewModel.unbindCamera()
                                }
                                .setNegativeButton(R.string.multicam_camera_settings_cancel, null)
                                .create()
                                .show()
                    } else {
                        openCameraDetail(null)
                        viewModel.unbindCamera()
                    }
                }
                .setNegativeButton(R.string.dashboard_btn_cancel, null)
                .create().show()
    }

    /**
     * Truncates toward zero: 16dp at density 1.5 is 24px, and 20dp at density 1.33 is 26px.
     */
    private fun dpToPx(dp: Float): Int {
        val displayMetrics = resources.displayMetrics
        return ((dp * displayMetrics.density).toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_camera_setting)
        // Defaults to false, which leaves the activity result untouched on back.
        needReturnCameraName = intent.getBooleanExtra(EXTRA_NEED_RETURN_CAMERA_NAME, false)

        DataUpdateManager.getInstance(applicationContext).addListener(this)

        // The provider keeps the same view model across configuration changes, so the uid
        // assignment and loadData below run again on each recreation.
        val aViewModel = ViewModelProviders.of(this).get(CameraSettingViewModel::class.java)

        aViewModel.cameraUid = intent.getStringExtra(EXTRA_CAMERA_UID)
        aViewModel.loadData()

        // A non-null value dismisses the progress and is then cleared. LiveData hands its last
        // value to each new observer, so without the clear a recreated activity would handle the
        // same event again.
        aViewModel.settingUpdated.observe(this, Observer { removed ->
            if (removed != null) {
                clearNotifications()
                aViewModel.clearSettingUpdated()
            }
        })

        aViewModel.updateSuccess.observe(this, Observer { success ->
            if (success != null) {
                // The snackbar and the clear happen only while a response is awaited. Otherwise
                // the value stays set and is delivered again to the next observer.
                if (aViewModel.isWaitingResponse.value == true) {
                    Snackbar.make(findViewById<FrameLayout>(R.id.container_layout),
                            R.string.camera_setting_format_success_msg,
                            Snackbar.LENGTH_LONG)
                            .show()
                    aViewModel.clearUpdateSuccess()
                }
            }
        })

        // Any non-null value closes the screen.
        aViewModel.cameraUnbound.observe(this, Observer { unbound ->
            if (unbound != null) {
                finish()
            }
        })

        // Reloads the view model data and clears the flag, so each change causes one reload.
        aViewModel.cameraChanged.observe(this, Observer { success ->
            if (success != null) {
                aViewModel.loadData()
                aViewModel.clearCameraChanged()
            }
        })

        val loaderManager = LoaderManager.getInstance(this)
        val args = Bundle()

        args.putString(EXTRA_CAMERA_UID, aViewModel.cameraUid)
        // The view model's settingRepository serves as the loader callbacks. The same id is
        // destroyed in onDestroy, so the two numbers must stay equal.
        loaderManager.initLoader(1012, args, aViewModel.settingRepository)

        // Assigned before showCameraSettingFragment, which reads viewModel.cameraUid.
        viewModel = aViewModel

        // On recreation the fragment manager restores the shown fragments itself, so only a fresh
        // start adds the main page.
        if (savedInstanceState == null) {
            showCameraSettingFragment()
        }
    }

    override fun onDestroy() {
        // Undoes the listener registration and the loader set up in onCreate, before super runs.
        DataUpdateManager.getInstance(applicationContext).removeListener(this)

        LoaderManager.getInstance(this).destroyLoader(1012)

        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Refreshes messaging each time the screen starts, then points the shared repository at
        // this camera before listening for status changes.
        MessagingManager.getInstance(this).refresh()
        val repo = CameraRepository.getInstance(applicationContext)
        repo.setCameraUid(viewModel.cameraUid)
        CameraRepository.getInstance(applicationContext).listeners.add(this)
    }

    override fun onStop() {
        super.onStop()
        // Dismisses any progress still shown when the screen stops, and stops status updates until
        // the next onStart.
        clearNotifications()
        CameraRepository.getInstance(applicationContext).listeners.remove(this)
    }

    override fun onDataReady() {
        Log.d("CameraSettingActivity", "onDataReady")

        // DataUpdateManager callbacks switch to the main thread before touching the view model and
        // fragments. refreshData runs first, then only the visible detail page is refreshed.
        // Progress is dismissed here only when the private-connection page is the visible one.
        CoroutineScope(Dispatchers.Main).launch {
            viewModel.refreshData()
            findDetectFeatureFragment()?.refreshView()
            findPrivateConnectionFragment()?.let {
                clearNotifications()
                it.refreshView()
            }
        }
    }

    override fun onDataUpdateSuccess() {
        Log.d("CameraSettingActivity", "onDataUpdateSuccess")

        CoroutineScope(Dispatchers.Main).launch {
            clearNotifications()
        }
    }

    /**
     * Failure is reported only while the view model says a response is awaited. In that case the
     * progress is dismissed, an error snackbar is shown, the detection page is reverted and the
     * private-connection page is refreshed.
     */
    override fun onDataUpdateFail() {
        Log.d("CameraSettingActivity", "onDataUpdateFail")

        CoroutineScope(Dispatchers.Main).launch {
            if (viewModel.isWaitingResponse.value == true) {
                clearNotifications()

                Snackbar.make(findViewById<FrameLayout>(R.id.container_layout),
                        getString(R.string.background_message_cloud_error_connection),
                        Snackbar.LENGTH_LONG)
                        .show()

                findDetectFeatureFragment()?.revertView()
                findPrivateConnectionFragment()?.refreshView()
            }
        }
    }

    /**
     * Turning on goes through the confirmation dialog, which sends the request itself. Turning off
     * shows progress and sends updateToggle(false) at once.
     */
    override fun onToggleChanged(isOn: Boolean) {
        if (isOn) {
            showConfirmDialog()
        } else if (!isOn) {
            openCameraDetail(null)
            viewModel.updateToggle(isOn)
        }
    }

    /**
     * Lets fragments read the camera; null until the view model has loaded it.
     */
    override fun getCamera(): LollipopContent.BabyCamera? {
        return viewModel.camera.value
    }

    /**
     * Replace removes whatever page is in the container; with addToBackStack, the replaced page
     * returns on back press.
     */
    private fun showFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        Log.d("CameraSettingActivity", "showFragment tag: $tag")

        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.container_layout, fragment, tag)

        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }

        // The commit is scheduled, not run immediately, so the new fragment may not be findable by
        // tag right after this call.
        transaction.commit()
    }

    /**
     * Four page types open another activity, two swap fragments here, and WIFI goes through the
     * setup check. Any other type is ignored, and the view argument is unused.
     */
    override fun onSettingItemClick(target: CameraSettingFragment.Types.SettingPageType, view: View?) {
        when (target) {
            CameraSettingFragment.Types.SettingPageType.SENSOR -> startActivity(IntentFactory.sensorIntent(this, viewModel.cameraUid))
            CameraSettingFragment.Types.SettingPageType.SHARE -> startActivity(IntentFactory.shareIntent(this, viewModel.cameraUid))
            CameraSettingFragment.Types.SettingPageType.FIRMWARE -> startActivity(IntentFactory.firmwareIntent(this, viewModel.cameraUid))
            CameraSettingFragment.Types.SettingPageType.NETWORK_DIAGNOSIS -> startActivity(IntentFactory.networkDiagnosisIntent(this, viewModel.cameraUid))
            CameraSettingFragment.Types.SettingPageType.PRIVATE_CONNECTION -> showPrivateConnectionFragment()
            CameraSettingFragment.Types.SettingPageType.DETECTION_PAGE -> showDetectFeatureFragment()
            CameraSettingFragment.Types.SettingPageType.WIFI -> openWifiSetup(viewModel.cameraUid)
            else -> {
            }
        }
    }

    /**
     * On OK, the page is opened again through onSettingItemClick with no view.
     */
    override fun onResetPageRequested(settingPage: CameraSettingFragment.Types.SettingPageType) {
        AlertDialog.Builder(this, R.style.LollipopAlertDialog)
                .setTitle(R.string.camera_setting_reset_page_title)
                .setMessage(R.string.camera_setting_reset_page_text)
                .setPositiveButton(R.string.dashboard_btn_ok) { _, _ -> onSettingItemClick(settingPage, null) }
                .setNegativeButton(R.string.dashboard_btn_cancel, null)
                .create().show()
    }

    /**
     * Handles only successful updates that carry a status for this activity's camera. Updates for
     * other cameras, errors and null data are dropped. The state is passed to the view model
     * first, and then the visible main fragment receives the full status.
     */
    override fun onCameraStatusChange(cameraId: String, resource: Resource<CameraStatus>) {
        CoroutineScope(Dispatchers.Main).launch {
            if (cameraId == viewModel.cameraUid && resource.status == Resource.ResourceStatus.SUCCESS) {
                val status = resource.data

                if (status != null) {
                    viewModel.cameraState.b(status.state)
                    findCameraSettingFragment()?.let {
                        it.updateCameraStatus(status)
                    }
                }
            }
        }
    }
}
