/*
 * Shows and edits one camera's audio mode alert switch. onStart asks the host to close when the
 * uid is empty or no stored CamSetting exists; otherwise it requests the current settings from the
 * API and shows a loading dialog. Toggling the switch sends an update that carries only the
 * changed field. Both responses arrive in onSuccess or onFailure, which write the accepted value
 * to the local content provider row and sync the switch back to it. The fragment is one retained
 * object shared through its companion, so the uid and listener persist until they are replaced.
 */
package com.teltavio.lollipop.audiomode

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import androidx.fragment.app.Fragment
import androidx.appcompat.widget.SwitchCompat
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import app.network.ApiException
import com.teltavio.lollipop.R
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiClient
import com.teltavio.lollipop.api.ApiResponseParser
import com.teltavio.lollipop.dialog.LoadingDialog
import com.teltavio.lollipop.provider.LollipopContent.CamSetting
import org.json.JSONObject

class AudioModeFragment : Fragment(), View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ParseResultCallback {

    /**
     * Set by the host before the fragment starts; null or empty makes onStart request closing.
     */
    private var cameraUid: String? = null
    /**
     * Holds the last value the server confirmed, and onCheckedChanged compares against it to
     * decide whether a toggle needs a request.
     */
    private var cameraSetting: CamSetting? = null

    private var changeListener: AudioModeCallbacks.OnFragmentChangeListener? = null
    private lateinit var alertSwitch: SwitchCompat

    fun setOnChangeFragmentListener(listener: AudioModeCallbacks.OnFragmentChangeListener) {
        changeListener = listener
    }

    fun setCameraUid(uid: String) {
        cameraUid = uid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // retainInstance keeps this object across configuration changes, so the fields survive
        // when the activity is recreated.
        retainInstance = true
    }

    override fun onStart() {
        super.onStart()
        if (TextUtils.isEmpty(cameraUid)) {
            changeListener?.onRequestClose()
            return
        }
        // Looked up on every start, so a setting from an earlier uid is replaced.
        cameraSetting = CamSetting.findByCameraUid(activity, cameraUid)
        if (cameraSetting == null) {
            changeListener?.onRequestClose()
            return
        }
        ApiClient.getInstance(activity).getCameraSettings(cameraUid, this)
        // The dialog is dismissed by hideLoading on either response or by onStop.
        LoadingDialog.show(activity, null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.popup_audio_mode_full_screen, container, false)

        val tipQA = view.findViewById<TextView>(R.id.audio_mode_tip_qa)
        tipQA.paintFlags = tipQA.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tipQA.setOnClickListener(this)
        tipQA.visibility = View.GONE

        val tipImage = view.findViewById<View>(R.id.popup_audio_mode_tip)
        // Tapping the tip image asks the host to show the guide as page 1.
        tipImage.setOnClickListener(this)

        alertSwitch = view.findViewById(R.id.audio_mode_alert_switch)
        alertSwitch.setOnCheckedChangeListener(this)

        val tipBattery = view.findViewById<View>(R.id.audio_mode_tip_battery_mode)
        // Checked only when the view is created, so a later change in power save mode shows up
        // only after the view is rebuilt.
        updateBatteryTip(tipBattery)

        return view
    }

    override fun onStop() {
        super.onStop()
        LoadingDialog.dismiss()
    }

