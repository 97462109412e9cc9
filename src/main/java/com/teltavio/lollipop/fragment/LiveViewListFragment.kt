/*
 * Shows the user's cameras as a live list and keeps their online status and a few settings
 * current. A cursor loader fills cameraItems and the shared CameraRegistry, and each loaded camera
 * is added to a CameraStatusMonitor. The monitor's MQTT and message replies update DataSample and
 * the adapter, and they also flush queued setting changes. Starting the fragment begins a chain of
 * API calls: cameras, then shared users, then a database read of camera uids, then babies for
 * those uids. A 30 second handler message repeats this chain while some recently updated row still
 * has an empty status. Setting changes chosen in FeatureShortcutFragment are queued in
 * pendingSettingUpdates, uploaded after the next reply, and saved locally when the upload
 * succeeds.
 */
package com.teltavio.lollipop.fragment

import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.volley.VolleyError
import com.teltavio.lollipop.ActionBarBaseFragment
import app.camera.dialog.ActionBarController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.CameraListAdapter
import com.teltavio.lollipop.adapter.item.CameraItemInfo
import com.teltavio.lollipop.adapter.item.CameraViewState
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiClient
import com.teltavio.lollipop.apis.ApiConstants.ApiKeys
import com.teltavio.lollipop.api.ApiResponseParser
import com.teltavio.lollipop.communication.CameraReply
import com.teltavio.lollipop.communication.DataSample
import com.teltavio.lollipop.communication.MqttListener
import com.teltavio.lollipop.communication.setting.CamSettingSync
import messaging.CameraStatus
import com.teltavio.lollipop.communication.status.CameraStatusMonitor
import com.teltavio.lollipop.connectivity.ConnectivityController
import com.teltavio.lollipop.dialog.LoadingDialog
import com.teltavio.lollipop.login.CameraSetupActivity
import com.teltavio.lollipop.provider.BabyCameraTask
import com.teltavio.lollipop.provider.BabyListTask
import com.teltavio.lollipop.provider.CameraListCursorLoader
import com.teltavio.lollipop.provider.CameraListTask
import com.teltavio.lollipop.provider.LiveViewListFragmentTask
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.settings.FirmwareInfo
import com.teltavio.lollipop.sync.CameraSetupTask
import com.teltavio.lollipop.util.CameraRegistry
import com.teltavio.lollipop.utils.DeviceHelper
import com.teltavio.lollipop.util.TaskUtils
import toast.ToastHolder
import com.teltavio.lollipop.util.WebPageIntents
import com.parse.ParseUser
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class LiveViewListFragment : ActionBarBaseFragment(), LoaderManager.LoaderCallbacks<Cursor>, CameraListAdapter.OnCameraClickListener,
        ConnectivityController.ConnectivityListener,
        ParseResultCallback, FeatureShortcutFragment.OnMenuActionListener {

    companion object {

        private val TAG = "LiveViewListFragment"

        /**
         * Id for the single camera-list loader, used by initLoader in onActivityCreated and
         * destroyLoader in onDestroyView.
         */
        private val LOADER_ID = 1000
        private val MSG_REFRESH = 2
        /**
         * 30000 ms is 30 seconds between a scheduled refresh and its re-fetch of the camera list.
         */
        private var REFRESH_DELAY_MS = 30000L
        /**
         * 300000 ms is 5 minutes. Only rows whose status was updated within this window can keep
         * the periodic refresh going.
         */
        private var STATUS_TIMEOUT_MS = 300000L

        private val REQUEST_ADD_CAMERA = 1001
    }


    private var actionBar: ActionBarController? = null
    private lateinit var cameraListView: RecyclerView
    private lateinit var cameraListAdapter: CameraListAdapter
    private lateinit var emptyListView: View
    private var emptyAddButton: Button? = null
    private lateinit var cameraStatusMonitor: CameraStatusMonitor

    /**
     * Makes CameraSetupTask run only on the first successful getCameras response for each fragment
     * instance.
     */
    private var initialRequestSent = false
    /**
     * Set just before this fragment writes a changed camera name to the database, so the next load
     * is skipped instead of rebuilding the list.
     */
    private var skipReload = false

    private var connectivityController: ConnectivityController? = null
    private var firmwareInfo: FirmwareInfo? = null
    private var currentCamSetting: LollipopContent.CamSetting? = null

    private lateinit var cameraListLoader: CameraListCursorLoader
    private val cameraItems = ArrayList<CameraItemInfo>()

    /**
     * One cache-state object is passed to every background task this fragment starts.
     */
    private val taskCallback = TaskUtils.CacheState()
    /**
     * Starts true and is set true again in onActivityCreated. Once updateRefreshSchedule sets it
     * false, later loads no longer reschedule refreshes.
     */
    private var shouldRefresh = true

    /**
     * Maps a camera uid to the API parameters waiting to upload. Every read and write is done
     * while holding this map's own lock, because the map is touched from reply callbacks as well
     * as from the UI.
     */
    private val pendingSettingUpdates = HashMap<String, HashMap<String, Any>>()

    /**
     * Created while the fragment is constructed, so it uses that thread's looper. Posts to it run
     * there rather than on the thread that delivered a reply.
     */
    private val handler = RefreshHandler()

    /**
     * Receives status and setting replies for every camera added to cameraStatusMonitor. It is
     * attached in onCreate and detached in onDestroy.
     */
    private val mqttListener = object : MqttListener {

        override fun onMQTTReplyFail(method: String, apiKey: String, cameraUid: String) {
            Log.d(TAG, "onMQTTReplyFail cameraUid:" + cameraUid + ", method: " + method)

            when (method) {
                "cameraStatus" -> {
                    // A failed status request only changes a camera already known to DataSample. A
                    // missing entry is then rebuilt from the uid before it is marked offline.
                    if (DataSample.isInitialized() && DataSample.getInstance().hasStatus(cameraUid)) {
                        var status = DataSample.getInstance().getStatus(cameraUid)

                        if (status == null) {
                            status = CameraStatus(cameraUid)
                        }

                        status!!.markOffline()

                        updateCameraStatus(cameraUid, status!!)
                    }

                }
                "camSetting" -> {
                    // When a setting request fails, all queued changes are dropped, not only the
                    // ones for this camera. The user gets the retry toast instead.
                    synchronized(pendingSettingUpdates) { pendingSettingUpdates.clear() }
                    showRetryDialog()
                }
            }

        }

        override fun onMQTTReply(apiKey: String, cameraReply: CameraReply) {
            Log.d(TAG, "onMQTTReply: apiKey: " + apiKey + ", " + cameraReply)

            when (apiKey) {

                "privacy_mode", "standby_mode" -> {
                    // A reply to a mode change is the trigger that uploads the queued settings.
                    // The progress dialog shown by applyCameraSetting is then dismissed.
                    sendPendingSettingUpdates()
                    hideLoadingDialogOnUi()
                }

                "cameraStatus" -> {
                    if (DataSample.isInitialized()) {
                        val uid = cameraReply.cameraStatus.uid
                        val status = cameraReply.cameraStatus
                        DataSample.getInstance().putStatus(uid, status)
                        updateCameraStatus(uid, status)
                        // The status reply can carry a camera name, which is copied into the local
                        // database if it differs from the stored one.
                        saveCameraNameIfChanged(uid, status)
                    }
                }

                else -> {
                    sendPendingSettingUpdates()
                }
            }
        }

        override fun onMessageReply(i: Int, result: JSONObject) {
            Log.d(TAG, "onMessageReply: " + result.toString())

            // Code 10 is handled as a setting reply and code 3 as a status reply, whose JSON must
            // contain params.cameraObjectId. Other codes are ignored.
            when (i) {
                10 -> {
                    sendPendingSettingUpdates()
                }
                3 -> try {
                    val cameraUid = result.getJSONObject("params").getString("cameraObjectId")

                    if (DataSample.isInitialized()) {
                        var status = DataSample.getInstance().getStatus(cameraUid)

                        if (status == null) {
                            status = CameraStatus(cameraUid)
                        }

                        status!!.update(result)
                        updateCameraStatus(cameraUid, status!!)
                        saveCameraNameIfChanged(cameraUid, status)
                    }

                } catch (e: org.json.JSONException) {
                    e.printStackTrace()
                }

            }
        }

        override fun onMessageReplyFail(apiCode: Int, errorCode: Int, result: JSONObject) {
            Log.d(TAG, "onMessageReplyFail: apiCode=" + apiCode + ", result=" + result)

            // These codes mirror onMessageReply: 10 drops the queued settings and shows the retry
            // toast, and 3 updates a camera's status.
            when (apiCode) {
                10 -> {
                    synchronized(pendingSettingUpdates) { pendingSettingUpdates.clear() }
                    showRetryDialog()
                }

                3 -> try {
                    val cameraUid = result.getJSONObject("params").getString("cameraObjectId")

                    if (DataSample.isInitialized()) {
                        var status = DataSample.getInstance().getStatus(cameraUid)

                        if (status == null) {
                            status = CameraStatus(cameraUid)
                        }

                        // Error code -10005 marks the camera offline. Any other error code marks
                        // it as an error. In both cases the failed result is then merged into the
                        // status.
                        if (errorCode == -10005) {
                            status!!.markOffline()
                        } else {
                            status!!.markError()
                        }

                        status!!.update(result)
                        updateCameraStatus(cameraUid, status!!)
                    }
                } catch (e: org.json.JSONException) {
                    e.printStackTrace()
                }

            }
        }

        // Unlike the other failure paths, this one redraws the row only when markOffline reports a
        // change, so repeated failures for a camera already offline cost nothing.
        override fun onFindCameraFail(cameraUid: String) {
            Log.d(TAG, "onFindCameraFail: " + cameraUid)

            if (DataSample.isInitialized()) {
                var status = DataSample.getInstance().getStatus(cameraUid)

                if (status == null) {
                    status = CameraStatus(cameraUid)
                }

                status!!.markOffline()

                if (status!!.changed) {
                    updateCameraStatus(cameraUid, status!!)
                }
            }

        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        onCameraListLoaded(loader, data)
    }


    /**
     * The request and result codes are ignored. Any returning activity, whether add camera or a
     * feature screen, triggers a status refresh.
     */
    override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i, i2, intent)
        cameraStatusMonitor.refreshStatus(0, true)
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The monitor and its listener live as long as the fragment instance, not its view. They
        // are released in onDestroy.
        cameraStatusMonitor = CameraStatusMonitor()
        cameraStatusMonitor.setListener(mqttListener)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_live_view_list, group, false)

        val actionBar = actionBarController

        if (actionBar != null) {
            actionBar.setLeftActionVisible(false)
            actionBar.setTitleText(R.string.live_view_action_bar_title)

            val notificationTextView = actionBar.rightActionView
            notificationTextView.visibility = View.VISIBLE

            actionBar.setRightActionDrawable(R.drawable.btn_action_bar_action_notification_bg)
            // The right action button, shown with a notification drawable, only calls
            // dismissDrawer.
            actionBar.setRightActionClickListener(View.OnClickListener { dismissDrawer() })
        }

        this.actionBar = actionBar

        val activity = mainActivity
        val context = activity


        // The adapter is given the same cameraItems list that onCameraListLoaded clears and
        // refills, so that method only has to call refreshItems afterwards.
        cameraListAdapter = CameraListAdapter(context, cameraItems, this)

        cameraListView = view.findViewById(R.id.main_listview) as RecyclerView
        cameraListView.layoutManager = LinearLayoutManager(getActivity())
        cameraListView.setHasFixedSize(true)
        cameraListView.adapter = cameraListAdapter
        // With the item animator turned off, frequent per-camera status updates redraw rows in
        // place without animating them.
        cameraListView.itemAnimator = null

        emptyListView = view.findViewById(R.id.empty_listview)

        // Both empty-state views are looked up as nullable, so a layout without them just skips
        // the wiring.
        val buyTextView = emptyListView.findViewById(R.id.empty_lollipop_link) as TextView?

        if (buyTextView != null) {
            val lollipopLink = buyTextView.resources.getString(R.string.lollipop_camera_link)
            buyTextView.text = Html.fromHtml("<a href=\"" + lollipopLink + "\">"
                    + buyTextView.resources.getString(R.string.main_activity_empty_camera_list_buy_text) + "</a>")
            buyTextView.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(lollipopLink))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }

        val addButton = view.findViewById(R.id.main_empty_add_camera) as Button?

        if (addButton != null) {
            addButton.setOnClickListener {
                val intent = Intent(getActivity(), CameraSetupActivity::class.java)
                // Setup type 4 is passed unchanged to CameraSetupActivity.
                intent.putExtra("CameraSetupActivity.setup_type", 4)
                startActivity(intent)
            }
        }

        emptyAddButton = addButton

        // The firmware info loaded here is handed to every FeatureShortcutFragment that is opened
        // later. Until the response arrives, those fragments get null.
        ApiClient.getInstance(mContext).getCamFirmware("Lollipop-basic", this)

        return view
    }


    /**
     * Stores the status first and then redraws the row on the handler's thread. A null status
     * reaching the post would throw there.
     */
    private fun updateCameraStatus(cameraUid: String, status: CameraStatus?) {

        if (DataSample.isInitialized()) {
            DataSample.getInstance().putStatus(cameraUid, status)
        }

        handler.post { cameraListAdapter.updateCameraStatus(cameraUid, status!!) }
    }


    /**
     * Renames the stored camera only when the reported name is non-empty and either the stored
     * name is empty or the two differ. A camera not in the database is left alone. For a known
     * camera, a null status throws at once.
     */
    private fun saveCameraNameIfChanged(cameraUid: String, status: CameraStatus?) {
        val camera = LollipopContent.BabyCamera.restoreWithUid(mContext, cameraUid)

        if (camera != null) {
            if (status == null) {
                throw NullPointerException()
            }

            if (!TextUtils.isEmpty(status.cameraName)) {
                if (TextUtils.isEmpty(camera.cameraName) || status.cameraName != camera.cameraName) {
                    // Set before the database update so that the load which follows returns early.
                    skipReload = true
                    camera.cameraName = status.cameraName
                    camera.update(mContext, camera.toContentValues())
                    return
                }
            }
        }

    }


    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        Log.d(TAG, "onActivityCreated")
        shouldRefresh = true
        // This loader is what calls onCameraListLoaded, which fills the list and starts status
        // monitoring.
        loaderManager.initLoader(LOADER_ID, null, this)
    }

    override fun onStart() {
        Log.d(TAG, "onStart")
        super.onStart()
        // Each start re-fetches the camera list, which in turn starts the shared-users and babies
        // requests.
        registerStatusListener()
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
        val actionBar = actionBar

        if (actionBar != null) {
            actionBar.setVisible(true)
        }

        startConnectivityMonitor()
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
        super.onPause()
        stopConnectivityMonitor()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")

        // Stopping cancels any pending periodic refresh. Restarting fetches again through onStart,
        // but a new refresh is scheduled only if shouldRefresh is still true.
        handler.removeMessages(MSG_REFRESH)
        cameraStatusMonitor.stopMonitoring()
        LoadingDialog.dismissAll()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is released and detached here because the view is gone, while cameraItems
        // and the status monitor remain until the fragment is destroyed.
        cameraListAdapter.release()
        cameraListView.adapter = null


        loaderManager.destroyLoader(LOADER_ID)
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraStatusMonitor.setListener(null)
    }

    private fun registerStatusListener() {
        // Without a logged-in ParseUser, no fetch chain starts and nothing else is requested.
        if (ParseUser.getCurrentUser() != null) {
            ApiClient.getInstance(mContext).getCameras(this)
        }
    }


    /**
     * Sets shouldRefresh to true if any row has an empty status string (column 7) with an update
     * time (column 8) less than five minutes old. For example, a row updated 100000 ms ago gives
     * 100000 < 300000, so a refresh is scheduled in 30 s. A row updated 400000 ms ago does not
     * count. An empty or null cursor cancels any pending refresh.
     */
    private fun updateRefreshSchedule(cursor: Cursor?) {
        val now = System.currentTimeMillis()
        shouldRefresh = false

        if (cursor != null && cursor!!.moveToFirst()) {

            do {
                val status = cursor!!.getString(7)
                val statusUpdateTime = cursor!!.getLong(8)

                if (TextUtils.isEmpty(status)) {
                    if (now - statusUpdateTime < STATUS_TIMEOUT_MS) {
                        shouldRefresh = true
                        break
                    }
                }
            } while (cursor!!.moveToNext())

            if (shouldRefresh) {
                // A refresh that is already pending is not queued a second time, so several loads
                // within 30 s still lead to one re-fetch.
                if (!handler.hasMessages(MSG_REFRESH)) {
                    handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_DELAY_MS)
                }
            } else {
                handler.removeMessages(MSG_REFRESH)
            }
        } else {
            handler.removeMessages(MSG_REFRESH)
        }
    }

    /**
     * Despite the name, this requests the shared users. That is the second step of the fetch chain
     * after a successful getCameras.
     */
    private fun unregisterStatusListener() {
        ApiClient.getInstance(mContext).getSharedUsers(this)
    }

    /**
     * Reads the stored cameras in the background and requests babies for all their uids together.
     * If there are no cameras, no request is made.
     */
    private fun loadCameraUidsFromDb() {
        object : BabyCameraTask(mContext, 0, taskCallback) {
            protected override fun onTaskCompleted(babyCameras: List<LollipopContent.BabyCamera>?) {
                super.onTaskCompleted(babyCameras)

                if (babyCameras != null && !babyCameras!!.isEmpty()) {
                    val cameraUids = ArrayList<String>()

                    for (cam in babyCameras!!) {
                        cameraUids.add(cam.uid)
                    }

                    ApiClient.getInstance(mContext).getBabies(cameraUids, this@LiveViewListFragment)
                }
            }
        }.start()
    }

    /**
     * Registers at most one controller. Nothing is registered when there is no activity or the
     * activity is finishing.
     */
    private fun startConnectivityMonitor() {
        if (connectivityController != null) {
            return
        }

        val activity = activity

        if (activity != null) {
            if (activity.isFinishing) {
                return
            }
        } else {
            return
        }

        val controller = ConnectivityController(activity, this)
        controller.register()

        connectivityController = controller
    }

    /**
     * Called from onPause, so connectivity callbacks only arrive while the fragment is resumed.
     */
    private fun stopConnectivityMonitor() {
        if (connectivityController != null) {
            connectivityController!!.unregister()
            connectivityController!!.release()
        }

        connectivityController = null
    }

    /**
     * Any open shortcut is dismissed first, and pending transactions are run before the new dialog
     * is shown.
     */
    private fun showFeatureShortcut(cameraViewState: CameraViewState) {
        val fragmentManager = fragmentManager

        if (fragmentManager != null) {
            dismissFeatureShortcut()

            val fragment = FeatureShortcutFragment()
            fragment.setCameraViewState(cameraViewState)
            fragment.setFirmwareInfo(firmwareInfo)
            fragment.setListener(this)

            fragmentManager!!.executePendingTransactions()
            fragment.show(fragmentManager, FeatureShortcutFragment.TAG)
        }

    }

    private fun dismissFeatureShortcut() {
        // Any exception while dismissing, for example after the state has been saved, is only
        // printed.
        try {
            val fragmentManager = fragmentManager

            if (fragmentManager != null) {
                val shortcutFragment = fragmentManager!!.findFragmentByTag(FeatureShortcutFragment::class.java.simpleName)

                if (shortcutFragment != null && shortcutFragment is FeatureShortcutFragment) {
                    shortcutFragment.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun hideLoadingDialogOnUi() {
        val activity = activity

        if (activity != null) {
            // The activity is checked again inside the runnable, because it may have finished by
            // the time the UI thread runs it.
            activity.runOnUiThread { if (getActivity() != null && !getActivity().isFinishing) LoadingDialog.dismissProgress() }
        }
    }

    /**
     * Uploads each queued camera's parameters and then empties the queue. The key list is copied
     * first, and the whole pass runs under the lock, so a change queued at the same moment waits
     * until the pass ends.
     */
    private fun sendPendingSettingUpdates() {
        synchronized(pendingSettingUpdates) {
            val iterator = pendingSettingUpdates.keys.toList().iterator()

            while (iterator.hasNext()) {
                val cameraUid = iterator.next()
                val updateParams = pendingSettingUpdates[cameraUid]

                if (updateParams != null) {
                    ApiClient.getInstance(context).updateCameraSettings(cameraUid, updateParams, this)
                    updateParams.clear()
                }
            }

            pendingSettingUpdates.clear()
        }
    }


    /**
     * Only standby_mode and privacy_mode are handled, and their value must be an Int. The chosen
     * mode is written to the locally restored setting and synced. A value of 1 becomes true in the
     * upload parameters, and any other value becomes false. The upload itself waits in the queue
     * until the next reply arrives.
     */
    private fun applyCameraSetting(cameraUid: String, api: String, value: Any?) {

        val updateParams = HashMap<String, Any>()
        // Kept in a field so that a successful updateCameraSettings response can save this setting
        // to the database.
        currentCamSetting = LollipopContent.CamSetting.restoreWithUid(activity, cameraUid)
        val camSetting = currentCamSetting

        if (camSetting != null) {
            when (api) {
                "standby_mode" -> {
                    camSetting.standbyMode = value as Int
                    CamSettingSync.syncStandbyMode(camSetting)
                    updateParams[api] = if (camSetting.standbyMode == 1) true else false
                }

                "privacy_mode" -> {
                    camSetting.privacyMode = value as Int
                    CamSettingSync.syncPrivacyMode(camSetting)
                    updateParams[api] = if (camSetting.privacyMode == 1) true else false
                }

                else -> return
            }

            val camId = camSetting.mUID
            synchronized(pendingSettingUpdates) {
                // A second change for the same camera replaces its earlier parameters instead of
                // adding to them.
                pendingSettingUpdates[camId] = updateParams
            }
            LoadingDialog.showProgress(mContext, R.string.common_uploading_data_progress_text)
        }
    }

    /**
     * Despite the name, this hides the progress dialog and shows a retry toast on the UI thread.
     */
    private fun showRetryDialog() {
        if (activity != null && !activity.isFinishing) {
            val activity = activity
            if (activity != null) {
                activity.runOnUiThread {
                    hideLoadingDialogOnUi()
                    ToastHolder.show(getActivity(), R.string.common_fail_retry)
                }
            }
        }
    }

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        Log.d(TAG, "onCreateLoader id:" + i)
        // The loader is kept in a field so a successful settings upload can call forceLoad on it.
        cameraListLoader = CameraListCursorLoader(mContext, 2)
        return cameraListLoader
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    fun onCameraListLoaded(loader: Loader<Cursor>, data: Cursor) {
        Log.d(TAG, "onLoadFinished")

        // Before skipReload is checked, the refresh schedule is updated whenever shouldRefresh is
        // still true, even if this load is then skipped.
        if (shouldRefresh) {
            updateRefreshSchedule(data)
        }

        if (skipReload) {
            skipReload = false
            return
        }

        // The empty-state view shows only when the cursor has no rows.
        emptyListView.visibility = if (data.count == 0) View.VISIBLE else View.GONE

        val registry = CameraRegistry.getInstance()
        // The registry and the item list are rebuilt from scratch, so cameras that are no longer
        // in the cursor drop out of both.
        registry.clear()
        cameraItems.clear()
        // The cursor is rewound because updateRefreshSchedule may have left it on a later row.
        data.moveToPosition(-1)

        while (data.moveToNext()) {
            val item = CameraItemInfo(data)
            cameraItems.add(item)
            cameraStatusMonitor.addCamera(item.uid)

            val registry = CameraRegistry.getInstance()
            registry.putOwnerId(item.uid, item.ownerId)
            // Every row must give a non-null camera name, or this line throws.
            registry.putCameraName(item.uid, item.cameraName!!)
        }

        cameraStatusMonitor.refreshStatus(1, true)
        cameraListAdapter.refreshItems()
    }

    override fun onCameraClick(view: View) {
        val tag = view.tag
        val item = tag as CameraItemInfo
        val intent: Intent

        // A camera that the registry reports as live-view available opens live view, and any other
        // camera opens its detail page. The clicked view's tag must hold a CameraItemInfo.
        intent = if (CameraRegistry.getInstance().isLiveViewAvailable(item.uid)) {
            WebPageIntents.getLiveViewIntent(mContext, item.uid)
        } else {
            WebPageIntents.getCameraDetailIntent(mContext, item.uid)
        }

        mContext.startActivity(intent)
    }

    override fun onStatusInfoClick(statusInfo: CameraViewState) {
        showFeatureShortcut(statusInfo)
    }



    override fun onAddCameraClick() {
        Log.d(TAG, "onAddCameraClick")
        val context = context

        if (context != null) {
            startActivityForResult(WebPageIntents.getAddCameraIntent(context), REQUEST_ADD_CAMERA)
        }
    }

    /**
     * Turning standby or privacy mode on (value 1) first asks for confirmation, and OK then
     * applies it. Turning a mode off and other api names go straight to applyCameraSetting. For
     * standby_mode and privacy_mode, a non-Int value throws here.
     */
    override fun updateCameraSetting(cameraUid: String?, api: String, value: Any) {

        if (cameraUid == null) {
            return
        }
        Log.d(TAG, "updateCameraSetting")

        dismissFeatureShortcut()

        when (api) {
            "standby_mode" -> {
                if (value as Int == 1) {
                    LoadingDialog.showAlertDialog(activity, R.string.camera_setting_standby_mode, R.string.camera_setting_standby_mode_alert,
                            getString(R.string.dialog_ok),
                            DialogInterface.OnClickListener { dialog, which -> applyCameraSetting(cameraUid, api, value) },
                            getString(R.string.dialog_cancel), null, null)
                    return
                }
            }

            "privacy_mode" -> {
                if (value as Int == 1) {
                    LoadingDialog.showAlertDialog(activity, R.string.camera_setting_privacy_mode, R.string.camera_setting_privacy_mode_alert,
                            getString(R.string.dialog_ok),
                            DialogInterface.OnClickListener { dialog, which -> applyCameraSetting(cameraUid, api, value) },
                            getString(R.string.dialog_cancel), null, null)
                    return
                }
            }
        }

        applyCameraSetting(cameraUid, api, value)
    }

    override fun startFeatureActivity(intent: Intent?) {
        dismissFeatureShortcut()
        // Feature screens reuse the add-camera request code. onActivityResult does not tell the
        // two apart.
        startActivityForResult(intent, REQUEST_ADD_CAMERA)
    }

    override fun deleteSharedCamera(sharedUid: String?) {
        Log.d(TAG, "deleteSharedCamera sharedUid: " + sharedUid)

        // OK shows an empty progress message and then deletes the shared user. This `this` is the
        // fragment, which therefore receives the deleteSharedUser result.
        LoadingDialog.showMessageDialog(activity, R.string.live_view_manager_drop_out_dialog_body,
                getString(R.string.dialog_ok),
                DialogInterface.OnClickListener { dialog, which ->
                    LoadingDialog.showProgressMessage(mContext, "")
                    ApiClient.getInstance(mContext).deleteSharedUser("deleteSharedUser", sharedUid, this)
                },
                getString(R.string.dialog_cancel), null, null)

        dismissFeatureShortcut()
    }

    override fun onApiCompleted(apiType: String, result: Any) {
        Log.d(TAG, "onApiCompleted apiType " + apiType + ", result: " + result)

        // Each branch parses an error object first. On error it logs and stops, and on success it
        // starts the next background task in the chain.
        when (apiType) {
            "getBbaies" -> {
                val babies = result as JSONObject
                val error = ApiResponseParser.parseError(babies)

                if (error != null) {
                    Log.e(TAG, "getBabies error! error = " + error!!.errorMessage)
                } else {
                    val babyListTask = BabyListTask(mContext, babies, taskCallback)
                    babyListTask.start()
                }

            }

            "getCameras" -> {
                val cameras = result as JSONObject
                val error = ApiResponseParser.parseError(cameras)

                if (error != null) {
                    Log.e(TAG, "getCameras error! error = " + error!!.errorMessage)
                } else {
                    CameraListTask(mContext, cameras, taskCallback).start()

                    // CameraSetupTask runs at most once per fragment. Later fetches only refresh
                    // the stored camera list.
                    if (!initialRequestSent) {
                        CameraSetupTask(activity, cameras, taskCallback).start()
                        initialRequestSent = true
                    }

                    unregisterStatusListener()
                }

            }

            "getSharedUsers" -> {
                val sharedUsers = result as JSONObject
                val error = ApiResponseParser.parseError(sharedUsers)

                if (error != null) {
                    Log.e(TAG, "API_TYPE_GET_SHARED_USERS error! error = " + error!!.errorMessage)
                } else {
                    // Once the shared users are stored, the stored camera uids are read back to
                    // request babies.
                    object : LiveViewListFragmentTask(mContext, sharedUsers, taskCallback) {
                        protected override fun onTaskCompleted(aVoid: Void?) {
                            super.onTaskCompleted(aVoid)
                            loadCameraUidsFromDb()
                        }
                    }.start()
                }
            }

            "getCamFirmware" -> {
                val firmwareObj = result as JSONObject
                val error = ApiResponseParser.parseError(firmwareObj)

                if (error != null) {
                    return
                }

                try {
                    val list = firmwareObj.getJSONArray(ApiKeys.Response.RESULTS)

                    // Only the first result entry is parsed and prepared. An empty array leaves
                    // firmwareInfo unchanged.
                    if (list != null && list!!.length() > 0) {
                        val info = FirmwareInfo()
                        info.parse(list!!.getJSONObject(0))
                        info.prepare()
                        firmwareInfo = info
                    }
                } catch (e: org.json.JSONException) {
                    e.printStackTrace()
                }

            }

            "updateCameraSettings" -> {
                val error = ApiResponseParser.parseError(result as JSONObject)

                if (error != null) {
                    Log.e(TAG, "getCameras error! error = " + error!!.errorMessage)
                } else {
                    // The saved setting is the one from the most recent applyCameraSetting call.
                    // The reload then redraws the list from the database.
                    val camSetting = currentCamSetting

                    if (camSetting != null) {
                        camSetting.update(context, camSetting.toContentValues())
                    }

                    cameraListLoader.forceLoad()
                }

                // The progress dialog is dismissed whether or not the upload succeeded.
                hideLoadingDialogOnUi()
            }

            "deleteSharedUser" -> {
                LoadingDialog.dismissProgress()
                // After a shared camera is removed, the camera list is fetched again so the list
                // updates.
                registerStatusListener()
            }

            else -> {
            }
        }

    }

    /**
     * Only settings uploads report failure to the user, with a connection-failure toast. Other
     * failed calls are ignored.
     */
    override fun onApiFailed(apiType: String, error: VolleyError) {
        when (apiType) {
            "updateCameraSettings" -> {
                val activity = activity
                if (activity != null) {
                    activity.runOnUiThread {
                        if (getActivity() != null && !getActivity().isFinishing) {
                            hideLoadingDialogOnUi()
                            ToastHolder.show(getActivity(), R.string.dialog_connect_fail)
                        }
                    }
                }
            }

            else -> {
            }
        }
    }



    override fun onConnectivityChanged(connected: Boolean) {
        val activity = activity

        if (activity == null || activity.isFinishing) {
            return
        }

        // Only network types 0 and 1 clear the shown statuses and ask the monitor for a fresh
        // status. Other types only redraw the list.
        val type = DeviceHelper.getNetworkType(activity)


        when (type) {
            0, 1 -> {
                if (cameraListAdapter.getItemCount() > 0) {
                    cameraListAdapter.resetCameraStatus()
                }

                cameraStatusMonitor.refreshStatus(0, true)
            }

            else -> {
            }
        }

        if (cameraListAdapter.getItemCount() > 0) {
            cameraListAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Only MSG_REFRESH is handled. It re-fetches the camera list, and the load that follows can
     * schedule the next refresh through updateRefreshSchedule.
     */
    private inner class RefreshHandler : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_REFRESH // self-requested refresh
                -> {
                    registerStatusListener()
                }
            }
        }
    }


}
