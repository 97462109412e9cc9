/*
 * Builds the settings screen for one camera and routes each tap on a setting row either to the
 * host activity, through the OnFragmentInteractionListener it must implement, or to a view model.
 * Two view models are scoped to the activity: CameraSettingViewModel holds camera state and
 * MelvaVexViewModel holds the baby list and current selection. onCreateView registers LiveData
 * observers, and onViewCreated wires every row to onClick. Some actions first go through
 * runIfFirmwareAtLeast, which checks the connection and the camera's version. onStart and onResume
 * ask the view models to reload, and the results come back through those observers.
 */
package camerasettings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.melvavex.BabyInfoActivity
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.purchase.SubscriptionInfoActivity
import com.teltavio.lollipop.widget.LollipopRefreshView
import com.teltavio.lollipop.widget.SettingListItemView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import messaging.MessagingManager
import app.ui.OnItemCheckedListener
import app.camera.dialog.ObserverDispatcher
import app.melvavex.MelvaVexViewModel
import app.melvavex.BabyCameraObserver
import app.melvavex.LiveDataObserver2
import app.melvavex.BabySelectorObserver
import app.melvavex.ScreenStateObserver
import app.media.AppUtils
import org.koin.java.KoinJavaComponent
import app.manager.ParsePrimaryUserManager
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Settings screen of a single camera.
 */
class CameraSettingFragment : Fragment(), View.OnClickListener, OnItemCheckedListener {

