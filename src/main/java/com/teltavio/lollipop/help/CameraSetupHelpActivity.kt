/*
 * Shows a list of setup help entries loaded from nested typed-array resources, with the list
 * picked by an intent extra, and runs a Bluetooth reset flow when one entry is clicked. The reset
 * shows a progress dialog and turns Bluetooth off. After RESET_DELAY_MS, a posted runnable
 * dismisses the progress dialog and asks the user to turn Bluetooth back on. Once Bluetooth is on,
 * either already or after the system request returns RESULT_OK, it asks for location to be enabled
 * if GPS is off on API 23 and above. onStop removes the pending runnable, so a stopped screen does
 * not resume the flow.
 */
package com.teltavio.lollipop.help

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.item.CameraSetupItem
import com.teltavio.lollipop.analytics.EventTracker
import com.teltavio.lollipop.progress.ProgressHelper
import com.teltavio.lollipop.setuphelp.SetupStepAdapter
import app.media.AlertDialogFactory
import app.media.PermissionHelper

import org.json.JSONObject

class CameraSetupHelpActivity : AppCompatActivity(), SetupStepAdapter.SetupStepClickListener {

    /**
     * Assigned in onCreate before loadHelpForType runs, because loadItems pushes the list into it.
     */
    private lateinit var mAdapter: SetupStepAdapter
    /**
     * Cleared and refilled on each load, so items from an earlier help type never remain.
     */
    private val items = arrayListOf<CameraSetupItem>()
    private lateinit var mRecyclerView: RecyclerView

    private var actionButton: Button? = null
    /**
     * Created during construction, so it posts to the main thread's looper; only
     * resetBluetoothRunnable is posted to it.
     */
    private val handler : Handler = Handler()

    /**
     * Null when the device reports no Bluetooth adapter; the enable and disable helpers then only
     * log a warning.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    private val resetBluetoothRunnable = object: Runnable {
        override fun run() {
            // Skips the dialog and the enable request when the activity is already closing.
            if (!isFinishing) {
                ProgressHelper.dismiss()
                requestEnableBluetooth()
            }
        }
    }

    private fun requestBluetoothPermission() {
        // 10001 is the permission request code
        PermissionHelper.checkOrRequestPermissions(this, 10001, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION))
    }

    private fun resetBluetooth() {
        requestBluetoothPermission()

        // The progress dialog stays up for the whole RESET_DELAY_MS wait and is dismissed by the
        // runnable or by onStop.
        ProgressHelper.show(this, getString(R.string.dlg_message_setup_bluetooth), true)

        disableBluetooth()
        // Bluetooth is turned off first and back on only after the delay.
        handler.postDelayed(resetBluetoothRunnable, RESET_DELAY_MS)

        // log this event for analysis
        val json = JSONObject()
        json.put("reason", "reset bluetooth")
        EventTracker.logEvent(this, null, "quicksetup_ble", json)
    }

    private fun disableBluetooth() {
        if (bluetoothAdapter != null) {
            // Disables only an enabled adapter, so an adapter that is already off goes straight to
            // the delayed enable request.
            if (bluetoothAdapter!!.isEnabled) {
                bluetoothAdapter!!.disable()
            }
        } else {
            Log.w(TAG, "@requestDisableBluetooth: Can not find Bluetooth adapter")
        }
    }

    private fun requestEnableBluetooth() {
        if (bluetoothAdapter != null) {
            // An adapter that is already on skips the system prompt and moves directly to the
            // location check.
            if (!bluetoothAdapter!!.isEnabled) {
                val turnOn = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(turnOn, REQUEST_ENABLE_BLUETOOTH)
            } else {
                requestEnableLocation()
            }
        } else {
            Log.w(TAG, "@requestEnableBluetooth: Can not find Bluetooth adapter")
        }
    }

    private fun requestEnableLocation() {
        // Below API 23 this method does nothing beyond fetching the manager.
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val builder = AlertDialogFactory.createBuilder(this, R.string.dlg_message_enable_location)
                // The settings screen is started with REQUEST_LOCATION_SETTINGS, which
                // onActivityResult does not act on.
                builder.setPositiveButton(R.string.dialog_ok, DialogInterface.OnClickListener { dialog, which ->
                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS)
                })
                builder.create().show()
            }
        }

    }

    /**
     * Reads an outer typed array whose entries are ids of inner typed arrays. Entries without a
     * resource id (-1) are dropped, and empty inner arrays are recycled and dropped. Each
     * remaining inner array is passed to CameraSetupItem and recycled right away, so the item must
     * take what it needs in its constructor. Example: 3 entries, one not a resource and one empty,
     * gives 1 item.
     */
    private fun loadItems(resId: Int) {
        items.clear()

        var ta = resources.obtainTypedArray(resId)

        val indexList = (0 until ta.length()).map { ta.getResourceId(it, -1) }.filter { it >= 0 }

        val stringList = indexList.map { resources.obtainTypedArray(it) }.filter {
            if (it.length() > 0) true else { it.recycle(); false }
        }

        stringList.forEach { items.add(CameraSetupItem(it)); it.recycle() }

        mAdapter.setItems(items)

        ta.recycle()
    }