    private fun updateBatteryTip(v: View?) {
        if (activity != null && !activity!!.isFinishing) {
            var isPowerSaveMode = false
            // PowerManager.isPowerSaveMode exists only from Lollipop on, so on older devices the
            // battery tip stays hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val powerManager = activity!!.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (powerManager != null) {
                    isPowerSaveMode = powerManager.isPowerSaveMode
                }
            }
            v?.visibility = if (isPowerSaveMode) View.VISIBLE else View.GONE
        }
    }

    private fun hideLoading() {
        if (activity != null && !activity!!.isFinishing) {
            // Posted to the UI thread, so the dialog can be dismissed from whatever thread
            // delivers the API callback.
            activity?.runOnUiThread {
                LoadingDialog.dismiss()
            }
        }
    }

    private fun refreshSwitch() {
        if (activity != null && !activity!!.isFinishing) {
            activity?.runOnUiThread {
                // The switch mirrors cameraSetting, not user input, and with no setting it is
                // unchecked. Setting isChecked fires onCheckedChanged, which returns early because
                // the value now equals the stored one, so no request follows.
                alertSwitch.isChecked = cameraSetting != null && cameraSetting!!.audioModeAlert == 1
            }
        }
    }

    override fun onClick(v: View?) {
        val viewId: Int = v?.id ?: return
        when (viewId) {
            R.id.audio_mode_tip_qa -> {
                // no action for the Q&A link
            }
            R.id.popup_audio_mode_tip -> {
                changeListener?.onPageChanged(1)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (cameraSetting != null) {
            val value: Int = if (isChecked) 1 else 0
            // Example: the stored value is 0 and the user turns the switch on, so value is 1 and
            // an update is sent. A refresh or rollback that matches the stored value returns here
            // instead.
            if (value == cameraSetting!!.audioModeAlert) {
                return
            }
            val dirty = HashMap<String, Any>()
            dirty["audio_mode_alert"] = value
            ApiClient.getInstance(activity).updateCameraSettings(cameraSetting!!.uid, dirty, this)
            // cameraSetting keeps its old value until the server answers, so a failure can roll
            // back to it.
            LoadingDialog.show(activity, "")
        }
    }

    override fun onSuccess(apiType: String?, result: Any?) {

        Log.d(TAG, "onApiCompleted apiType:" + apiType)
        if (activity != null && !activity!!.isFinishing) {
            val responseObject = result as JSONObject
            when (apiType) {
                "getCameraSettings" -> {
                    if (ApiResponseParser.getError(responseObject) == null) {
                        val list: List<CamSetting>? = ApiResponseParser.parseCameraSettings(responseObject)
                        if (list != null && list.isNotEmpty()) {
                            cameraSetting?.let {
                                // Only the first parsed setting is used; its alert value is copied
                                // into the local row, and that row is written to the provider by
                                // uid.
                                it.audioModeAlert = list[0].audioModeAlert
                                activity!!.contentResolver.update(it.contentUri, it.toContentValues(), "uid = ?", arrayOf(it.uid))
                            }
                            refreshSwitch()
                        }
                    }
                }
                "updateCameraSettings" -> {
                    // An error in the body keeps the stored value, and refreshSwitch puts the
                    // switch back to it, as a failed request does.
                    if (ApiResponseParser.getError(responseObject) == null) cameraSetting?.let {
                        // The switch state at the time of the response is taken as the value the
                        // server accepted, since the request sent only that value.
                        it.audioModeAlert = if (alertSwitch.isChecked) 1 else 0
                        activity!!.contentResolver.update(it.contentUri, it.toContentValues(), "uid = ?", arrayOf(it.uid))
                    }
                    refreshSwitch()
                }
            }
            // The loading dialog is dismissed for every apiType, including ones not handled above.
            hideLoading()
        }
    }

    override fun onFailure(apiType: String?, error: ApiException) {
        if (activity != null && !activity!!.isFinishing) {
            hideLoading()
            if (apiType == "updateCameraSettings") {
                // Undoes the user's toggle. For example, stored 0, switched on, failure switches
                // it off: value 0 equals the stored 0, so onCheckedChanged sends nothing.
                alertSwitch.isChecked = !alertSwitch.isChecked
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The object outlives this destroy, so a host must set the listener again, as
        // showAudioMode does before each use.
        changeListener = null
    }

    companion object {

        /**
         * Created on first access and then returned to every caller for the life of the process.
         */
        val instance: AudioModeFragment by lazy { AudioModeFragment() }

        private val TAG = "AudioModeFragment"
    }
}// Requires empty public constructor