    /**
     * Scoped to the activity, so other fragments of the same activity get this same instance and
     * its state outlives this fragment's view.
     */
    val cameraViewModel: CameraSettingViewModel by activityViewModels()
    /**
     * Scoped to the activity through ownerProducer, so the baby list and selection are shared with
     * the host activity rather than owned by this fragment.
     */
    val settingViewModel: MelvaVexViewModel by viewModel(ownerProducer = { requireActivity() })
    /**
     * Fetched from Koin when the fragment is constructed, not lazily, so a missing binding fails
     * at construction.
     */
    val primaryUserManager: ParsePrimaryUserManager =
        KoinJavaComponent.get<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java, null, null)
    /**
     * Assigned in onAttach; every click branch relies on it, and reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var camSettingActivityListener: OnFragmentInteractionListener

    /** The view model under the name the shared observers read. */
    val viewModel: CameraSettingViewModel get() = cameraViewModel

    /**
     * Holds a constant flag value for callers of this fragment.
     */
    companion object {
        const val NO_FLAGS = 0
    }

    /**
     * Returns null when there is no view, that is before onCreateView returns or after
     * onDestroyView.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * The host activity is the only listener source: if it does not implement the interface,
     * attachment fails with a RuntimeException instead of deferring the error to the first click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        camSettingActivityListener = if (context is OnFragmentInteractionListener) {
            context
        } else {
            throw RuntimeException("$context must implement CameraSettingFragment.OnFragmentInteractionListener")
        }
    }

    /**
     * Runs [callback] only if the camera is reachable and its firmware version is at least [firmwareVersion].
     * Otherwise a [Snackbar] tells the user that the camera cannot be reached or that a firmware upgrade is needed.
     *
     * @param firmwareVersion Minimum required firmware version.
     * @param callback The action to run if all conditions are met.
     */
    private fun runIfFirmwareAtLeast(firmwareVersion: Int, callback: () -> Unit) {
        // The camera counts as connected if either source says so: the registry entry has a
        // connected socket and cameraFound, or the connection manager reports the UID as
        // connected.
        val messagingManager = MessagingManager.get(requireContext())
        val socketEntry = messagingManager.cameraRegistry.cameras[cameraViewModel.cameraUid]
        val isConnected = (socketEntry != null && socketEntry.socket.connected() && socketEntry.cameraFound) ||
            messagingManager.connectionManager.isConnected(cameraViewModel.cameraUid)

        // An empty or null cameraNameInput is treated like no connection, so the version
        // comparison below never parses a missing value.
        if (!isConnected || cameraViewModel.cameraNameInput.value.isNullOrEmpty()) {
            // Not connected to camera
            showSnackbar(getString(R.string.common_cannot_connect_to_camera))
        } else if (AppUtils.parseDateKey(cameraViewModel.cameraNameInput.value) >= firmwareVersion) {
            // Example: if parseDateKey returns 2019000000 and the threshold is 2018062000, the
            // value is greater or equal, so the action runs; with 2018010000 the upgrade snackbar
            // appears instead.
            callback()
        } else {
            // Camera firmware version does not meet requirement
            showSnackbar(getString(R.string.common_firmware_upgrade_ontify))
        }
    }

    private fun showSnackbar(message: String) {
        // The snackbar is anchored to cam_setting_layout; requireView throws if this runs after
        // the view is destroyed.
        val contentView: View = requireView().findViewById(R.id.cam_setting_layout)
        Snackbar.make(contentView, message, Snackbar.LENGTH_LONG).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Swaps the failure state for the loading state before refresh, so the user sees
            // progress while the view model reloads.
            R.id.button_try_again -> {
                requireView().findViewById<ImageView>(R.id.icon_connect_failed).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.text_connected_failed).visibility = View.GONE
                requireView().findViewById<Button>(R.id.button_try_again).visibility = View.GONE
                requireView().findViewById<LollipopRefreshView>(R.id.progress_bar_settings).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.text_connecting).visibility = View.VISIBLE

                cameraViewModel.refresh()
            }

            // The row is flipped locally first, then the new checked value is sent through
            // onItemChecked, which forwards it to the host as a Boolean.
            R.id.setting_item_standby_mode -> {
                runIfFirmwareAtLeast(2018062000) {
                    val listItem = requireView().findViewById<SettingListItemView>(R.id.setting_item_standby_mode)
                    listItem.setChecked(!listItem.checkedResult)
                    onItemChecked(listItem.id, listItem.checkedResult)
                }
            }

            R.id.setting_item_detect_feature -> {
                camSettingActivityListener.navigateToPage(SettingPage.DETECTION_PAGE)
            }
            // The firmware page opens only when canSave is exactly true; both null and false show
            // the generic error.
            R.id.setting_item_firmware -> {
                // checks if allowed to operate
                if (cameraViewModel.canSave.value == true) {
                    camSettingActivityListener.navigateToPage(SettingPage.FIRMWARE)
                } else {
                    val errorMessage = getString(R.string.common_error)
                    showSnackbar(errorMessage)
                }
            }
            R.id.setting_item_sensor -> {
                camSettingActivityListener.navigateToPage(SettingPage.SENSOR)
            }
            // Each version-gated item uses its own threshold: 2018030900 here, 2018062000 for
            // standby, 2018010800 for private connection and 2020112300 for night vision.
            R.id.setting_item_rotate_video -> {
                runIfFirmwareAtLeast(2018030900) {
                    camSettingActivityListener.setVideoRotate()
                }
            }
            R.id.setting_item_share -> {
                camSettingActivityListener.navigateToPage(SettingPage.SHARE)
            }
            R.id.setting_item_private_connection -> {
                runIfFirmwareAtLeast(2018010800) {
                    camSettingActivityListener.navigateToPage(SettingPage.PRIVATE_CONNECTION)
                }
            }
            // Three outcomes: a non-owner gets onCameraOffline; an owner of a bound camera
            // navigates to the Wi-Fi page; an owner of an unbound camera opens it directly. If the
            // camera is not loaded yet, the tap does nothing.
            R.id.setting_item_wifi -> {
                // checks ownership
                val camera: LollipopContent.BabyCamera? = cameraViewModel.babyCameraLiveData.value
                if (camera != null) {
                    if (!camera.isOwner()) {
                        camSettingActivityListener.onCameraOffline()
                    } else {
                        if (camera.isOwner() && camera.isBound()) {
                            camSettingActivityListener.navigateToPage(SettingPage.WIFI)
                        } else {
                            camSettingActivityListener.openPageDirectly(SettingPage.WIFI)
                        }
                    }
                }
            }
            R.id.setting_item_network_diagnosis -> {
                camSettingActivityListener.navigateToPage(SettingPage.NETWORK_DIAGNOSIS)
            }
            R.id.setting_item_camera_location -> {
                camSettingActivityListener.openCameraLocation()
            }
            R.id.setting_item_drop_out -> {
                camSettingActivityListener.confirmDropOut()
            }
            R.id.setting_item_manage_subscription -> {
                camSettingActivityListener.navigateToPage(SettingPage.SUBSCRIPTION_MANAGE)
            }
            // The same null check drives the row's visibility in onCreateView, so this only opens
            // the plan activity when the row is shown.
            R.id.setting_item_plan_type -> {
                // Navigate to plan activity if the value has been loaded
                cameraViewModel.toastMessage.value?.let {
                    startActivity(SubscriptionInfoActivity.createIntent(requireContext(), cameraViewModel.cameraUid))
                }
            }
            // Only the owner of the current baby may edit it; for others the tap is ignored. The
            // extras tell BabyInfoActivity which baby to edit and that it was opened from this
            // screen.
            R.id.user_info -> {
                if (settingViewModel.isOwnerOfCurrentBaby()) {
                    val editIntent = Intent(requireContext(), BabyInfoActivity::class.java)
                    editIntent.putExtra("is_caller_from_camera_setting", true)
                    editIntent.putExtra("baby_id", settingViewModel.getCurrentBabyUid())
                    startActivity(editIntent)
                }
            }
            R.id.setting_item_camera_angle_detection -> {
                camSettingActivityListener.navigateToPage(SettingPage.LIVE_VIEW_DETECTION)
            }
            R.id.setting_item_clear_history -> {
                camSettingActivityListener.clearHistory()
            }
            R.id.setting_item_camera_remove -> {
                camSettingActivityListener.removeCamera(settingViewModel.getCurrentBabyUid())
            }
            R.id.setting_item_timezone -> {
                camSettingActivityListener.openTimezoneSettings()
            }
            R.id.setting_item_night_vision -> {
                runIfFirmwareAtLeast(2020112300) {
                    camSettingActivityListener.navigateToPage(SettingPage.NIGHT_VISION)
                }
            }
        }
    }

    /**
     * viewLifecycleOwner is already available here, and LiveData delivers values only once it
     * reaches started. That is after the inflated view is returned, so requireView inside these
     * observers finds the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Observe the camera settings
        cameraViewModel.camSettingLiveData.observe(viewLifecycleOwner, LiveDataObserver2(this, 1))

        // Observe camera liveData
        cameraViewModel.babyCameraLiveData.observe(viewLifecycleOwner, BabyCameraObserver(this, 2))

        // Observe whether the firmware page may be opened
        cameraViewModel.canSave.observe(viewLifecycleOwner, BabySelectorObserver(this, 2))

        // Observe changes to determine if screen loading fails
        cameraViewModel.refreshFailed.observe(viewLifecycleOwner, ScreenStateObserver(this, cameraViewModel, 3))

        // Observe changes to determine if saving camera settings is allowed
        cameraViewModel.canSaveCamSetting.observe(viewLifecycleOwner, ObserverDispatcher(this, 2))

        // Observe changes to the plan type
        cameraViewModel.toastMessage.observe(viewLifecycleOwner) { value ->
            requireView().findViewById<ConstraintLayout>(R.id.setting_item_plan_type).visibility =
                if (value != null) View.VISIBLE else View.GONE
        }

        // Keeps the selection valid when the list changes. An empty or null list clears the
        // selection and sets RESULT_CODE_FINISH_ALL on the activity. Otherwise the current baby is
        // kept if its objectId is still present, or else the first baby is chosen. Example: with
        // babies [A, B] and B selected, B stays; if B is removed, leaving [A], A becomes current.
        settingViewModel.babies.observe(viewLifecycleOwner) { babies ->
            val currentBaby = settingViewModel.selectedBaby.value
            if (babies == null || babies.isEmpty()) {
                settingViewModel.selectedBabyId.value = null
                requireActivity().setResult(ActionBarBaseActivity.RESULT_CODE_FINISH_ALL)
            } else if (currentBaby != null && babies.any { it.objectId == currentBaby.objectId }) {
                settingViewModel.setCurrentBabyUid(babies.first { it.objectId == currentBaby.objectId }.objectId)
            } else {
                settingViewModel.setCurrentBabyUid(babies[0].objectId)
            }
        }

        // When baby is null, the name text and the URL passed to Glide are both null.
        settingViewModel.selectedBaby.observe(viewLifecycleOwner) { baby ->
            requireView().findViewById<TextView?>(R.id.user_name)?.text = baby?.babyName

            // Each new selection starts a new Glide load into the same ImageView with a circle
            // crop.
            Glide.with(requireContext())
                .load(baby?.babyPictureFile?.url)
                .apply(RequestOptions.circleCropTransform())
                .into(requireView().findViewById<ImageView>(R.id.user_image))
        }

        // Inflated last; the observers above need only viewLifecycleOwner, not the view itself, at
        // registration.
        return inflater.inflate(R.layout.fragment_camera_setting, container, false)
    }

    /**
     * Launched in the view model's scope rather than the fragment's, so the fetch is not cancelled
     * when the fragment pauses; it runs again on every resume.
     */
    override fun onResume() {
        super.onResume()
        val viewModel = cameraViewModel
        viewModel.lifecycleViewModelScope.launch {
            viewModel.getSubscriptionInfo()
        }
    }

    /**
     * Reloads the baby list on each start; the result reaches the babies observer, which fixes up
     * the selection.
     */
    override fun onStart() {
        super.onStart()
        settingViewModel.refreshBaby()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This fragment is the single click handler; onClick dispatches on the view id.
        requireView().findViewById<Button>(R.id.button_try_again).setOnClickListener(this)

        requireView().findViewById<SettingListItemView>(R.id.setting_item_standby_mode).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_detect_feature).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_camera_angle_detection).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_firmware).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_sensor).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_rotate_video).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_share).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_private_connection).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_wifi).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_network_diagnosis).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_camera_location).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_timezone).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_bluetooth_address).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_ip_address).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.setting_item_clear_history).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.setting_item_camera_remove).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.setting_item_drop_out).setOnClickListener(this)
        requireView().findViewById<SettingListItemView>(R.id.setting_item_manage_subscription).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.setting_item_plan_type).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.user_info).setOnClickListener(this)

        (activity as ActionBarBaseActivity).toolbarHelper.setTitle(getString(R.string.title_setting))
    }

    /**
     * Called directly by the standby branch of onClick; other ids are ignored. The value must be a
     * Boolean, or the cast throws ClassCastException.
     */
    override fun onItemChecked(viewId: Int, value: Any?) {
        when (viewId) {
            R.id.setting_item_standby_mode -> {
                val isChecked = value as Boolean
                camSettingActivityListener.setStandbyMode(isChecked)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The host activity implements these callbacks and performs the navigation, dialogs and camera
     * commands; in this fragment only onClick calls them.
     */
    interface OnFragmentInteractionListener {
        fun navigateToPage(page: SettingPage)
        fun openPageDirectly(page: SettingPage)
        fun removeCamera(babyId: String)
        fun openTimezoneSettings()
        fun openCameraLocation()
        fun clearHistory()
        fun confirmDropOut()
        fun setStandbyMode(isChecked: Boolean)
        fun onCameraOffline()
        fun setVideoRotate()
    }
}
