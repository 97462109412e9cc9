/*
 * Runs sensor pairing for one camera, named by a UID extra, by swapping a setup fragment and a
 * sensor list fragment in one container. User actions from the fragments (scan, select, unbind)
 * become JSON commands. Each is sent over an MQTT connection, or over the camera's socket when the
 * connection manager cannot send, and each is followed by a delayed timeout message after 5
 * seconds. Replies arrive through the MessagingManager sensor listener callbacks, which dismiss
 * the loading dialog, show messages or switch fragments. After a bind or a removal, the camera
 * record is updated through ParseClient and camera state is refreshed through CameraStatusHub. The
 * hub's updates reach the setup fragment only while the activity is started.
 */
package com.teltavio.lollipop.camerasettings.sensor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.api.ApiResponse
import app.api.ParseClient
import app.camera.dialog.DialogHelper
import app.repository.CameraStatusHub
import app.sensor.ui.MainThreadTask
import app.sensor.ui.SensorBindUpdateCallback
import app.sensor.ui.SensorRemoveCallback
import app.sensor.ui.SensorSetupFragment
import app.sensor.ui.SensorSetupSensorListFragment
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.communication.SensorInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import messaging.CameraStatus
import messaging.MessagingManager
import androidx.core.app.NotificationManagerCompat
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.json.JSONObject
import toast.ToastHolder

