/*
 * Runs sensor setup for the one camera whose uid arrives in the intent. The activity registers
 * with the messaging prefetcher for the whole time it exists, and with the camera repository only
 * while it is started. Scan, bind and unbind requests go to the prefetcher. Its answers come back
 * through the listener methods. confirmSensor and cancelSensor push the sensor mac to the server
 * through ApiClient, and a successful call then writes the sensor to the local content provider.
 * cameraUid, sensorInfo and sensorList are the state these steps share.
 */
package com.teltavio.lollipop.settings

import android.content.ContentValues
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.android.volley.VolleyError
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiClient
import app.repository.CameraRepository
import com.teltavio.lollipop.data.Resource
import messaging.CameraStatus
import messaging.MessagingManager
import com.teltavio.lollipop.communication.SensorInfo
import com.teltavio.lollipop.progress.ProgressHelper
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.utils.AsyncHelper
import toast.ToastHolder

/**
 * Manages the sensor settings of a camera.
 */
class SensorSetupActivity : ActionBarBaseActivity(), SensorSetupFragment.Listener, SensorSetupSensorListFragment.Listener, CameraRepository.CameraListener, MessagingManager.Listener {

    companion object {
        const val EXTRA_CAMERA_UID = "SensorSetupActivity.EXTRA_CAMERA_UID"

        private const val TAG = "SensorSetupActivity"

        private const val SENSOR_SETUP_FRAGMENT = "SensorSetupFragment"

        private const val SENSOR_LIST_FRAGMENT = "SensorSetupSensorListFragment"

        /**
         * Page ids are read only by showPage; any other value matches no branch and does nothing.
         */
        private const val PAGE_MAIN = 1

        private const val PAGE_SENSOR_LIST = 2
    }

    /**
     * Set in onCreate before any listener is registered, so every later callback can read it.
     */
    private lateinit var cameraUid: String

    /**
     * Holds the sensor chosen in bindSensor. bindSensorToCamera and saveSensorToDatabase read it,
     * and a successful unbind sets it back to null.
     */
    private var sensorInfo: SensorInfo? = null

    /**
     * The latest list from onSensorListReceived. It reaches the list fragment only when that
     * fragment is first created.
     */
    private var sensorList: ArrayList<SensorInfo>? = null

    override fun setupToolbar() {
        toolbar.apply {
            setTitle(R.string.title_sensor_setup)
            setLeftActionIcon(R.drawable.back)
            setLeftActionClickListener(View.OnClickListener { onBackPressed() })
        }
    }

    override fun onSensorSetupError(cameraId: String) {
        hideLoading()
        showMessage(R.string.error_sensor_bind)
    }

    override fun removeSensor(cameraUid: String) {
        MessagingManager.prefetcher(applicationContext).clearSensor(cameraUid)
    }

    /**
     * bindSensorToCamera needs sensorInfo, so this only works after bindSensor has stored a
     * sensor.
     */
    override fun confirmSensor(cameraId: String) {
        releaseSensor()
        bindSensorToCamera()
    }

    override fun onSensorScanFailed(cameraId: String) {
        hideLoading()
        findSensorFragment()?.reset()
        showMessage(R.string.error_sensor_scan)
    }

    /**
     * Refreshes the sensor status, then clears the mac on the server.
     */
    override fun cancelSensor(cameraId: String) {
        releaseSensor()
        unbindSensorFromCamera()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sensor_setup)

        cameraUid = intent.getStringExtra(EXTRA_CAMERA_UID)

        // A missing or empty uid stops the activity here, before it registers as a listener
        // anywhere.
        if (TextUtils.isEmpty(cameraUid)) {
            throw RuntimeException("SensorSetupActivity: cameraUid is empty.")
        }

