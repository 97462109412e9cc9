/*
 * Builds a bottom-sheet menu of actions for one camera. The caller sets the camera state, and
 * optionally the settings firmware, before the view exists. onCreateView then runs initData, which
 * picks one menu array from the connection, binding, Wi-Fi, standby and firmware state, filters
 * the privacy and standby toggles by camera firmware, and appends share rows when connected.
 * initResourceItem builds each row from a nested typed array. onClick matches a click by its view
 * tag, a string resource id, and passes it to the OnMenuActionListener as an intent, a setting
 * change or a command.
 */
package com.teltavio.lollipop.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.FeatureAdapter
import com.teltavio.lollipop.adapter.item.CameraViewState
import com.teltavio.lollipop.adapter.item.MenuItem
import com.teltavio.lollipop.j.CameraRegistry
import com.teltavio.lollipop.j.WebPageIntents
import com.teltavio.lollipop.settings.CameraSettings

/**
 * A fragment that displays the Feature Shortcut Menu
 */
class FeatureShortcutFragment : BottomSheetDialogFragment(), FeatureAdapter.OnFeatureClickListener {

    companion object {
        val TAG = "FeatureShortcutFragment"
    }

    private lateinit var mStatusInfo: CameraViewState
    /**
     * Int.MAX_VALUE when the version string is null or empty, which lets every firmware-gated
     * toggle through the filter in initData.
     */
    private var firmwareVersion: Int = 0
    /**
     * Stays 0 unless setSettingsInfo is called, and with 0 no non-negative camera version is
     * lower, so the update-firmware list is not picked. Null settings give Int.MAX_VALUE instead.
     */
    private var settingsFirmwareVersion: Int = 0
    private var listener: OnMenuActionListener ?= null
    private var adapter: FeatureAdapter ?= null
    private val menuItems = ArrayList<MenuItem>()

    /**
     * Must be called before the view is created: initData reads mStatusInfo, which is lateinit. A
     * sheet the system re-creates (rotation, process restore) has none, so it closes instead.
     */
    fun setStatusInfo(statusInfo: CameraViewState) {
        this.mStatusInfo = statusInfo
        this.firmwareVersion = parseFirmwareVersion(mStatusInfo.firmwareVersion)
    }

    fun setSettingsInfo(settings: CameraSettings?) {
        this.settingsFirmwareVersion = parseFirmwareVersion(settings?.firmwareVersion)
    }

    fun setOnMenuActionListener(listener: OnMenuActionListener) {
        this.listener = listener
    }

    /**
     * Keeps the digits before the first '-': for "123-abc", pos is 3 and the result is 123. Null
     * or empty input gives Int.MAX_VALUE.
     */
    private fun parseFirmwareVersion(firmwareVersion: String?): Int {
        Log.d(TAG, "firmwareVersion :$firmwareVersion.")
        var value = Integer.MAX_VALUE
        if (firmwareVersion != null && !TextUtils.isEmpty(firmwareVersion)) {
            val pos = firmwareVersion.indexOf("-")
            val fw = firmwareVersion.substring(0, pos)
            value = Integer.parseInt(fw)
        }
        return value
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView")
        if (!::mStatusInfo.isInitialized) { dismissAllowingStateLoss(); return null }
        initData()
        adapter = FeatureAdapter(menuItems)
                .apply {
                    setListener(this@FeatureShortcutFragment)
                }

        return inflater.inflate(R.layout.fragment_feature_shortcut, container, false).apply {
            findViewById<RecyclerView>(R.id.recycler_view)?.apply {
                setHasFixedSize(true)
                adapter = this@FeatureShortcutFragment.adapter

                layoutManager = LinearLayoutManager(context) .apply {
                        orientation = LinearLayoutManager.VERTICAL
                        setRecycleChildrenOnDetach(true)
                    }
            }
        }
    }

