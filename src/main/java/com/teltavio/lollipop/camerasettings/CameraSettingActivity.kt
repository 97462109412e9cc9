/*
 * Hosts the settings screens for one camera, identified by viewModel.cameraUid: a main
 * CameraSettingFragment plus detail fragments swapped into one container, and other pages opened
 * as separate activities. Stored settings come in through a CursorLoader whose cursor is handed to
 * the view model's settings repository. The injected CamSettingRepository calls back through
 * onCamSettingsReloaded, onSettingsInvalidated and onCameraIdChanged, and live camera status
 * arrives from CameraStatusHub in onCameraState. These callbacks move to the main dispatcher and
 * update only fragments that are currently visible. Listener registration follows the lifecycle:
 * the repository from onCreate to onDestroy, the status hub from onStart to onStop.
 */
package com.teltavio.lollipop.camerasettings

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.CameraAngleActivity
import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity
import com.teltavio.lollipop.camerasettings.sensor.SensorSetupActivity
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserListActivity
import com.teltavio.lollipop.camerasetup.CameraSetupActivity
import com.teltavio.lollipop.diagnosis.DetectActivity
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.widget.SettingListItemView
import com.google.android.material.snackbar.Snackbar
import app.api.ApiResponse
import app.melvavex.MelvaVexFragment
import camerasettings.CameraSettingFragment
import camerasettings.CameraSettingLaunchListener
import camerasettings.CameraSettingViewModel
import camerasettings.ChoiceClickListener
import camerasettings.DetectFeatureFragment
import camerasettings.DialogConfirmListener
import camerasettings.FocusChangeListener
import camerasettings.MultiActionClickListener
import camerasettings.NightVisionFragment
import camerasettings.PrivacyModeFragment
import camerasettings.SettingPage
import camerasettings.SubscriptionManageFragment
import camerasettings.updateLiveDataCamSetting
import app.camera.dialog.DialogClickListener
import app.camera.dialog.DialogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.ViewClickDispatcher
import messaging.CameraStatus
import org.koin.android.ext.android.inject
import app.repository.CamSettingRepository
import app.repository.CameraStatusHub
import app.media.AppUtils
import java.util.TimeZone

