/*
 * Shows two privacy switches for one camera, whose UID is read from the arguments in onCreate
 * before any view work. The remote live streaming switch reflects and writes the setting's
 * privacyMode. The video footage switch reflects privacyMode or eventUploadOption and writes
 * eventUploadOption. Both switches report to onChecked, which dispatches by view id and shows
 * DialogHelper's dialog before each write. Turning footage off while live streaming is on opens a
 * confirmation dialog instead of writing. refreshSettings re-reads both switches from the
 * repository.
 */
package camerasettings

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.camera.dialog.ActionBarFragment
import app.camera.dialog.DialogClickHandler
import app.camera.dialog.DialogHelper
import app.media.AlertDialogFactory
import app.repository.CamSettingRepository
import com.teltavio.lollipop.R
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.widget.SettingSwitchGroupView
import org.koin.android.ext.android.inject

class PrivacyModeFragment : ActionBarFragment(), SettingSwitchGroupView.OnCheckedListener {

    private val camSettingViewModel: CamSettingRepository by inject()
    /**
     * Set in onCreate; the !! there throws if the arguments or this key are missing, so every
     * later method can rely on it.
     */
    lateinit var cameraUid: String

    override fun getTitleText(): String = getString(R.string.camera_setting_privacy_mode)
    /**
     * Exposes the injected repository; all reads and writes in this class go through it.
     */
    val cameraRepository: CamSettingRepository
        get() = camSettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        cameraUid = bundle?.getString("PrivateConnectionFragment.EXTRA_CAMERA_UID")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.privacy_mode_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each switch first gets this fragment as its listener, then its state is loaded from the
        // stored setting.
        requireView().findViewById<SettingSwitchGroupView>(R.id.settingswitchgroupview_remote_live_streaming).setCheckedListener(this)
        updateRemoteLiveStreamingSwitch()
        requireView().findViewById<SettingSwitchGroupView>(R.id.settingswitchgroupview_video_footage).setCheckedListener(this)
        updateVideoFootageSwitch()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onChecked(id: Int, checked: Boolean) {
        if (id == R.id.settingswitchgroupview_remote_live_streaming) {
            DialogHelper.showDialog(requireContext(), "")
            // Copies the stored setting, sets privacyMode on the copy and puts it in the
            // repository's edited map under this UID. Only privacy_mode is sent; for example,
            // checking gives privacyMode 1 and params {privacy_mode=true}.
            val camSetting = cameraRepository.editedCamSettingMap
            val editedCamSetting = LollipopContent.CamSetting(cameraRepository.getCamSetting(cameraUid))
            editedCamSetting.privacyMode = if (checked) 1 else 0
            camSetting[cameraUid] = editedCamSetting
            val params: MutableMap<String, Boolean> = HashMap()
            params["privacy_mode"] = checked
            cameraRepository.apiClient.sendCamSetting (
                cameraUid,
                params
            )
        }  else if (id == R.id.settingswitchgroupview_video_footage) {
            // Turning footage off while remote live streaming is on needs a confirmation first
            if (!checked &&
                requireView().findViewById<SettingSwitchGroupView>(R.id.settingswitchgroupview_remote_live_streaming).toggleSwitch.isChecked()) {
                val context = requireContext()
                val positiveText = getString(R.string.button_ok)
                // The positive and negative handlers both receive this fragment, and the cancel
                // listener handles dismissal by back or outside touch.
                val positiveListener = DialogClickHandler(this, 3)
                val negativeText = getString(R.string.snooze_dialog_fragment_negative)
                val negativeListener = DialogActionListener(this, 0)
                val cancelListener = InstanceCancelListener(this)
                // Dismisses and clears any dialog DialogHelper still holds, so only the new
                // confirmation stays tracked.
                DialogHelper.dialog?.let {
                    it.dismiss()
                    DialogHelper.dialog = null
                }
                val builder = AlertDialogFactory.createAlertDialogBuilder(
                    context,
                    context.resources.getString(R.string.privacy_mode_fragment_text_2),
                    context.resources.getString(R.string.privacy_mode_fragment_text)
                )
                // A button is added only when its label is non-empty.
                if (!TextUtils.isEmpty(positiveText)) {
                    builder.positiveText = positiveText
                    builder.positiveListener = positiveListener
                }
                if (!TextUtils.isEmpty(negativeText)) {
                    builder.setNegativeButton(negativeText, negativeListener)
                }
                val dialog = builder.create()
                // Stored in DialogHelper.dialog so other code can dismiss it later.
                DialogHelper.dialog = dialog
                dialog.setOnCancelListener(cancelListener)
                DialogHelper.dialog!!.show()
            } else {
                // Reached when footage is turned on, or turned off while live streaming is off;
                // writes eventUploadOption 1 or 0.
                DialogHelper.showDialog(requireContext(), "")
                cameraRepository.setEventUploadOption(cameraUid, if (checked) 1 else 0)
            }
        }
    }


    /**
     * Re-reads both switches from the repository; needs the view to exist because requireView is
     * used.
     */
    fun refreshSettings() {
        updateRemoteLiveStreamingSwitch()
        updateVideoFootageSwitch()
    }


    fun updateRemoteLiveStreamingSwitch() {
        // Leaves the switch unchanged when the repository has no setting for this UID.
        cameraRepository.getCamSetting(cameraUid)?.let { camSetting ->
            requireView().findViewById<SettingSwitchGroupView>(R.id.settingswitchgroupview_remote_live_streaming).let {
                it.setChecked(camSetting.privacyMode == 1)
            }
        }
    }

    fun updateVideoFootageSwitch() {
        cameraRepository.getCamSetting(cameraUid)?.let { camSetting ->
            requireView().findViewById<SettingSwitchGroupView>(R.id.settingswitchgroupview_video_footage).let {
                // Checked when either flag is 1; for example, privacyMode 1 with eventUploadOption
                // 0 still shows footage on.
                it.setChecked(camSetting.privacyMode == 1 || camSetting.eventUploadOption == 1)
            }
        }
    }

    companion object

}