        // This registration is undone by setListener(null) in onDestroy.
        MessagingManager.prefetcher(applicationContext).setListener(this)
        showPage(PAGE_MAIN)
    }

    override fun onDestroy() {
        MessagingManager.prefetcher(applicationContext).setListener(null)
        supportLoaderManager.destroyLoader(1000)
        // Dismisses any progress shown by showProgress so it does not stay up after the activity
        // is gone.
        hideLoading()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        ToastHolder.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so onSensorStatusChanged is called only
        // while the activity is started.
        CameraRepository.getInstance(applicationContext).apply {
            listeners.add(this@SensorSetupActivity)
        }
        // Refreshes the sensor status each time the activity starts.
        releaseSensor()
    }

    override fun onStop() {
        super.onStop()
        CameraRepository.getInstance(applicationContext).apply {
            listeners.remove(this@SensorSetupActivity)
        }
    }

    override fun onSensorClearFailed(cameraId: String) {
        hideLoading()
        showMessage(R.string.error_sensor_unbind)
    }

    override fun onSensorListReceived(cameraId: String, sensorList: ArrayList<SensorInfo>) {
        this.sensorList = sensorList
        onSensorsLoaded()
    }

    private fun hideLoading() {
        ProgressHelper.dismiss()
    }

    private fun findSensorFragment(): SensorSetupFragment? {
        return supportFragmentManager.findFragmentByTag(SENSOR_SETUP_FRAGMENT) as? SensorSetupFragment
    }

    private fun onSensorsLoaded() {
        val sensorFragment = findSensorFragment()
        // The setup fragment is reset whether or not any sensors came back.
        sensorFragment?.reset()

        // A null or empty list only shows a toast and stays on the main page. runOnUiThread makes
        // the toast work whichever thread delivered the list.
        if (sensorList.isNullOrEmpty()) {
            runOnUiThread {
                ToastHolder.show(this@SensorSetupActivity, getString(R.string.no_sensors))
            }
        } else {
            showSensorListPage()
        }
    }

    private fun showProgress() {
        ProgressHelper.show(this@SensorSetupActivity, R.string.progress_sensor_connect)
    }

    private fun showSensorListPage() {
        showPage(PAGE_SENSOR_LIST)
    }

    private fun saveSensorToDatabase() {
        // Runs through AsyncHelper and writes the sensor name and mac to the camera row whose uid
        // matches. After an unbind, sensorInfo is null, so both columns are written as null.
        AsyncHelper.execute {
            val values = ContentValues()

            values.put("sensor", sensorInfo?.name)
            values.put("sensor_mac", sensorInfo?.mac)

            contentResolver.update(LollipopContent.BabyCamera.CONTENT_URI, values, "uid=?", arrayOf(cameraUid))
        }
    }

    private fun releaseSensor() {
        CameraRepository.getInstance(applicationContext).refreshSensorStatus(cameraUid)
    }

    private fun bindSensorToCamera() {
        val data = HashMap<String,Any>()
        // The !! throws a NullPointerException if no sensor was stored by bindSensor.
        data["sensor_mac"] = sensorInfo?.mac!!

        // On success the sensor is saved locally and the activity closes. On error the page stays
        // open with a warning.
        ApiClient.get(this).updateCamera(cameraUid, data, object : ParseResultCallback {
            override fun onSuccess(cameraId: String?, data: Any?) {
                hideLoading()
                saveSensorToDatabase()
                finish()
            }

            override fun onError(cameraId: String?, error: VolleyError?) {
                hideLoading()
                showMessage(R.string.error_sensor_bind)
            }
        })
    }

    private fun unbindSensorFromCamera() {
        val data = HashMap<String,Any>()
        // An empty mac asks the server to drop the sensor from this camera.
        data["sensor_mac"] = ""

        ApiClient.get(this).updateCamera(cameraUid, data, object : ParseResultCallback {
            override fun onSuccess(cameraId: String?, data: Any?) {
                hideLoading()
                // Cleared before saving so the local row loses its sensor name and mac.
                sensorInfo = null
                saveSensorToDatabase()
            }

            override fun onError(cameraId: String?, error: VolleyError?) {
                hideLoading()
                showMessage(R.string.error_sensor_unbind)
            }
        })
    }

    private fun showMessage(messageId: Int) {
        runOnUiThread {
            ToastHolder.showWithIcon(this@SensorSetupActivity, getString(messageId), R.drawable.common_icon_indicator_warning)
        }
    }

    /**
     * Replaces whatever is in the container. The back stack entry is named by the tag, so showPage
     * can pop it by that name.
     */
    private fun showFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, tag)

        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }

        transaction.commit()
    }

    private fun showPage(page: Int) {
        when (page) {
            PAGE_MAIN -> {
                // Pops the list page and every entry above it, so going back to the main page
                // leaves no list on the back stack.
                supportFragmentManager.popBackStack(SENSOR_LIST_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE)

                // Reuses an existing setup fragment found by tag, or else creates one that gets
                // the uid under the literal key "EXTRA_CAMERA_UID".
                var fragment = supportFragmentManager.findFragmentByTag(SENSOR_SETUP_FRAGMENT)
                if (fragment == null) {
                    fragment = SensorSetupFragment().apply {
                        val args = Bundle()
                        args.putString("EXTRA_CAMERA_UID", cameraUid)
                        arguments = args
                    }
                }
                showFragment(fragment, SENSOR_SETUP_FRAGMENT, false)

            }
            PAGE_SENSOR_LIST -> {
                // A list fragment that already exists keeps the arguments it was created with, so
                // a newer sensorList is not passed to it.
                var fragment = supportFragmentManager.findFragmentByTag(SENSOR_LIST_FRAGMENT)
                if (fragment == null) {
                    fragment = SensorSetupSensorListFragment().apply {
                        val args = Bundle()
                        args.putString("EXTRA_CAMERA_UID", cameraUid)
                        args.putParcelableArrayList("EXTRA_SENSOR_LIST", sensorList)
                        arguments = args
                    }
                }
                // Added to the back stack so Back returns to the setup page.
                showFragment(fragment, SENSOR_LIST_FRAGMENT, true)
            }
        }
    }

    /**
     * Passes the latest cached camera data to the setup page when the status of this page's camera changes.
     */
    override fun onSensorStatusChanged(cameraId: String, resource: Resource<CameraStatus>) {
        // Status changes for other cameras are ignored. The fragment is updated only when the
        // repository has cached data for this camera.
        if (cameraId == cameraUid) {
            CameraRepository.getInstance(applicationContext).resources[cameraUid]?.data?.let {
                findSensorFragment()?.showCamera(it)
            }
        }
    }

    /**
     * Shows progress and binds the selected sensor to this camera.
     */
    override fun bindSensor(cameraUid: String, sensor: SensorInfo) {
        Log.d(TAG, "bindSensor")
        showProgress()
        // The sensor is stored before the request so that a later confirmSensor can read its mac.
        sensorInfo = sensor
        MessagingManager.prefetcher(applicationContext).bindSensor(cameraUid, sensor)
    }

    /**
     * Shows progress and unbinds the sensor from this camera.
     */
    override fun unbindSensor(cameraUid: String) {
        Log.d(TAG, "unbindSensor cameraUid: " + cameraUid)
        showProgress()
        // sensorInfo is kept here; it is cleared only after the server accepts the unbind in
        // unbindSensorFromCamera.
        MessagingManager.prefetcher(applicationContext).unbindSensor(cameraUid)
    }
}