class CameraSettingActivity : ActionBarBaseActivity(),
    LoaderManager.LoaderCallbacks<Cursor>,
    CamSettingRepository.CamSettingsListener,
    CameraStatusHub.CameraStateListener,
    CameraSettingFragment.OnFragmentInteractionListener,
    DetectFeatureFragment.OnFragmentInteractionListener {

    /**
     * Views looked up by id through findCachedView; only that method writes here, and entries stay
     * for the activity's lifetime.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    val viewModel: CameraSettingViewModel by viewModels()
    /** The view model under the name the shared dialog listeners read. */
    val cameraSettingViewModel: CameraSettingViewModel get() = viewModel
    /**
     * This activity registers as a listener of this repository in onCreate and unregisters in
     * onDestroy, so repository callbacks can also arrive while the activity is stopped.
     */
    private val sharedState: CamSettingRepository by inject()

    /**
     * Shows the shared loading dialog; hideLoading closes it again through
     * DialogHelper.dismissActive.
     */
    fun showLoading() {
        DialogHelper.showDialog(this, null)
    }

    private fun hideLoading() {
        DialogHelper.dismissActive()
    }

    /**
     * After recreation the restored CameraSettingFragment is found by its tag, and
     * addFragmentIfAbsent then commits nothing, so the main page is never stacked twice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_setting)

        sharedState.addListener(this)

        viewModel.apply {
            // The loading dialog stays until both the camera and its settings are loaded.
            canSaveCamSetting.observe(this@CameraSettingActivity, Observer { loaded ->
                if (loaded) hideLoading() else showLoading()
            })
            // Every writer sets true once its work has ended, either way: the loading dialog closes.
            deleteInProgress.observe(this@CameraSettingActivity, Observer { deleting ->
                if (deleting) hideLoading()
                else showLoading()
            })
            // A true value closes the loading dialog and finishes the activity, closing this
            // settings screen; false does nothing.
            deleteSucceeded.observe(this@CameraSettingActivity, Observer { loading ->
                if (loading) {
                    hideLoading()
                    finish()
                }
            })
        }

        // Loader id 1012 must match the single case in onCreateLoader, which throws for any other
        // id; initLoader reuses an existing loader with this id instead of starting a new query.
        LoaderManager.getInstance(this).initLoader(1012, null, this)

        // Only create one instance of CameraSettingFragment.
        val fragment = supportFragmentManager.findFragmentByTag("CameraSettingFragment")
            ?: CameraSettingFragment()
        // The main settings page is not added to the back stack.
        addFragmentIfAbsent(fragment, "CameraSettingFragment", false)
    }

    override fun onDestroy() {
        // Unregistered before the activity is torn down, so repository callbacks no longer reach
        // this instance.
        sharedState.removeListener(this)

        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // The hub is fetched with the application context, not the activity.
        val hub = CameraStatusHub.getInstance(this.applicationContext)
        hub.listeners.add(this)
        // The listener is added first, so the status this refresh produces can come back through
        // onCameraState.
        hub.refreshCamera(viewModel.cameraUid)

        viewModel.refresh()
    }

    override fun onStop() {
        super.onStop()

        // Closes any loading dialog so it is not left up while the activity is in the background.
        hideLoading()

        val hub = CameraStatusHub.getInstance(this.applicationContext)
        hub.listeners.remove(this)
    }

    /**
     * Applies live status for this camera only: updates for other cameras, responses whose code is
     * not 1, and responses with a null body are ignored. Work is posted to the main dispatcher
     * because it touches views, and rows are filled only while the main settings fragment is
     * visible, since findCameraSettingFragment returns null otherwise.
     */
    override fun onCameraState(cameraId: String, resource: ApiResponse<CameraStatus>) {
        CoroutineScope(Dispatchers.Main).launch {
            if (cameraId == viewModel.cameraUid) {
                if (resource.code == 1) {
                    resource.body?.let { status ->
                        viewModel.cameraNameInput.value = status.mFirmwareVersion

                        findCameraSettingFragment()?.let { fragment ->
                            (fragment.findCachedView(R.id.setting_item_sensor) as SettingListItemView)
                                .setDescription(status.mBindSensorName)

                            val shareItem =
                                fragment.findCachedView(R.id.setting_item_share) as SettingListItemView
                            // A null or empty watcher list clears the share row's text; with, say,
                            // 3 watch clients it shows the sharing_number string formatted with 3.
                            shareItem.setDescription(if (status.watchClients.isNullOrEmpty()) {
                                null
                            } else {
                                fragment.getString(
                                    R.string.sharing_number,
                                    status.watchClients.size
                                )
                            })

                            (fragment.findCachedView(R.id.setting_item_wifi) as SettingListItemView)
                                .setDescription(status.mWifiSSID)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the rotation dialog. This dialog has 2 options: 0 and 180 degrees.
     */
    override fun setVideoRotate() {
        val choiceList = arrayOf<CharSequence>(
            "0°",
            "180°"
        )
        var choiceIdx = 0
        val builder = AlertDialog.Builder(this, R.style.LollipopAlertDialogStyle)
        builder.setTitle(R.string.rotate_camera)

        // Maps the stored rotation to a radio index: 0 gives 0, 180 gives 1, and null or any other
        // angle gives -1, which leaves no option checked. choiceIdx starts from this index, so
        // with a stored 90, pressing OK without a tap sends 0.
        val checkedIdx = when (viewModel.camSettingLiveData.value?.rotateVideo) {
            0 -> 0
            180 -> 1
            else -> -1
        }
        choiceIdx = checkedIdx

        // choiceIdx follows the latest tap; only OK writes it through setRotateVideo, while Cancel
        // discards it.
        builder.setSingleChoiceItems(choiceList, checkedIdx) { _, which -> choiceIdx = which }
            .setPositiveButton(R.string.ok) { _, _ ->
                viewModel.setRotateVideo(if (choiceIdx == 1) 180 else 0)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    /**
     * Detection, night vision, privacy, subscription and baby info pages are fragments put on the
     * back stack inside this activity; the other handled pages start activities that carry the
     * camera id, and any page not listed is ignored. A fragment already registered under its tag
     * is reused, and its arguments are set only when it is first created.
     */
    override fun navigateToPage(activePage: SettingPage) {
        when (activePage) {
            SettingPage.DETECTION_PAGE -> {
                var fragment: Fragment? =
                    supportFragmentManager.findFragmentByTag("DetectFeatureFragment")
                if (fragment == null) {
                    fragment = DetectFeatureFragment()
                    val data = Bundle()
                    data.putString(
                        "DetectFeatureFragment.EXTRA_CAMERA_UID",
                        viewModel.cameraUid
                    )
                    fragment.arguments = data
                }
                addFragmentIfAbsent(fragment, "DetectFeatureFragment", true)
            }
            SettingPage.LIVE_VIEW_DETECTION -> {
                val cameraId = viewModel.cameraUid
                val intent = Intent(this@CameraSettingActivity, CameraAngleActivity::class.java)
                    .putExtra("CAMERA_ID", cameraId)
                    .putExtra("is_navigate_from_subscription", false)
                startActivity(intent)
            }
            SettingPage.NIGHT_VISION -> {
                var fragment: Fragment? =
                    supportFragmentManager.findFragmentByTag("NightVisionFragment")
                if (fragment == null) {
                    val cameraId = viewModel.cameraUid
                    fragment = NightVisionFragment().apply {
                        val data = Bundle()
                        data.putString(
                            "arg_camera_id",
                            cameraId
                        )
                        arguments = data
                    }
                }
                addFragmentIfAbsent(fragment, "NightVisionFragment", true)
            }
            SettingPage.SENSOR -> {
                val cuid = viewModel.cameraUid
                val s = Intent(this, SensorSetupActivity::class.java)
                    .putExtra("SensorSetupActivity.EXTRA_CAMERA_UID", cuid)
                startActivity(s)
            }
            SettingPage.NETWORK_DIAGNOSIS -> {
                val cameraId = viewModel.cameraUid
                val intent = Intent(this@CameraSettingActivity, DetectActivity::class.java)
                    .putExtra(DetectActivity.cameraUidExtra, cameraId)
                startActivity(intent)
            }
            SettingPage.WIFI -> {
                val cid = viewModel.cameraUid
                // Wi-Fi setup goes through CameraSetupActivity only when the device supports
                // Bluetooth LE; otherwise an informational dialog is shown and nothing is started.
                if (AppUtils.hasBluetoothLe(this@CameraSettingActivity)) {
                    val intent = Intent(this@CameraSettingActivity, CameraSetupActivity::class.java)
                    intent.putExtra("camera_id", cid)
                    intent.putExtra(
                        "CameraSetupActivity.setup_type",
                        5
                    )
                    startActivity(intent)
                } else {
                    val builder = AlertDialog.Builder(
                        this@CameraSettingActivity,
                        R.style.LollipopAlertDialogStyle
                    )
                        .setTitle(R.string.bluetooth_not_supported)
                        .setMessage(R.string.bluetooth_not_supported_message)
                        .setPositiveButton(R.string.ok, null)
                    builder.create().show()
                }
            }
            SettingPage.FIRMWARE -> {
                val cameraId = viewModel.cameraUid
                val intent = Intent(this, FirmwareUpdateActivity::class.java)
                intent.putExtra("FirmwareUpdateActivity.CameraId", cameraId)
                startActivity(intent)
            }
            SettingPage.SHARE -> {
                val cameraId = viewModel.cameraUid
                startActivity(ShareUserListActivity.createIntent(this@CameraSettingActivity, cameraId))
            }
            SettingPage.PRIVATE_CONNECTION -> {
                var fragment: Fragment? =
                    supportFragmentManager.findFragmentByTag("PrivateConnectionFragment")
                if (fragment == null) {
                    val cameraId = viewModel.cameraUid
                    fragment = PrivacyModeFragment().apply {
                        val data = Bundle()
                        data.putString(
                            "PrivateConnectionFragment.EXTRA_CAMERA_UID",
                            cameraId
                        )
                        arguments = data
                    }
                }
                addFragmentIfAbsent(fragment, "PrivateConnectionFragment", true)
            }
            SettingPage.SUBSCRIPTION_MANAGE -> {
                var fragment: Fragment? =
                    supportFragmentManager.findFragmentByTag("SubManageFragment")
                if (fragment == null) {
                    val cameraId = viewModel.cameraUid
                    fragment = SubscriptionManageFragment().apply {
                        val data = Bundle()
                        data.putString(
                            "CAMERA_ID",
                            cameraId
                        )
                        arguments = data
                    }
                }
                addFragmentIfAbsent(fragment, "SubManageFragment", true)
            }
            SettingPage.BABY_INFO -> {
                var fragment: Fragment? =
                    supportFragmentManager.findFragmentByTag("MelvaVexFragment")
                if (fragment == null) {
                    val cameraId = viewModel.cameraUid
                    fragment = MelvaVexFragment().apply {
                        val data = Bundle()
                        data.putString(
                            "camera_id",
                            cameraId
                        )
                        arguments = data
                    }
                }
                addFragmentIfAbsent(fragment, "MelvaVexFragment", true)
            }
            else -> {
            }
        }
    }

    /**
     * The dialog only asks the question; the work runs in the listener attached to OK, built from
     * this activity and a numeric code, and Cancel just dismisses.
     */
    override fun clearHistory() {
        val builder = AlertDialog.Builder(this@CameraSettingActivity, R.style.LollipopAlertDialogStyle)
            .setMessage(R.string.to_detect_settings_message)
            .setPositiveButton(R.string.ok, CameraSettingLaunchListener(this, 2))
            .setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    /**
     * Same pattern as clearHistory, with the caller's cameraId handed to the OK listener.
     */
    override fun removeCamera(cameraId: String) {
        val builder = AlertDialog.Builder(this@CameraSettingActivity, R.style.LollipopAlertDialogStyle)
            .setMessage(R.string.to_subscription_details_message)
            .setPositiveButton(R.string.ok, ChoiceClickListener(this, cameraId, 0))
            .setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    override fun onCameraOffline() {
        val builder = AlertDialog.Builder(this@CameraSettingActivity, R.style.LollipopAlertDialogStyle)
            .setMessage(R.string.camera_offline)
            .setPositiveButton(R.string.ok, null)
        builder.create().show()
    }

    override fun confirmDropOut() {
        val builder = AlertDialog.Builder(this@CameraSettingActivity, R.style.LollipopAlertDialogStyle)
            .setMessage(R.string.remove_as_watcher_message)
            .setPositiveButton(R.string.ok, CameraSettingLaunchListener(this, 0))
            .setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    /**
     * Asks before switching pages; OK hands settingPage to a MultiActionClickListener, and Cancel
     * leaves the current page.
     */
    override fun openPageDirectly(settingPage: SettingPage) {
        val builder = AlertDialog.Builder(this@CameraSettingActivity, R.style.LollipopAlertDialogStyle)
            .setTitle(R.string.navigate_dialog_title)
            .setMessage(R.string.navigate_dialog_message)
            .setPositiveButton(R.string.ok, MultiActionClickListener(this, settingPage, 0))
            .setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    /**
     * Create a loader to query the CameraSetting data.
     *
     * @return the created loader
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Queries the columns in CamSetting.COLUMNS for all rows at the CamSetting URI, with no
        // selection, arguments or sort order. Any id other than 1012 throws.
        return when (id) {
            // Only loader for CamSetting
            1012 -> CursorLoader(
                this@CameraSettingActivity,
                LollipopContent.CamSetting.sCamSettingUri,
                LollipopContent.CamSetting.COLUMNS,
                null,
                null,
                null
            )
            else -> throw RuntimeException("Illegal loader id")
        }
    }

    /**
     * Passes the loaded CamSetting cursor to the settings repository.
     *
     * @param loader the loader who runs the database query
     * @param data the CamSetting cursor
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // This activity keeps no reference to the cursor; it only forwards it to the repository.
        viewModel.settingsRepository.onCamSettingsLoaded(loader, data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    /**
     * Runs on the main dispatcher because it touches fragments. Each visible detail page closes
     * the loading dialog and redraws from the reloaded settings, and the detection page also has
     * pendingUpdateCount reset to 0 after uiSetup. The LiveData copies are refreshed last, whether
     * or not any page is visible.
     */
    override fun onCamSettingsReloaded() {
        CoroutineScope(Dispatchers.Main).launch {
            findDetectFragment()?.let {
                hideLoading()
                it.uiSetup()
                it.pendingUpdateCount = 0
            }
            findPrivateConnectionFragment()?.let {
                hideLoading()
                it.refreshSettings()
            }

            viewModel.updateLiveDataCamSetting()
            viewModel.updateLiveDataCamera()
        }
    }

    /**
     * Both branches show the loading dialog before forwarding the flag, so it stays up until a
     * caller of hideLoading, such as onSettingsInvalidated or the canSaveCamSetting observer,
     * closes it.
     */
    override fun setStandbyMode(standby: Boolean) {
        if (standby) {
            showLoading()
            viewModel.setStandbyMode(true)
        } else {
            showLoading()
            viewModel.setStandbyMode(false)
        }
    }

    /**
     * Only closes the loading dialog, on the main dispatcher.
     */
    override fun onSettingsInvalidated() {
        CoroutineScope(Dispatchers.Main).launch {
            hideLoading()
        }
    }

    /**
     * Acts only while viewModel.isUpdating is true. It closes the loading dialog, shows an
     * update_failed snackbar on container_layout and has the visible detection and privacy pages
     * redraw from the settings they hold; when isUpdating is false or null nothing happens.
     */
    override fun onCameraIdChanged() {
        CoroutineScope(Dispatchers.Main).launch {
            if (viewModel.isUpdating.value == true) {
                hideLoading()
                Snackbar.make(
                    findCachedView(R.id.container_layout) as FrameLayout,
                    getString(R.string.update_failed),
                    Snackbar.LENGTH_LONG
                ).show()
                findDetectFragment()?.uiSetup()
                findPrivateConnectionFragment()?.refreshSettings()
            }
        }
    }

    /**
     * The message template gets two values: the camera's timezone as shown on the main page's
     * timezone row (null when that fragment is not visible) and the phone's default zone id, for
     * example Europe/Berlin. OK goes to a DialogClickListener with code 1.
     */
    override fun openTimezoneSettings() {
        val timezone = TimeZone.getDefault()
        val message = String.format(
            getString(R.string.camera_timezone_dialog_description),
            findCameraSettingFragment()?.let {
                (it.findCachedView(R.id.setting_item_timezone) as SettingListItemView)
                    .getDescription()
            },
            timezone.id
        )
        AlertDialog.Builder(this@CameraSettingActivity, R.style.LollipopAlertDialogStyle)
            .setTitle(R.string.camera_timezone_dialog_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, DialogClickListener(this, 1))
            .setNegativeButton(R.string.cancel, null)
            .create().show()
    }

    /**
     * Multiplies by the display density and truncates toward zero: at density 2.0, 20dp gives
     * 40px; at 1.5, 16dp gives 24px.
     */
    fun dpToPx(dp: Float): Int =
        (resources.displayMetrics.density * dp).toInt()

    /**
     * The EditText sits inside a ConstraintLayout so that its ConstraintLayout.LayoutParams
     * margins, 20dp on the sides and 16dp above and below, take effect in the dialog. It is
     * prefilled from the main page's location row, which is null when that fragment is not
     * visible.
     */
    override fun openCameraLocation() {
        // Open a dialog and show the camera location input layout
        val editText = EditText(this@CameraSettingActivity)
        val container = ConstraintLayout(this@CameraSettingActivity)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        val builder = AlertDialog.Builder(this@CameraSettingActivity, R.style.LollipopAlertDialogStyle)
        params.setMargins(
            dpToPx(20.0f),
            dpToPx(16.0f),
            dpToPx(20.0f),
            dpToPx(16.0f)
        )
        editText.layoutParams = params

        val currentSsid = findCameraSettingFragment()?.let {
            (it.findCachedView(R.id.setting_item_camera_location) as SettingListItemView)
                .getDescription()
        }
        editText.setText(currentSsid)
        container.addView(editText)

        builder.setTitle(R.string.camera_location_title)
            .setView(container)
            .setPositiveButton(R.string.ok, DialogConfirmListener(this, editText, 0))
            .setNegativeButton(R.string.cancel, null)
        val dialog = builder.create()
        editText.onFocusChangeListener = FocusChangeListener(this, 0)
        // The prefill was set before this watcher was attached, so OK starts enabled; after each
        // later edit OK is disabled while the field is empty. Edits can only happen once the
        // dialog is shown, so getButton has a button to return here.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled =
                    !(s == null || s.isEmpty())// Change the button enable according to String s
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        dialog.show()
        // Focus is requested after show so the field is active when the dialog appears.
        editText.requestFocus()
    }

    /**
     * Runs once the content view exists: it sets the back icon, routes its clicks through a
     * ViewClickDispatcher and sets the screen title.
     */
    override fun onContentViewReady() {
        toolbarHelper.showLeftIcon(R.drawable.ic_back)
        toolbarHelper.setLeftActionClickListener(
            ViewClickDispatcher(
                this,
                11
            )
        )
        toolbarHelper.setTitle(getString(R.string.cam_setting_title_name))
    }

    /**
     * Returns the main page only when it is registered under its tag and visible. While a detail
     * fragment has replaced it in the container it is not visible, so callers get null and skip
     * their view updates.
     */
    fun findCameraSettingFragment(): CameraSettingFragment? {
        val fragment =
            supportFragmentManager.findFragmentByTag("CameraSettingFragment")
        return if (fragment != null && fragment is CameraSettingFragment && fragment.isVisible) {
            fragment
        } else {
            null
        }
    }

    /**
     * Current camera from LiveData; null until the view model has loaded one.
     */
    override fun getCamera(): LollipopContent.BabyCamera? {
        return viewModel.babyCameraLiveData.value
    }

    /**
     * Does nothing when a fragment already has this tag, even if a different instance is passed.
     * Otherwise the fragment replaces whatever is in camera_settings_root_layout, and with
     * addToBackStack the transaction is recorded under the tag, so Back restores the previous
     * page.
     */
    fun addFragmentIfAbsent(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val transaction = supportFragmentManager.beginTransaction()
                .replace(R.id.camera_settings_root_layout, fragment, tag)
            if (addToBackStack) {
                transaction.addToBackStack(tag)
            }
            transaction.commit()
        }
    }

    fun findCachedView(id: Int): View? {
        // Returns the cached view, otherwise looks it up and caches it; a null lookup is not
        // cached, so it is tried again on the next call.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    /**
     * Same rule as findCameraSettingFragment, for the privacy page registered under
     * PrivateConnectionFragment.
     */
    private fun findPrivateConnectionFragment(): PrivacyModeFragment? {
        val fragment =
            supportFragmentManager.findFragmentByTag("PrivateConnectionFragment")
        return if (fragment != null && fragment is PrivacyModeFragment && fragment.isVisible) {
            fragment
        } else {
            null
        }
    }

    /**
     * Same visibility rule, for the detection page.
     */
    private fun findDetectFragment(): DetectFeatureFragment? {
        val fragment =
            supportFragmentManager.findFragmentByTag("DetectFeatureFragment")
        return if (fragment != null && fragment is DetectFeatureFragment && fragment.isVisible) {
            fragment
        } else {
            null
        }
    }

    companion object CameraSettingLauncher {
        /** The companion under the name the shared listeners read. */
        @JvmField
        val launcher: CameraSettingLauncher = this

        /**
         * Creates the intent that opens this activity for the given camera.
         */
        fun createIntent(context: Context, cameraId: String): Intent {
            // The id goes under both camera_id and cameraId, so a reader of either key finds it.
            val intent = Intent(context, CameraSettingActivity::class.java)
            intent.putExtra("camera_id", cameraId)
            intent.putExtra("cameraId", cameraId)
            return intent
        }
    }
}
