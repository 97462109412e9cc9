/*
 * Shows a camera's dashboard as a RecyclerView of widget items and keeps each item current from
 * several sources. updateWidgets rebuilds the adapter's item list from a JSON array of widget
 * names and reuses the existing item objects. Timers started in onStart poll the API client, the
 * camera status hub and the view model, and results come back through onSuccess, onFailure and the
 * camera, music, volume and motion listener callbacks. Those callbacks find their row by view type
 * with findWidgetPosition, change the item's fields, and post notifyItemChanged to the main
 * thread. onStart and onStop must pair: the first registers listeners and creates fresh timers,
 * and the second cancels the timers and unregisters.
 */
package app.cameraview

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.api.ParseResultCallback
import app.api.ParseClient
import app.api.ApiResponse
import camerasettings.DialogActionListener
import app.breathing.ui.WidgetBreathing
import settings.SettingsState
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import event.WidgetEvent
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import list.ItemState
import app.repository.CameraStatusHub
import app.repository.MotionEventParser
import app.repository.MusicStatusRepository
import moment.WidgetMoment
import music.WidgetMusic
import app.network.ApiException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import purchase.WidgetPurchase
import sensor.WidgetSensor
import app.ui.portal.PortalHolder
import messaging.CameraStatus
import messaging.PlayerState
import app.util.MiscUtils
import app.util.parseTimestamp
import app.media.AppUtils
import app.summary.ui.SummaryViewHolder
import app.summary.ui.VideoSummaryViewHolder
import app.cameraview.volume.MusicVolumeDialogFragment
import app.draridor.WidgetAdapter
import app.melvavex.LiveDataObserver2
import app.melvavex.ScreenStateObserver
import app.draridor.WidgetItems

/**
 * Implements every listener interface itself, so preference changes, camera status, music status,
 * volume changes, motion events and API results all write into the one adapter item list, and the
 * fragment's monitor is the lock they share.
 */
class WidgetFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener,
    CameraStatusHub.CameraStateListener, MusicStatusRepository.Listener,
    MusicVolumeDialogFragment.OnFragmentInteractionListener, MotionEventParser.MotionListener,
    ParseResultCallback {

    /**
     * Each polling loop gets its own Timer. onStart creates the timers and onStop cancels them,
     * because a cancelled Timer can't be scheduled again.
     */
    var statusTimer: Timer? = null
    var motionTimer: Timer? = null
    var sensorTimer: Timer? = null
    /**
     * Holds the one-second playback countdown that onMusicStatusChanged starts. A newer countdown
     * cancels the older one first.
     */
    var musicTimer: Timer? = null
    /**
     * Holds the fifteen-minute widget-data refresh that onStart creates, so onMusicStatusChanged
     * cancelling musicTimer never stops it.
     */
    var logTimer: Timer? = null
    /**
     * Built once per fragment instance on first access, so it outlives the view. onDestroyView
     * detaches it, and the next onCreateView attaches the same adapter with its items still in
     * place.
     */
    val adapter: WidgetAdapter by lazy {
        WidgetAdapter(
            widgetViewModel(),
            childFragmentManager,
            permissionRequestResult,
            intentRequestResult
        )
    }

    /**
     * Preference key whose string value is a JSON array of widget names. onSharedPreferenceChanged
     * reacts only to this key, and onCameraState reads it and appends to it.
     */
    var prefKey: String = ""
    /**
     * widgetOrder and hiddenWidgets are kept by updateWidgetToolOrder. A key found in either list
     * is never inserted again.
     */
    var widgetOrder = ArrayList<String>()
    var hiddenWidgets = ArrayList<String>()
    val viewModel: CameraViewModel by activityViewModel()

    /**
     * Both launchers are registered while the fragment is constructed, since
     * registerForActivityResult must be called before the fragment is created. Their results are
     * ignored, and they are only passed to the adapter.
     */
    private val permissionRequestResult: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
    private val intentRequestResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    /**
     * Created on the first Loading result and reused after that. It isn't cancelable, so only its
     * negative button or a later Success or Error result closes it.
     */
    private val loadingDialog = lazy {
        val dialogView = layoutInflater.inflate(R.layout.widget_fragment_2, null)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.widget_fragment_title_2)
            .setMessage(R.string.widget_fragment_message_2)
            .setView(dialogView)
            .setNegativeButton(R.string.snooze_dialog_fragment_negative, DialogActionListener(this, 4))
            .setCancelable(false)
            .create()
    }
    /**
     * Shown after an Error result. The positive button has no handler and only closes the dialog.
     */
    private val errorDialog = lazy {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.widget_fragment_title)
            .setMessage(R.string.widget_fragment_message)
            .setPositiveButton(R.string.camera_angle_error_dialog_positive, null)
            .create()
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
     * and never updates a RecyclerView that has been detached.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val viewModelInstance = widgetViewModel()
        viewModelInstance.currentCamera().observe(viewLifecycleOwner) { WidgetToolsUpdater(this).invoke(it) }
        widgetViewModel().cameraInfo.observe(viewLifecycleOwner) { }
        viewModelInstance.eventData.observe(viewLifecycleOwner, ScreenStateObserver(this, viewModelInstance, 5))
        viewModelInstance.sleepData.observe(viewLifecycleOwner, LiveDataObserver2(this, 4))
        // Both video-summary streams redraw only the first row of view type 7, and do nothing when
        // the list has no such row.
        viewModelInstance.videoSummarySchedules.observe(viewLifecycleOwner) {
            val videoSummaryIndex = findWidgetPosition(7)
            if (videoSummaryIndex > -1) {
                this.widgetAdapter().notifyItemChanged(videoSummaryIndex)
            }
        }
        viewModelInstance.videoSummaries.observe(viewLifecycleOwner) {
            val videoSummaryIndex = findWidgetPosition(7)
            if (videoSummaryIndex > -1) {
                this.widgetAdapter().notifyItemChanged(videoSummaryIndex)
            }
        }
        // Success and Error are final states: each closes the loading dialog and clears the result
        // on the view model. Error also opens the error dialog. A null value matches no branch and
        // is ignored.
        viewModelInstance.actionResult.observe(viewLifecycleOwner) { data: Resource<Boolean>? ->
            if (data is Resource.Loading) {
                loadingDialog.value.show()
            } else if (data is Resource.Success) {
                loadingDialog.value.dismiss()
                viewModelInstance.clearActionResult()
            } else if (data is Resource.Error) {
                loadingDialog.value.dismiss()
                errorDialog.value.show()
                viewModelInstance.clearActionResult()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        val root = inflater.inflate(R.layout.widget_fragment, viewGroup, false)
        val widgetList = root.findViewById<RecyclerView>(R.id.widget_list)
        widgetList.adapter = widgetAdapter()
        // With no item animator, the frequent notifyItemChanged calls (once a second during
        // playback) redraw rows in place without change animations.
        widgetList.itemAnimator = null
        root.findViewById<ImageView>(R.id.ai_companion_button).setOnClickListener(app.listeners.ViewClickDispatcher(this, 19))
        return root
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every row so the holders pick up the new configuration's resources. The items
        // themselves stay the same.
        widgetAdapter().notifyDataSetChanged()
    }

    /**
     * Stops the progress animators of summary rows nested inside video-summary rows, then detaches
     * the adapter. It returns early when there is no view or no list.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val view = view ?: return
        val rv = view.findViewById<RecyclerView?>(R.id.widget_list)
        if (rv == null) {
            return
        }
        val parentCount = rv.adapter?.itemCount ?: 0
        // findViewHolderForAdapterPosition returns null for rows that aren't laid out, so only
        // holders currently on screen are visited.
        for (parentIndex in 0..<parentCount) {
            val holder = rv.findViewHolderForAdapterPosition(parentIndex)
            val parentHolder = if (holder is VideoSummaryViewHolder) holder else null
            if (parentHolder == null) {
                continue
            }
            val child = parentHolder.recyclerView
            val childCount = child.adapter?.itemCount ?: 0
            for (childIndex in 0..<childCount) {
                val vh = child.findViewHolderForAdapterPosition(childIndex)
                val sleepHolder = if (vh is SummaryViewHolder) vh else null
                if (sleepHolder == null) {
                    continue
                }
                val animator = sleepHolder.progressAnimator
                if (animator == null) {
                    continue
                }
                // Listeners are removed first so that cancel doesn't fire their cancel and end
                // callbacks into a view that is being torn down.
                animator.removeAllListeners()
                animator.cancel()
            }
        }
        // Detaching the adapter lets the RecyclerView release its holders. The adapter and its
        // items survive for the next onCreateView.
        rv.setAdapter(null)
    }

    /**
     * Registers this fragment with the preference store, the camera status hub, the music status
     * repository and the motion parser, then starts four timers. Each timer fires at once and then
     * repeats.
     */
    override fun onStart() {
        super.onStart()
        AppUtils.registerPrefListener(requireContext(), this)
        CameraStatusHub.getInstance(requireContext()).listeners.add(this)
        val store = MusicStatusRepository.getInstance(requireContext())
        store.listeners.add(this)
        // Runs in viewModelScope, so onStop doesn't cancel the delayed music status request.
        widgetViewModel().viewModelScope.launch {
            store.requestMusicStatusWithDelay(widgetViewModel().cameraId)
        }
        MotionEventParser.listeners.add(this)
        // Every 60 s, asks the API client for today's event-type counts with this fragment as
        // callback. The getEventTypesCount branches of onSuccess and onFailure handle the reply.
        val statusTimer = Timer()
        statusTimer.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    // Timer threads can fire after the fragment is detached. context is then null
                    // and the tick is skipped.
                    val context = this@WidgetFragment.context
                    if (context == null) {
                        return
                    }
                    val helper = ParseClient.getInstance(context)
                    helper.getEventTypesCount(widgetViewModel().cameraId, MiscUtils.truncateNowToDayLocal(), this@WidgetFragment)
                }
            },
            0L,
            60000L
        )
        this.statusTimer = statusTimer
        val motionTimer = Timer()
        // Every 600 s, sends two requests: the motion and noise counts since the start of today,
        // and the moment query. Both end up in the type-2 row.
        motionTimer.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    val context = this@WidgetFragment.context
                    if (context == null) {
                        return
                    }
                    val helper = ParseClient.getInstance(context)
                    val cameraId = this@WidgetFragment.widgetViewModel().cameraId
                    val timeAfter = MiscUtils.truncateNowToDayLocal()
                    // A JSONException while building the body skips only the count request. The
                    // moment query below still runs.
                    try {
                        val body = JSONObject()
                        body.put("cameraId", cameraId)
                        body.put("timeAfter", timeAfter)
                        helper.post(
                            "getMotionAndNoiseCount",
                            com.teltavio.lollipop.config.AppConfig.baseUrl + "/getMotionAndNoiseCount",
                            body,
                            this@WidgetFragment
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val helper2 = ParseClient.getInstance(context)
                    val cameraId2 = this@WidgetFragment.widgetViewModel().cameraId
                    val params = HashMap<String, String>()
                    // When the camera id is null or empty, the moment query is sent without a
                    // camera_id filter.
                    if (!TextUtils.isEmpty(cameraId2)) {
                        params["camera_id"] = cameraId2
                    }
                    helper2.query("getMoment", params, null, "start", "1", this@WidgetFragment)
                }
            },
            0L,
            600000L
        )
        this.motionTimer = motionTimer
        val sensorTimer = Timer()
        // Every 30 s, asks the camera status hub, where this fragment registered as a listener
        // above, to refresh the current camera.
        sensorTimer.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    val context = this@WidgetFragment.context
                    if (context == null) {
                        return
                    }
                    val manager = CameraStatusHub.getInstance(context)
                    manager.refreshCamera(widgetViewModel().cameraId)
                }
            },
            0L,
            30000L
        )
        this.sensorTimer = sensorTimer
        val musicTimer = Timer()
        // Every 900 s, asks the view model to refresh the widget data. The timer is stored in
        // logTimer.
        musicTimer.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    widgetViewModel().refreshWidgetData()
                }
            },
            0L,
            900000L
        )
        this.logTimer = musicTimer
    }

    /**
     * Cancels all five timers; the safe calls skip any that were never created. Removing the
     * listeners stops new callbacks, but a timer task already running can still finish.
     */
    override fun onStop() {
        super.onStop()
        logTimer?.cancel()
        musicTimer?.cancel()
        sensorTimer?.cancel()
        motionTimer?.cancel()
        statusTimer?.cancel()
        MotionEventParser.listeners.remove(this)
        MusicStatusRepository.getInstance(requireContext()).listeners.remove(this)
        CameraStatusHub.getInstance(requireContext()).listeners.remove(this)
        AppUtils.unregisterPrefListener(requireContext(), this)
    }

    fun widgetViewModel(): CameraViewModel {
        return viewModel
    }

    fun widgetAdapter(): WidgetAdapter {
        return adapter
    }

    /**
     * Returns the first adapter index whose view type equals type, or -1 if none. Callers cast the
     * item by type: 0 ItemState, 1 WidgetEvent, 2 WidgetMoment, 3 WidgetSensor, 4
     * SettingsState, 5 WidgetMusic. This takes the same lock as updateWidgets, so timer and
     * callback threads never scan the list while it is rebuilt.
     */
    fun findWidgetPosition(type: Int): Int {
        synchronized(this) {
            var index = 0
            val list = widgetAdapter().items
            for (item in list) {
                // The item itself isn't inspected: the adapter's view type at each index decides
                // the match, so when several rows share a type, the first one wins.
                if (widgetAdapter().getItemViewType(index) == type) {
                    return index
                }
                index++
            }
            return -1
        }
    }

    /**
     * Maps tool 3, 4 or 1 to a widget key, and any other value throws. When the feature is enabled
     * and the camera is subscribed or in trial, the key is put at the front unless it is already
     * ordered or hidden. In every other case it is removed from both lists. Example: tool 4 with
     * widgetOrder ["noise","music"] gives ["video_summary","noise","music"].
     */
    fun updateWidgetToolOrder(cameraTool: LollipopContent.BabyCamera, tool: Int) {
        val key = when (tool) {
            3 -> "sleep_log"
            4 -> "video_summary"
            1 -> "breathing"
            else -> throw Exception("Invalid feature of widget tool order")
        }
        if (widgetViewModel().isFeatureEnabled(cameraTool, tool)) {
            if (cameraTool.isSubscribed() || cameraTool.isInTrial()) {
                if (widgetOrder.contains(key)) {
                    return
                } else if (hiddenWidgets.contains(key)) {
                    return
                } else {
                    widgetOrder.add(0, key)
                    return
                }
            }
            // The feature is enabled but there is neither a subscription nor a trial, so the key
            // is dropped from both lists, the same as when the feature is disabled.
            widgetOrder.remove(key)
            hiddenWidgets.remove(key)
            return
        }
        widgetOrder.remove(key)
        hiddenWidgets.remove(key)
    }

    /**
     * Rebuilds the adapter list under the fragment's monitor, so findWidgetPosition and the API
     * callbacks never see it half-built. The first entry is the camera status widget, then one
     * item per name in jsonArray order, then a final entry. Example: ["music","noise"] gives
     * [SettingsState, WidgetMusic, ItemState, 8].
     */
    fun updateWidgets(jsonArray: JSONArray) {
        synchronized(this) {
            var decibel: ItemState? = null
            var moment: WidgetMoment? = null
            var sensor: WidgetSensor? = null
            var event: WidgetEvent? = null
            var music: WidgetMusic? = null
            var velteNia: PortalHolder? = null
            var videoSummary: WidgetItems.VideoSummaryHolder? = null
            var purchase: WidgetPurchase? = null
            val adapter = widgetAdapter()
            var cameraStatus: SettingsState? = null
            val items = adapter.items
            // Collects the current instance of each item class so the rebuilt list keeps their
            // loaded state. If a class appears twice, the later instance wins.
            for (item in items) {
                when (item) {
                    is ItemState -> decibel = item
                    is WidgetEvent -> event = item
                    is WidgetMoment -> moment = item
                    is WidgetSensor -> sensor = item
                    is SettingsState -> cameraStatus = item
                    is WidgetMusic -> music = item
                    is PortalHolder -> velteNia = item
                    is WidgetItems.VideoSummaryHolder -> videoSummary = item
                    is WidgetPurchase -> purchase = item
                }
            }
            val adapter2 = widgetAdapter()
            // The list is cleared in place, and the same list object is refilled.
            adapter2.items.clear()
            val items2 = adapter2.items
            // The camera status widget always leads the list, existing instances are reused
            items2.add(if (cameraStatus is SettingsState) cameraStatus else SettingsState())
            val length = jsonArray.length()
            for (index in 0..<length) {
                // Each entry is matched against the known names by equality. An unknown name or a
                // non-string entry throws. A name listed twice adds the reused instance twice, or
                // two fresh instances if none existed.
                val jsonObject = jsonArray.get(index)
                when (jsonObject) {
                    "noise" -> {
                        items2.add(if (decibel is ItemState) decibel else ItemState())
                    }
                    "event" -> {
                        items2.add(if (event is WidgetEvent) event else WidgetEvent())
                    }
                    "moment" -> {
                        items2.add(if (moment is WidgetMoment) moment else WidgetMoment())
                    }
                    "sensor_history" -> {
                        items2.add(if (sensor is WidgetSensor) sensor else WidgetSensor())
                    }
                    "music" -> {
                        items2.add(if (music is WidgetMusic) music else WidgetMusic())
                    }
                    "sleep_log" -> {
                        items2.add(if (velteNia is PortalHolder) velteNia else PortalHolder())
                    }
                    "video_summary" -> {
                        val defaults = if (videoSummary is WidgetItems.VideoSummaryHolder) videoSummary else WidgetItems.VideoSummaryHolder
                        items2.add(defaults)
                    }
                    "purchase" -> {
                        items2.add(if (purchase is WidgetPurchase) purchase else WidgetPurchase())
                    }
                    "breathing" -> {
                        // A breathing item is always created fresh, with the reports the
                        // application's device sync repository holds at this moment.
                        // requireContext throws if the fragment is detached.
                        val application = requireContext().applicationContext as LollipopApplication
                        val breathing = WidgetBreathing()
                        breathing.reports = application.deviceSyncRepository.items
                        items2.add(breathing)
                    }
                    else -> {
                        throw RuntimeException(" illegal WidgetTool TYPE")
                    }
                }
            }
            // The value 8 is appended after the configured widgets on every rebuild.
            items2.add(8)
            // The whole list is redrawn because positions may have shifted.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Marks the event row (type 1) or moment row (type 2) as not loaded and redraws it.
     * getMotionAndNoiseCount and getMoment share the moment row. Other tags change no row.
     */
    override fun onFailure(tag: String?, error: ApiException) {
        when (tag) {
            "getEventTypesCount" -> synchronized(this) {
                val position = findWidgetPosition(1)
                if (position > -1) {
                    (widgetAdapter().items[position] as WidgetEvent).isLoaded = false
                    CoroutineScope(Dispatchers.Main).launch {
                        widgetAdapter().notifyItemChanged(position)
                    }
                }
            }
            "getMotionAndNoiseCount", "getMoment" -> synchronized(this) {
                val position = findWidgetPosition(2)
                if (position > -1) {
                    (widgetAdapter().items[position] as WidgetMoment).isLoaded = false
                    CoroutineScope(Dispatchers.Main).launch {
                        widgetAdapter().notifyItemChanged(position)
                    }
                }
            }
        }
        // Every failure is recorded to Crashlytics, whatever its tag, including unknown tags and
        // null.
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    /**
     * Results arrive on the API client's thread, so item fields are set here, under the lock that
     * updateWidgets takes, and only the redraw is posted to the main thread.
     */
    override fun onSuccess(tag: String?, response: Any?) {
        // Each branch finds its row again, because updateWidgets may have moved it since the
        // request was sent. A missing row drops the result. A null response still marks the row
        // loaded and redraws it.
        when (tag) {
            "getEventTypesCount" -> synchronized(this) {
                val position = findWidgetPosition(1)
                if (position > -1) {
                    val event = widgetAdapter().items[position] as WidgetEvent
                    event.isLoaded = true
                    if (response != null) {
                        val jSONObjectOptJSONObject = (response as JSONObject).optJSONObject("result")
                        val jSONObjectOptJSONArray2 = jSONObjectOptJSONObject.optJSONArray("types")
                        event.totalCount = jSONObjectOptJSONObject.optInt("total", 0)
                        // Every per-type count is reset first, so a type missing from this reply
                        // shows 0 instead of a stale value.
                        event.cryingCount = 0
                        event.crossingCount = 0
                        event.noiseCount = 0
                        event.temperatureCount = 0
                        event.airQualityCount = 0
                        event.humidityCount = 0
                        event.breathingCount = 0
                        var index = 0
                        val length = jSONObjectOptJSONArray2.length()
                        while (index < length) {
                            val item = (jSONObjectOptJSONArray2.get(index) as JSONObject)
                            val jSONObjectOptInt = item.optInt("type")
                            val jSONObjectOptInt2 = item.optInt("count")
                            // Type codes 1 to 7 each set one counter, and any other code is
                            // ignored. Example: types [{type:1,count:3},{type:4,count:2}] gives
                            // cryingCount 3, temperatureCount 2, and 0 for the rest.
                            when (jSONObjectOptInt) {
                                1 -> event.cryingCount = jSONObjectOptInt2
                                2 -> event.crossingCount = jSONObjectOptInt2
                                3 -> event.noiseCount = jSONObjectOptInt2
                                4 -> event.temperatureCount = jSONObjectOptInt2
                                5 -> event.airQualityCount = jSONObjectOptInt2
                                6 -> event.humidityCount = jSONObjectOptInt2
                                7 -> event.breathingCount = jSONObjectOptInt2
                            }
                            index++
                        }
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        widgetAdapter().notifyItemChanged(position)
                    }
                }
            }
            "getMotionAndNoiseCount" -> synchronized(this) {
                val position = findWidgetPosition(2)
                if (position > -1) {
                    val event = widgetAdapter().items[position] as WidgetMoment
                    event.isLoaded = true
                    if (response != null) {
                        val jSONObjectOptJSONObject = (response as JSONObject).optJSONObject("result")
                        // A field missing from the result becomes -1.
                        event.totalCount = jSONObjectOptJSONObject.optInt("total", -1)
                        event.voiceCount = jSONObjectOptJSONObject.optInt("noise", -1)
                        event.motionCount = jSONObjectOptJSONObject.optInt("motion", -1)
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        widgetAdapter().notifyItemChanged(position)
                    }
                }
            }
            "getMoment" -> synchronized(this) {
                val position2 = findWidgetPosition(2)
                if (position2 > -1) {
                    val event2 = widgetAdapter().items[position2] as WidgetMoment
                    event2.isLoaded = true
                    val result = response as? JSONObject
                    if (result != null) {
                        val jSONObjectOptJSONArray3 = result.optJSONArray("results")
                        if (jSONObjectOptJSONArray3.length() > 0) {
                            // Each pass overwrites j, so j ends as the start time of the last
                            // entry in results.
                            var j = 0L
                            for (index in 0..<jSONObjectOptJSONArray3.length()) {
                                val jSONObjectOptJSONObject2 = (jSONObjectOptJSONArray3.get(index) as JSONObject).optJSONObject("start")
                                j = jSONObjectOptJSONObject2.optString("iso").parseTimestamp()
                            }
                            // Moments of the current year omit the year
                            val simpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                            // Formats both times as four-digit years and compares the strings. A
                            // match gives a month-and-day string, and any other year gives the
                            // locale's default date format.
                            event2.earliestMoment = if (simpleDateFormat.format(System.currentTimeMillis()) == simpleDateFormat.format(j))
                                SimpleDateFormat("MMM dd", Locale.getDefault()).format(j)
                                else
                                DateFormat.getDateInstance().format(j)
                        }
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        widgetAdapter().notifyItemChanged(position2)
                    }
                }
            }
        }
    }

    /**
     * Only the preference under prefKey matters. A non-null value rebuilds the widget list from
     * its JSON.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (prefKey != key) {
            return
        }
        if (preferences != null) {
            val str = preferences.getString(key, null)
            if (str != null) {
                updateWidgets(JSONArray(str))
            }
        }
        val context = context
        if (context != null) {
            // Refreshes the camera status after a matching change so that newly added rows get
            // filled in through onCameraState.
            CameraStatusHub.getInstance(context).refreshCamera(widgetViewModel().cameraId)
        }
    }

    /**
     * Stores the new volume on the music row's player state and redraws it. When playerState is
     * null, the volume is dropped but the row is still redrawn.
     */
    override fun onVolumeChanged(percent: Int) {
        val position = findWidgetPosition(5)
        if (position > -1) {
            (widgetAdapter().items[position] as WidgetMusic).apply {
                playerState?.volume = percent
            }
            CoroutineScope(Dispatchers.Main).launch {
                widgetAdapter().notifyItemChanged(position)
            }
        }
    }

    /**
     * Ignores other cameras. Sets the status widget's notify flag to whether playback is running,
     * replaces the music row's player state, and restarts the countdown.
     */
    override fun onMusicStatusChanged(cameraId: String, event: PlayerState) {
        if (widgetViewModel().cameraId == cameraId) {
            val cameraStatusPosition = findWidgetPosition(4)
            if (cameraStatusPosition > -1) {
                (widgetAdapter().items[cameraStatusPosition] as SettingsState).notifyEnabled = event.isPlaying()
                CoroutineScope(Dispatchers.Main).launch {
                    widgetAdapter().notifyItemChanged(cameraStatusPosition)
                }
            }
            val position = findWidgetPosition(5)
            if (position > -1) {
                val musicItem = widgetAdapter().items[position] as WidgetMusic
                musicItem.playerState = event
                CoroutineScope(Dispatchers.Main).launch {
                    widgetAdapter().notifyItemChanged(position)
                }
                // The previous countdown is cancelled before any new one starts, so at most one
                // countdown decrements remainder at a time.
                musicTimer?.cancel()
                if (event.isPlaying()) {
                    val timer = Timer()
                    // Counts the remaining play time down once a second
                    timer.scheduleAtFixedRate(
                        object : TimerTask() {
                            override fun run() {
                                val status = musicItem.playerState
                                if (status != null) {
                                    // Each second takes remainder down by one, never below 0, and
                                    // cancels the timer on the tick that reaches 0. Example:
                                    // remainder 3 gives 2, 1, 0, and then the timer stops.
                                    val timerValue: Int = Math.max(0, status.remainder - 1)
                                    if (timerValue == 0) {
                                        cancel()
                                    }
                                    status.remainder = timerValue
                                }
                                // The captured position is checked again each tick. If a rebuild
                                // has moved the music row, the row is found again by type. With no
                                // music row, no redraw is posted.
                                var index = position
                                if (widgetAdapter().items.getOrNull(index) !is WidgetMusic) {
                                    index = findWidgetPosition(5)
                                }
                                if (index > -1) {
                                    val target = index
                                    CoroutineScope(Dispatchers.Main).launch {
                                        widgetAdapter().notifyItemChanged(target)
                                    }
                                }
                            }
                        },
                        1000L,
                        1000L
                    )
                    musicTimer = timer
                }
            }
        }
    }

    /**
     * Ignores other cameras. Stores the live reading on the noise row and sets selected, so that
     * onCameraState then leaves ratio as it is. The duration is truncated to Int.
     */
    override fun onMotion(cameraId: String, duration: Long, decibel: Double) {
        if (cameraId == widgetViewModel().cameraId) {
            val position = findWidgetPosition(0)
            if (position > -1) {
                val noiseItem = widgetAdapter().items[position] as ItemState
                noiseItem.selected = true
                noiseItem.ratio = decibel
                noiseItem.limit = duration.toInt()
                CoroutineScope(Dispatchers.Main).launch {
                    widgetAdapter().notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Ignores other cameras. Otherwise it may add the sensor widget to the stored list, then
     * copies status code and body fields into the noise, event, sensor, camera-status and music
     * rows, where present, and redraws each one.
     */
    override fun onCameraState(cameraId: String, status: ApiResponse<CameraStatus>) {
        if (cameraId != widgetViewModel().cameraId) {
            return
        }
        val info = status.body
        if (info != null && info.mBindStatus == 2) {
            val context = context
            if (context != null) {
                // The sensor widget is added automatically the first time a sensor reports
                val autoDisplayKey = "widget_tools_auto_display_sensor_" + widgetViewModel().cameraId
                // The auto-display flag defaults to true and is set to false after the first
                // report with mBindStatus 2, even when sensor_history was already listed. The
                // widget is therefore appended at most once per camera.
                if (AppUtils.getBooleanPrefOrDefault(context, autoDisplayKey, true)) {
                    val widgetSet = AppUtils.getStringPref(context, prefKey)
                    if (!widgetSet.contains("sensor_history")) {
                        // An empty stored value starts a new array. Otherwise sensor_history is
                        // appended to the existing names.
                        if (TextUtils.isEmpty(widgetSet)) {
                            val widgets = JSONArray().apply {
                                put("sensor_history")
                            }.toString()
                            AppUtils.saveString(context, prefKey, widgets)
                        } else {
                            val widgets = JSONArray(widgetSet).apply {
                                put("sensor_history")
                            }.toString()
                            AppUtils.saveString(context, prefKey, widgets)
                        }
                    }
                    AppUtils.saveBoolean(context, autoDisplayKey, false)
                }
            }
        }
        val noisePosition = findWidgetPosition(0)
        if (noisePosition > -1) {
            val decibelWidget = widgetAdapter().items[noisePosition] as ItemState
            decibelWidget.index = status.code
            if (!decibelWidget.selected) {
                val decibel = status.body?.mNoise
                // The reading -1000.0, or a missing body, becomes null. Once onMotion has set
                // selected, the stored reading is kept.
                decibelWidget.ratio = if (decibel != -1000.0) decibel else null
            }
            CoroutineScope(Dispatchers.Main).launch {
                widgetAdapter().notifyItemChanged(noisePosition)
            }
        }
        val eventPosition = findWidgetPosition(1)
        if (eventPosition > -1) {
            val eventWidget = widgetAdapter().items[eventPosition] as WidgetEvent
            eventWidget.sensorStatus = status.body?.mBindStatus
            CoroutineScope(Dispatchers.Main).launch {
                widgetAdapter().notifyItemChanged(eventPosition)
            }
        }
        val sensorPosition = findWidgetPosition(3)
        if (sensorPosition > -1) {
            val sensorWidget = widgetAdapter().items[sensorPosition] as WidgetSensor
            sensorWidget.loadingState = status.code
            val sensorStatus = status.body?.mBindStatus
            sensorWidget.sensorStatus = sensorStatus
            if (sensorStatus != null && sensorStatus == 2) {
                val context = context
                if (context != null) {
                    val temperature = status.body?.mTemperature
                    val humidity = status.body?.mHumidity
                    val sensorReading = status.body?.mAirQuality
                    // The stored unit defaults to "1", and isFahrenheit is set only when it parses
                    // to 2. A non-numeric value makes toInt throw.
                    val unit = AppUtils.getStringPrefOrDefault(context, "settings_temp_unit", "1")
                    sensorWidget.isFahrenheit = unit.toInt() == 2
                    sensorWidget.temperature = if (temperature == -1000.0) null else temperature
                    sensorWidget.humidity = if (humidity == -1000.0) null else humidity
                    // -1000.0 for temperature or humidity, and -1000 for air quality, become null.
                    // Readings are copied only when mBindStatus is 2 and a context is available.
                    sensorWidget.airQuality = if (sensorReading != null && sensorReading == -1000) null else sensorReading
                }
            }
            CoroutineScope(Dispatchers.Main).launch {
                widgetAdapter().notifyItemChanged(sensorPosition)
            }
        }
        val cameraStatusPosition = findWidgetPosition(4)
        if (cameraStatusPosition > -1) {
            val cameraStatusWidget = widgetAdapter().items[cameraStatusPosition] as SettingsState
            // The response code and several body fields are copied as they are. A missing body
            // sets those fields to null.
            cameraStatusWidget.mode = status.code
            cameraStatusWidget.level = status.body?.mBindStatus
            cameraStatusWidget.limit = status.body?.mWifiQuality
            cameraStatusWidget.enabledFlag = status.body?.mStandbyMode
            cameraStatusWidget.visibleFlag = status.body?.mPrivacyMode
            CoroutineScope(Dispatchers.Main).launch {
                widgetAdapter().notifyItemChanged(cameraStatusPosition)
            }
        }
        val musicPosition = findWidgetPosition(5)
        if (musicPosition > -1) {
            (widgetAdapter().items[musicPosition] as WidgetMusic).status = status.code
            CoroutineScope(Dispatchers.Main).launch {
                widgetAdapter().notifyItemChanged(musicPosition)
            }
        }
    }

    companion object
}