class SensorSetupActivity : ActionBarBaseActivity(),
    SensorSetupFragment.Listener,
    SensorSetupSensorListFragment.OnSensorSelectedListener,
    CameraStatusHub.CameraStateListener,
    MessagingManager.SensorListener {

    /**
     * Assigned in onCreate before any listener is registered, so callbacks and refreshCameraState
     * can read it.
     */
    internal lateinit var cameraUid: String
    /**
     * Latest scan result, stored by onSensorListUpdated and handed to the list fragment when step
     * 2 creates it.
     */
    internal var sensorList: ArrayList<SensorInfo>? = null

    internal fun showMessage(messageId: Int) {
        // Wraps the message in MainThreadTask and posts it to the UI thread, so callbacks arriving
        // on other threads can use it.
        runOnUiThread(MainThreadTask(this, messageId))
    }

    internal fun launchSensorTask() {
        // Starts on the IO dispatcher but switches straight to Main, so the only work done is
        // dismissing the dialog on the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                dismissLoading()
            }
        }
    }

    /**
     * Dismiss loading dialog
     */
    internal fun dismissLoading() {
        DialogHelper.dismissActive()
    }

    internal fun refreshCameraState() {
        // The result arrives asynchronously through onCameraState while this activity is a
        // registered hub listener.
        CameraStatusHub.getInstance(applicationContext).refreshCamera(cameraUid)
    }

    /**
     * Set when the user picks a sensor; updateSensorInTheCloud reads its MAC later on the bind
     * update path.
     */
    private var selectedSensor: SensorInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sensor_setup_fragment_layout)

        // A missing camera UID extra ends creation with an exception; getLaunchIntent builds an
        // intent that carries it.
        cameraUid = intent.getStringExtra(EXTRA_CAMERA_UID) ?: throw Exception("CameraId is null.")

        // A single listener field, so this registration replaces any earlier one and is cleared
        // again in onDestroy.
        MessagingManager.get(applicationContext).sensorListener = this

        showStep(1)
    }

    private fun showStep(stepNumber: Int) {
        when (stepNumber) {
            1 -> {
                // Pops every back stack entry above the list fragment's entry; with flags 0 the
                // named entry itself is kept.
                supportFragmentManager.popBackStack(SENSOR_LIST_FRAGMENT_TAG, 0)
                // Reuses an existing setup fragment, so its state survives a return from step 2.
                var fragment: Fragment? = supportFragmentManager.findFragmentByTag(SENSOR_SETUP_FRAGMENT_TAG)
                if (fragment == null) {
                    fragment = SensorSetupFragment().apply {
                        arguments = Bundle().apply {
                            // Fragments receive the literal key "EXTRA_CAMERA_UID", which differs
                            // from this activity's own intent extra key.
                            putString("EXTRA_CAMERA_UID", this@SensorSetupActivity.cameraUid)
                        }
                    }
                }
                // Not added to the back stack, so pressing back on step 1 leaves the activity.
                fragment.replaceFragment(SENSOR_SETUP_FRAGMENT_TAG, false)
            }
            2 -> {
                // An existing list fragment is reused as is, so it keeps the list it was created
                // with rather than the newest sensorList.
                var fragment: Fragment? = supportFragmentManager.findFragmentByTag(SENSOR_LIST_FRAGMENT_TAG)
                if (fragment == null) {
                    fragment = SensorSetupSensorListFragment().apply {
                        arguments = Bundle().apply {
                            putString("EXTRA_CAMERA_UID", this@SensorSetupActivity.cameraUid)
                            putParcelableArrayList("EXTRA_SENSOR_LIST", this@SensorSetupActivity.sensorList)
                        }
                    }
                }
                // Added to the back stack under its tag, so back returns to the setup fragment.
                fragment.replaceFragment(SENSOR_LIST_FRAGMENT_TAG, true)
            }
        }
    }

    private fun Fragment.replaceFragment(tag: String, addToBackStack: Boolean) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.activity_sensor_setup_fragment_container, this@replaceFragment, tag)
            // The tag doubles as the back stack entry name that showStep(1) pops by.
            if (addToBackStack) addToBackStack(tag)
        }
            .commit()
    }

    override fun onDestroy() {
        MessagingManager.get(applicationContext).sensorListener = null
        // Cancels the notification posted under CAMERA_INITIALIZATION_START_SCAN when this screen
        // is destroyed.
        NotificationManagerCompat.from(this).cancel(CAMERA_INITIALIZATION_START_SCAN)
        DialogHelper.dismissActive()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        ToastHolder.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Listening only between onStart and onStop keeps state updates away from a stopped UI;
        // the refresh then pulls the current state.
        CameraStatusHub.getInstance(applicationContext).listeners.add(this)
        refreshCameraState()
    }

    override fun onStop() {
        super.onStop()
        CameraStatusHub.getInstance(applicationContext).listeners.remove(this)
    }

    /**
     * Only update status, no page refresh
     */
    override fun onCameraState(cameraId: String, status: ApiResponse<CameraStatus>) {
        if (cameraId == cameraUid) {
            // The status argument is not used; the hub's cached entry for this camera is read
            // instead, and a missing entry or null body updates nothing.
            val latestStatus = CameraStatusHub.getInstance(applicationContext).cameraStates[cameraUid]?.body
            if (latestStatus != null) {
                findSetupFragment()?.updateStatus(latestStatus)
            }
        }
    }

    override fun onContentViewReady() {
        toolbarHelper.setTitleRes(R.string.sensors_title)
        toolbarHelper.showLeftIcon(R.drawable.ic_wifi_normal)
        toolbarHelper.setLeftActionClickListener {
            finish()
        }
    }

    /**
     * Bind update path: pushes the selected sensor's MAC to the cloud camera record.
     */
    override fun onSensorBindUpdate(instanceId: String) {
        updateSensorInTheCloud()
    }

    override fun onSensorSelected(instanceId: String, sensor: SensorInfo) {
        // The dialog stays up until a reply callback dismisses it; if neither transport has an
        // entry for instanceId, nothing is sent.
        DialogHelper.showDialogCancelable(this, getString(R.string.message_loading), false)
        selectedSensor = sensor
        val messagingManager = MessagingManager.get(applicationContext)
        // org.json's put drops a key whose value is null, so a sensor without a name sends only
        // sensor_mac.
        val fieldValues = hashMapOf<String, Any?>("sensor_name" to sensor.name, "sensor_mac" to sensor.mac)
        // MQTT is tried first; the socket path below is used whenever the connection manager
        // reports that it cannot send.
        if (messagingManager.connectionManager.canSend(instanceId)) {
            fieldValues.toString()
            messagingManager.connectionManager.connections[instanceId]?.let { connection ->
                val message = JSONObject().put("method", "bindSensor")
                val params = JSONObject()
                for ((key, value) in fieldValues) {
                    params.put(key, value)
                }
                message.put("params", params)
                message.put("id", 0)
                // Example: cameraObjectId "abc" gives topic "abc/bindSensor" with payload
                // {"method":"bindSensor","params":{...},"id":0}.
                connection.publishMessage("${connection.cameraObjectId}/bindSensor", MqttMessage(message.toString().toByteArray()))
                // Queues what=5 on the connection's timeout handler after 5000 ms; the socket path
                // queues 7 on the camera handler instead.
                connection.timeoutHandler.sendEmptyMessageDelayed(5, 5000L)
            }
        } else {
            messagingManager.cameraRegistry.cameras[instanceId]?.let { camera ->
                val message = JSONObject().put("method", "bindSensor")
                val params = JSONObject()
                // The socket path names the camera inside params, while the MQTT path carries it
                // in the topic.
                params.put("cameraObjectId", camera.camera.mUid)
                for ((key, value) in fieldValues) {
                    params.put(key, value)
                }
                message.put("params", params)
                // Converting millis to Int keeps only the low 32 bits, so this id can be negative.
                message.put("id", System.currentTimeMillis().toInt())
                camera.socket.emit("message", message)
                camera.handler.sendEmptyMessageDelayed(7, 5000L)
            }
        }
    }

    override fun onSensorRemoved(instanceId: String) {
        updateSensorInTheCloud(isSensorUnBound = true)
    }

    private fun updateSensorInTheCloud(isSensorUnBound: Boolean = false) {
        // Refreshes state first; the cloud update runs separately, and its callback object
        // receives this activity.
        refreshCameraState()
        val fieldValues = hashMapOf<String, Any?>().apply {
            if (isSensorUnBound) {
                this["sensor_mac"] = ""
            } else {
                // Requires selectedSensor to have been set by onSensorSelected; otherwise the !!
                // throws a NullPointerException.
                this["sensor_mac"] = selectedSensor?.mac!!
            }
        }
        // Binding and removal differ only in the sensor_mac value and in which callback handles
        // the result.
        if (isSensorUnBound) {
            @Suppress("DEPRECATION")
            ParseClient.getInstance(this@SensorSetupActivity).updateCamera(cameraUid, fieldValues, SensorRemoveCallback(this))
        } else {
            @Suppress("DEPRECATION")
            ParseClient.getInstance(this@SensorSetupActivity).updateCamera(cameraUid, fieldValues, SensorBindUpdateCallback(this))
        }
    }

    override fun requestSensorScan(instanceId: String) {
        val messagingManager = MessagingManager.get(applicationContext)
        messagingManager.connectionManager.let {
            if (it.canSend(instanceId)) {
                it.connections[instanceId]?.let { connection ->
                    val message = JSONObject()
                    message.put("method", "scanSensor")
                    message.put("id", 0)
                    connection.publishMessage("${connection.cameraObjectId}/scanSensor", MqttMessage(message.toString().toByteArray()))
                    // Scan timeouts use what=4 on the MQTT handler and 6 on the socket handler; no
                    // loading dialog is shown for a scan.
                    connection.timeoutHandler.sendEmptyMessageDelayed(4, 5000L)
                }
            } else {
                messagingManager.cameraRegistry.cameras[instanceId]?.let { camera ->
                    val message = JSONObject().put("method", "scanSensor")
                    val params = JSONObject()
                    params.put("cameraObjectId", camera.camera.mUid)
                    message.put("params", params)
                    message.put("id", System.currentTimeMillis().toInt())
                    camera.socket.emit("message", message)
                    camera.handler.sendEmptyMessageDelayed(6, 5000L)
                }
            }
        }
    }

    override fun requestSensorUnbind(instanceId: String) {
        DialogHelper.showDialogCancelable(this, getString(R.string.message_loading), false)
        val messagingManager = MessagingManager.get(applicationContext)
        if (messagingManager.connectionManager.canSend(instanceId)) {
            messagingManager.connectionManager.connections[instanceId]?.let { connection ->
                val message = JSONObject()
                message.put("method", "unbindSensor")
                message.put("id", 0)
                connection.publishMessage("${connection.cameraObjectId}/unbindSensor", MqttMessage(message.toString().toByteArray()))
                // Unbind timeouts use what=6 on the MQTT handler and 8 on the socket handler.
                connection.timeoutHandler.sendEmptyMessageDelayed(6, 5000L)
            }
        } else {
            messagingManager.cameraRegistry.cameras[instanceId]?.let { camera ->
                val message = JSONObject().put("method", "unbindSensor")
                val params = JSONObject()
                params.put("cameraObjectId", camera.camera.mUid)
                message.put("params", params)
                message.put("id", System.currentTimeMillis().toInt())
                camera.socket.emit("message", message)
                camera.handler.sendEmptyMessageDelayed(8, 5000L)
            }
        }
    }

    /* Sensor list might be null */
    override fun onSensorListUpdated(instanceId: String, sensorList: ArrayList<SensorInfo>) {
        // Stored before the step switch so that showStep(2) can pass it to a newly created list
        // fragment.
        this.sensorList = sensorList
        findSetupFragment()?.resetScanButton()
        // An empty list only closes the dialog and stays on step 1; a non-empty list shows the
        // list fragment.
        if (sensorList.isNullOrEmpty()) {
            runOnUiThread {
                DialogHelper.dismissActive()
            }
        } else {
            showStep(2)
        }
    }

    override fun onSensorBindFailed(cameraId: String) {
        DialogHelper.dismissActive()
        // Dismisses the dialog before showing the message; selectedSensor keeps its value.
        showMessage(R.string.sensor_bind_failed)
    }

    override fun onSensorUnbind(cameraId: String) {
        DialogHelper.dismissActive()
        //Display Message
        showMessage(R.string.sensor_remove_message)
    }

    override fun onSensorScan(cameraId: String) {
        DialogHelper.dismissActive()
        // Handled like an empty scan: the scan button is reset and a no-sensors message is shown.
        findSetupFragment()?.resetScanButton()
        //Display Message
        showMessage(R.string.message_no_sensors_found)
    }

    /**
     * Null when no setup fragment is attached, so callers skip the UI update.
     */
    private fun findSetupFragment() = supportFragmentManager.findFragmentByTag(SENSOR_SETUP_FRAGMENT_TAG) as? SensorSetupFragment

    companion object {
        private const val CAMERA_INITIALIZATION_START_SCAN = 1000
        private const val EXTRA_CAMERA_UID = "SensorSetupActivity.EXTRA_CAMERA_UID"
        internal const val SENSOR_LIST_FRAGMENT_TAG = "SensorSetupSensorListFragment"
        private const val SENSOR_SETUP_FRAGMENT_TAG = "SensorSetupFragment"

        /**
         * Builds an intent that onCreate accepts, carrying cameraId under EXTRA_CAMERA_UID; the
         * context may be null.
         */
        fun getLaunchIntent(context: Context?, cameraId: String): Intent = Intent(context, SensorSetupActivity::class.java).putExtra(EXTRA_CAMERA_UID, cameraId)
    }
}