    private fun loadHelpForType(type: Int) {
        // Any other type maps to -1, and the method returns without touching the list, leaving it
        // empty on first load.
        val resId: Int = when (type) {
            FAQ_TYPE_INITIAL_SETUP -> R.array.setup_help_faq_initial
            FAQ_TYPE_SETUP_PROBLEM -> R.array.setup_help_faq_problem
            else -> -1
        }
        if (resId < 0) {
            return
        }
        loadItems(resId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results stop the flow here.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_ENABLE_BLUETOOTH -> {
                // Bluetooth was just enabled, so the flow continues to the location check.
                requestEnableLocation()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-out-down animation pairs with the slide-in-up used in start.
        finish()
        overridePendingTransition(android.R.anim.fade_in, R.anim.anim_slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val btManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = btManager.adapter

        actionButton = findViewById<Button>(R.id.btn_action)
        // The button is optional in the layout; without it there is no close control.
        if (actionButton != null) {
            actionButton!!.setOnClickListener(BackButtonClickListener(actionButton!!, this))
            // Falls back to label_close when the caller passed no label.
            actionButton!!.setText(intent.getIntExtra(EXTRA_ACTION_BTN_TEXT_RES_ID, R.string.label_close))
        }

        mAdapter = SetupStepAdapter(null)
        mAdapter.setOnItemClickListener(this)

        mRecyclerView = findViewById<RecyclerView>(R.id.item_list_recycler)
        mRecyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        mRecyclerView.setLayoutManager(layoutManager)
        mRecyclerView.setAdapter(mAdapter)

        // A missing extra means the initial setup list.
        loadHelpForType(intent.getIntExtra(EXTRA_HELP_TYPE, FAQ_TYPE_INITIAL_SETUP))
    }

    override fun onStop() {
        super.onStop()

        ProgressHelper.dismiss()

        // Cancels a pending re-enable so it cannot fire after the screen is stopped; the
        // runnable's isFinishing check does not cover a stopped activity.
        handler.removeCallbacks(resetBluetoothRunnable)
    }

    override fun onItemClick(view: View, itemId: Int) {
        when (itemId) {
            // 2131231118 is the drawable resource that identifies the reset bluetooth item
            2131231118 -> {
                resetBluetooth()
            }
        }
    }

    companion object {
        private val TAG = CameraSetupHelpActivity::class.java.simpleName
        /**
         * Extra keys are prefixed with the class simple name to keep them distinct from other
         * extras.
         */
        private val EXTRA_HELP_TYPE = TAG + ".extra_help_type"
        private val EXTRA_ACTION_BTN_TEXT_RES_ID = TAG + ".extra_action_btn_text_res_id"

        val FAQ_TYPE_INITIAL_SETUP = 0
        val FAQ_TYPE_SETUP_PROBLEM = 1

        /**
         * toLong applies to 1000, and Int times Long gives Long, so the value is 5000L.
         */
        val RESET_DELAY_MS = 5*1000.toLong()

        val REQUEST_ENABLE_BLUETOOTH = 1
        val REQUEST_LOCATION_SETTINGS = 2

        fun getExtraActionBtnTextResIdKey(): String {
            return EXTRA_ACTION_BTN_TEXT_RES_ID
        }

        fun getExtraHelpTypeKey(): String {
            return EXTRA_HELP_TYPE
        }

        /**
         * Passes both extras and plays the slide-in animation to match onBackPressed.
         */
        fun start(activity: Activity, helpType: Int, actionBtnTextResId: Int) {
            val intent = Intent(activity, CameraSetupHelpActivity::class.java)
            intent.putExtra(getExtraHelpTypeKey(), helpType)
            intent.putExtra(getExtraActionBtnTextResIdKey(), actionBtnTextResId)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_slide_in_up, android.R.anim.fade_out)
        }
    }
}