    private fun initData() {
        Log.d(TAG, "initData")
        val listId: Int
        // Conditions are tested in order and the first match picks the list. For example, a camera
        // flagged both bind-by-others and standby-on gets the bind-by-others list.
        listId = if (mStatusInfo.isConnected && CameraRegistry.getInstance().isBound(mStatusInfo.cameraId)) {
            // No list from here; only the share items below are shown
            -1
        } else if (mStatusInfo.isBindByOthers) {
            R.array.menu_list_bind_by_others
        } else if (mStatusInfo.hasWifiError()) {
            R.array.menu_list_wifi_error
        } else if (mStatusInfo.isStandbyOn) {
            R.array.menu_list_standby_on
        } else {
            val firmwareVerValue = parseFirmwareVersion(mStatusInfo.firmwareVersion)
            // Example: a camera at 100 with settings at 120 gets the list with the firmware-update
            // entry; an equal or higher camera version gets the normal list.
            if (firmwareVerValue < settingsFirmwareVersion) {
                R.array.menu_list_normal_with_update_firmware
            } else {
                R.array.menu_list_normal
            }
        }

        // Cleared first so that running initData again does not duplicate rows.
        menuItems.clear(); menuItems.apply {
            initResourceItem(listId)?.apply {
                // This filter runs on the list returned by initResourceItem, and the kept items
                // are then added to menuItems. Toggle rows stay only when the camera firmware
                // reaches the threshold shown; every other label passes.
                filter {
                    when (it.labelResId) {
                        R.string.main_menu_privacy_mode_turn_on, R.string.main_menu_privacy_mode_turn_off -> {
                            firmwareVersion >= 2018010800
                        }
                        R.string.main_menu_standby_turn_on, R.string.main_menu_standby_turn_off -> {
                            firmwareVersion >= 2018062000
                        }
                        else -> {
                            true
                        }
                    }
                }.forEach {
                    menuItems.add(it)
                }
            }
            if (mStatusInfo.isConnected) {
                // Share rows are added after the state-specific rows, so they end the list.
                addAll(initResourceItem(R.array.menu_list_share)!!)
            }
        }
    }

    @SuppressLint("ResourceType")
    private fun initResourceItem(listId: Int): ArrayList<MenuItem>? {
        Log.d(TAG, "initResourceItem")
        // A negative id means no list, so null is returned and the caller adds no rows from it.
        if (listId < 0) return null

        val items = ArrayList<MenuItem>()
        val typedArrayMessage = resources.obtainTypedArray(listId)
        // Each outer entry is the id of an inner typed array describing one row; entries with no
        // resource id read as -1 and are skipped.
        for (i in 0 until typedArrayMessage.length()) {
            val textResId = typedArrayMessage.getResourceId(i, -1)
            if (textResId >= 0) {
                val ta = resources.obtainTypedArray(textResId)
                if (ta.length() > 0) {
                    // A three-element array is a toggle row whose first element names the setting.
                    // The flag passed is the opposite of the current state, so with privacy on the
                    // row gets false. A three-element array with any other first id adds no row.
                    if (ta.length() == 3) {
                        val id = ta.getResourceId(0, -1)
                        when (id) {
                            R.id.item_privacy -> {
                                items.add(MenuItem(ta, !mStatusInfo.isPrivacyOn))
                            }
                            R.id.item_standby -> {
                                items.add(MenuItem(ta, !mStatusInfo.isStandbyOn))
                            }
                            else -> {
                            }
                        }
                    } else {
                        // A non-empty array of any other length gives a plain row.
                        items.add(MenuItem(ta))
                    }
                }
                // Each inner array is recycled whether or not it produced a row; the outer array
                // is recycled after the loop.
                ta.recycle()
            }
        }
        typedArrayMessage.recycle()
        return items
    }

    override fun onClick(v: View) {
        // Does nothing once the fragment has no context.
        val context = context ?: return
        val deviceId = mStatusInfo.cameraId
        val tag = v.tag
        // Tags are string resource ids set on each row. A tag matching no branch does nothing, and
        // so does every branch when no listener is set.
        if (tag == R.string.main_menu_camera_setting) {
            listener?.handleIntent(WebPageIntents.getCameraSettingIntent(context, deviceId))
        } else if (tag == R.string.main_menu_standby_turn_on) {
            // Setting changes send the setting name with 1 to turn it on and 0 to turn it off.
            listener?.updateSetting(deviceId, "standby_mode", 1)
        } else if (tag == R.string.main_menu_standby_turn_off) {
            listener?.updateSetting(deviceId, "standby_mode", 0)
        } else if (tag == R.string.main_menu_privacy_mode_turn_on) {
            listener?.updateSetting(deviceId, "privacy_mode", 1)
        } else if (tag == R.string.main_menu_privacy_mode_turn_off) {
            listener?.updateSetting(deviceId, "privacy_mode", 0)
        } else if (tag == R.string.main_menu_share_camera) {
            listener?.handleIntent(WebPageIntents.getShareIntent(context, deviceId))
        } else if (tag == R.string.main_menu_network_diagnosis) {
            listener?.handleIntent(WebPageIntents.getNetworkDiagnosisIntent(context, deviceId))
        } else if (tag == R.string.main_menu_firmware) {
            listener?.handleIntent(WebPageIntents.getFirmwareIntent(context, deviceId))
        } else if (tag == R.string.main_menu_drop_out_camera) {
            listener?.handleCommand(mStatusInfo.dropOutCommand)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both the list and the adapter are rebuilt by the next onCreateView.
        menuItems.clear()
        adapter = null
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, clicks no longer reach a listener until setOnMenuActionListener is called
        // again.
        this.listener = null
    }

    interface OnMenuActionListener {
        fun handleIntent(intent: Intent)
        fun handleCommand(command: String)
        fun updateSetting(cameraId: String, name: String, value: Any)
    }
}
