/*
 * Sends commands to cameras and routes their replies to the app. Each command goes over the
 * camera's MQTT client when connectionManager.canSend allows it, and otherwise over the socket.io
 * socket held in cameraRegistry; after sending, most commands arm a delayed handler message on the
 * same path. Replies and failures arrive by two routes: the CameraEventListener built in init for
 * MQTT, and the SocketEventListener overrides for sockets. Both routes use the event name to pick
 * which settable listener field or lazily created repository singleton gets the data. One instance
 * per process is created through getInstance from the application context.
 */
package messaging

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import app.mqtt.CameraConnectionRegistry
import app.repository.BooleanSettingObserver
import app.repository.CameraStatusHub
import app.repository.CameraStreamManager
import app.repository.MotionEventParser
import app.repository.MusicStatusRepository
import app.socket.CameraSocketRelay
import app.util.MiscUtils
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity
import com.teltavio.lollipop.communication.SensorInfo
import com.teltavio.lollipop.manager.NetworkManager
import com.google.firebase.perf.FirebasePerformance
import firmware.update.listeners.ShowErrorDialogRunnable
import firmware.update.listeners.SubmitUpdateActionRunnable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.json.JSONArray
import org.json.JSONObject
import telemetry.PlaybackEventReporter

/**
 * Acts as the NetworkManager.NetworkListener (onConnected, onDisconnected) and as the socket
 * relay's event listener (the other overrides). Both roles feed the same listener fields, so a
 * screen sees one callback however the reply travelled.
 */
class MessagingManager(context: Context) : NetworkManager.NetworkListener, CameraSocketRelay.SocketEventListener {

    /**
     * Built with this as its listener before any later field is initialised. Its cameras map,
     * keyed by camera id, supplies the socket, handler, camera record and timing fields used by
     * every socket send below; a camera missing from the map makes those sends do nothing.
     */
    val cameraRegistry = CameraSocketRelay(this)

    /**
     * Assigned in init. Its canSend, isConnected and connections map choose between MQTT and the
     * socket for each camera.
     */
    val connectionManager: CameraConnectionRegistry

    init {
        val cameraEventListener = object : CameraConnectionRegistry.CameraEventListener {
            // Handles MQTT-side failures. Each name goes to the same callback that onStatus uses
            // on the socket path, e.g. "cameraStatus" posts a CameraStatus built from the id alone
            // and "musicStatus" posts an empty PlayerState. The code, body and start time are read
            // only for "controlMusic", and names not listed are ignored.
            override fun onCameraEvent(cameraId: String, event: String, message: Int?, messageBody: String?, requestStartTime: Long?) {
                when (event) {
                    "controlMusic" -> {
                        sendControlMusicFailure(cameraId, message, messageBody, requestStartTime)
                    }

                    "unbindSensor" -> {
                        sensorListener?.onSensorUnbind(cameraId)
                    }

                    "camSetting" -> {
                        cameraSettingsListener?.onSettingsRequested(cameraId)
                    }

                    "scanSensor" -> {
                        sensorListener?.onSensorScan(cameraId)
                    }

                    "cameraStatus" -> {
                        cameraStatusProvider.onStatusChanged(cameraId, CameraStatus(cameraId))
                    }

                    "pingServer" -> {
                        pingListener?.onPing(cameraId)
                    }

                    "bindSensor" -> {
                        sensorListener?.onSensorBindFailed(cameraId)
                    }

                    "musicStatus" -> {
                        musicStatusProvider.onMusicReceived(cameraId, PlayerState())
                    }
                }
            }

            // Handles MQTT-side replies, mirroring the socket overrides: "controlMusic" matches
            // onRequest, "unbindSensor" matches onState, "cameraStatus" matches onStream and
            // "musicStatus" matches onDelete. Unlike onResultReceived, "liveNote" is forwarded
            // here whatever the connection state.
            override fun onCameraMessage(cameraId: String, event: String, jsonData: JSONObject) {
                jsonData.toString()
                if (event != "liveNote") jsonData.toString()

                when (event) {
                    "controlMusic" -> {
                        handleControlMusicResponse(cameraId, jsonData)
                    }

                    "unbindSensor" -> {
                        sensorListener?.onSensorRemoved(cameraId)
                    }

                    "camSetting" -> {
                        cameraSettingsListener?.onSettingsChanged(cameraId)
                    }

                    "scanSensor" -> {
                        // A missing "sensor_list" yields an empty list, as on the socket path in
                        // onReply. Each entry must have name, mac and rssi.
                        val sensorArray = jsonData.optJSONArray("sensor_list") ?: JSONArray()
                        val list = ArrayList<SensorInfo>()
                        for (i in 0 until sensorArray.length()) {
                            // getJSONObject, getString and getInt throw JSONException on a missing
                            // key or a wrong type. The exception leaves this method, and
                            // onSensorListUpdated is then not called for any entry.
                            val sensorObject = sensorArray.getJSONObject(i)
                            val info = SensorInfo(
                                sensorObject.getString("name"),
                                sensorObject.getString("mac"), sensorObject.getInt("rssi")
                            )
                            list.add(info)
                        }
                        sensorListener?.onSensorListUpdated(cameraId, list)
                    }

                    "cameraStatus" -> {
                        cameraStatusProvider.onStatusReceived(
                            cameraId,
                            CameraStatus(cameraId, jsonData)
                        )
                    }

                    "pingServer" -> {
                        pingListener?.onPingData(cameraId, jsonData)
                    }

                    "bindSensor" -> {
                        sensorListener?.onSensorBindUpdate(cameraId)
                    }

                    "musicStatus" -> {
                        musicStatusProvider.onMusicChanged(
                            cameraId,
                            PlayerState(jsonData)
                        )
                    }

                    "liveNote" -> {
                        // Reading value the first time resolves the lazy to MotionEventParser.
                        noteProvider.value.onNote(cameraId, jsonData)
                    }
                }
            }
        }
        // The registry is created before its listener is attached. The listener object reads this
        // manager's fields only when an event arrives, not while it is being built.
        connectionManager = CameraConnectionRegistry(context)
        connectionManager.listener = cameraEventListener
    }
    /**
     * Coroutines run on the main thread. SupervisorJob keeps one failed launch from cancelling the
     * others, and the delays in onClose suspend without blocking the thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * This and the following listener fields are set from outside and read through ?. when an
     * event arrives. While a field is null, its events are dropped without error.
     */
    var talkListener: TalkListener? = null

    /**
     * Receives the outcomes of controlMusic requests: onPushTalkError from sendControlMusicFailure
     * and onPushTalkResponse from handleControlMusicResponse.
     */
    var occupancyListener: PushTalkListener? = null

    var cameraSettingsListener: CameraSettingsListener? = null

    var sensorListener: SensorListener? = null

    /**
     * When set, it must hold a FirmwareUpdateActivity, because onStatus and onSync cast it to that
     * class. They act only when the activity's cameraId equals the event's camera id.
     */
    var firmwareListener: FirmwareListener? = null

    var pingListener: PingListener? = null

    var musicListener: MusicEventListener? = null

    var deviceListener: ControlListener? = null

    var ringListener: NotificationListener? = null

    var dataListener: DataListener? = null

    private val log = MiscUtils.injectLazy(NetworkManager::class.java)

    /**
     * Created on first use. It receives cleared, failed and parsed camera status for every camera.
     */
    val cameraStatusProvider: CameraStatusListener by lazy { CameraStatusHub.getInstance(context) }

    val musicStatusProvider: MusicStatusListener by lazy { MusicStatusRepository.getInstance(context) }

    /**
     * Kept as a Lazy and read through value, so CameraStreamManager is created only when a
     * watchLive failure or an onEvent reply first needs it.
     */
    private val appSettings = lazy<StreamProvider> { CameraStreamManager.getInstance(context) }

    val occupancyProvider: OccupancyListener by lazy { BooleanSettingObserver }

    private val noteProvider = lazy<NoteListener> { MotionEventParser }

    /**
     * Read eagerly during construction, so the context's application must be a LollipopApplication
     * or construction throws ClassCastException.
     */
    val cameraRepository = (context.applicationContext as LollipopApplication).recordingRepository

    val eventLogger: PlaybackEventReporter by lazy { PlaybackEventReporter.getInstance(context) }

    private val contentResolver = context.contentResolver

    /**
     * Handler() binds to the Looper of the constructing thread. Every change notification starts
     * loadCameraCoroutine on scope, the same work that onConnected starts.
     */
    val changeObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            scope.launch {
                loadCameraCoroutine()
            }
        }
    }

    /**
     * Reports a failed controlMusic request and then notifies occupancyListener. The channel is
     * chosen when the report is built, not from the path the request used. Null fields are left
     * out, so message=408, messageBody=null, requestStartTime=1200 over MQTT gives
     * {"channel":"mqtt","status":408,"response_time":1200}.
     */
    fun sendControlMusicFailure(
        cameraId: String,
        message: Int?,
        messageBody: String?,
        requestStartTime: Long?
    ) {
        eventLogger.sendEvent(cameraId, "control_music_failure", JSONObject().apply {
            put("channel", if (connectionManager.isConnected(cameraId)) "mqtt" else "socket.io")
            if (message != null) {
                put("status", message)
            }
            if (messageBody != null) {
                put("message", messageBody)
            }
            if (requestStartTime != null) {
                put("response_time", requestStartTime)
            }
        })
        occupancyListener?.onPushTalkError(cameraId)
    }

    /**
     * optLong returns 0 when "duration" is absent. A reply of {} is therefore logged with
     * response_time 0 before occupancyListener hears of the response.
     */
    fun handleControlMusicResponse(cameraId: String, responseJson: JSONObject) {
        val duration = responseJson.optLong("duration")
        eventLogger.sendEvent(cameraId, "control_music_response", JSONObject().apply {
            put("channel", if (connectionManager.isConnected(cameraId)) "mqtt" else "socket.io")
            put("response_time", duration)
        })
        occupancyListener?.onPushTalkResponse(cameraId)
    }

    /**
     * Clears the stored status first, so listeners see the cleared state before any reply arrives.
     * On MQTT, a camera with no client entry sends nothing. On the socket, the request carries the
     * object id and "owner" or "share", and a handler message with what 0 is queued for 5000 ms.
     */
    fun sendCameraStatusRequest(cameraId: String) {
        cameraStatusProvider.onStatusCleared(cameraId)
        if (connectionManager.canSend(cameraId)) {
            val client = connectionManager.connections[cameraId]
            if (client != null) client.sendCameraStatusRequest()
        } else {
            val camera = cameraRegistry.cameras[cameraId]
            if (camera != null) {
                val message = JSONObject().put("method", "cameraStatus")
                val jsonParams = JSONObject()
                jsonParams.put("cameraObjectId", camera.camera.mUid)
                jsonParams.put("info", if (camera.camera.isOwner()) "owner" else "share")
                message.put("params", jsonParams)
                // toInt keeps only the low 32 bits of the millisecond clock, so the id can be
                // negative and repeats over time.
                message.put("id", System.currentTimeMillis().toInt())
                val socket = camera.socket
                socket.emit("message", message)
                camera.handler.sendEmptyMessageDelayed(0, 5000L)
            }
        }
    }

    /**
     * Same channel choice as sendCameraStatusRequest, but nothing is cleared first, the socket
     * params hold only the object id, and the delayed message uses what 2.
     */
    fun sendMusicStatusRequest(cameraId: String) {
        if (connectionManager.canSend(cameraId)) {
            val client = connectionManager.connections[cameraId]
            if (client != null) client.sendMusicStatusRequest()
        } else {
            val camera = cameraRegistry.cameras[cameraId]
            if (camera != null) {
                val message = JSONObject().put("method", "musicStatus")
                val jsonParams = JSONObject()
                jsonParams.put("cameraObjectId", camera.camera.mUid)
                message.put("params", jsonParams)
                message.put("id", System.currentTimeMillis().toInt())
                val socket = camera.socket
                socket.emit("message", message)
                camera.handler.sendEmptyMessageDelayed(2, 5000L)
            }
        }
    }

    /**
     * Socket only, even when MQTT is connected. lastEventTime is stamped before the emit. The
     * event name is "push2talk" rather than "message", the id is the fixed 777, and a what 5
     * message is queued for 5000 ms.
     */
    fun sendPushToTalk(cameraId: String, action: Int) {
        val camera = cameraRegistry.cameras[cameraId]
        if (camera != null) {
            camera.lastEventTime = System.currentTimeMillis()
            val message = JSONObject().put("method", "push2talk")
            val jsonParams = JSONObject()
            jsonParams.put("cameraObjectId", camera.camera.mUid)
            jsonParams.put("action", action)
            message.put("params", jsonParams)
            message.put("id", 777)
            val socket = camera.socket
            socket.emit("push2talk", message)
            camera.handler.sendEmptyMessageDelayed(5, 5000L)
        }
    }

    // Enable or disable breath detection
    fun sendBreathDetectionSwitch(cameraId: String, isEnabled: Boolean) {
        // Sent only over the socket, with "on" as 1 or 0. Its delayed message uses what 12 and
        // waits 30000 ms, longer than the other requests.
        val camera = cameraRegistry.cameras[cameraId]
        if (camera != null) {
            val message = JSONObject().put("method", "switchBreathDetection")
            val params = JSONObject()
            params.put("cameraObjectId", camera.camera.mUid)
            params.put("on", if (isEnabled) 1 else 0)
            message.put("params", params)
            message.put("id", System.currentTimeMillis().toInt())
            camera.socket.emit("message", message)
            camera.handler.sendEmptyMessageDelayed(12, 30000L)
        }
    }

    /**
     * Socket only, emitted as "watchLive" and asking for the "rtmp" stream. A Firebase Performance
     * trace tagged with the camera model is started and stored on the camera entry; this method
     * does not stop it. A what 4 message is queued for 20000 ms.
     */
    fun sendWatchLive(cameraId: String) {
        val camera = cameraRegistry.cameras[cameraId]
        if (camera != null) {
            val message = JSONObject().put("method", "watchLive")
            val jsonParams = JSONObject()
            jsonParams.put("cameraObjectId", camera.camera.mUid)
            jsonParams.put("stream", "rtmp")

            message.put("params", jsonParams)
            message.put("id", System.currentTimeMillis().toInt())
            val socket = camera.socket
            socket.emit("watchLive", message)

            val trace = FirebasePerformance.getInstance().newTrace("watchLive")
            trace.putAttribute("Model", camera.camera.mModel)
            trace.start()
            camera.reportTrace = trace

            camera.handler.sendEmptyMessageDelayed(4, 20000L)
        }
    }

    /**
     * Socket only, and no delayed message is queued, so nothing here waits for a reply. The stream
     * type comes from the caller and the installation id from the camera entry.
     */
    fun sendHeartbeat(cameraId: String, streamType: String) {
        val camera = cameraRegistry.cameras[cameraId]
        if (camera != null) {
            val cameraObjectId = camera.camera.mUid
            val message = JSONObject().put("method", "heartbeat")
            val params = JSONObject()
            params.put("cameraObjectId", cameraObjectId)
            params.put("installationId", camera.parseInstallationId)
            params.put("stream", streamType)
            params.put("source", "app")
            message.put("params", params)
            message.put("id", 777)
            val socket = camera.socket
            socket.emit("heartbeat", message)
        }
    }

    /**
     * The socket counterpart of onCameraEvent, with three extra cases. "push2talk" passes the
     * code, or 0 when null, to talkListener and logs only the non-null fields. "watchLive" asks
     * the stream provider to start watching and sets occupancy to null. "updateFirmware" shows an
     * error dialog on the UI thread.
     */
    override fun onStatus(
        cameraId: String,
        event: String,
        code: Int?,
        message: String?,
        duration: Long?
    ) {
        when (event) {
            "controlMusic" -> {
                sendControlMusicFailure(cameraId, code, message, duration)
            }

            "unbindSensor" -> {
                sensorListener?.onSensorUnbind(cameraId)
            }

            "camSetting" -> {
                cameraSettingsListener?.onSettingsRequested(cameraId)
            }

            "scanSensor" -> {
                sensorListener?.onSensorScan(cameraId)
            }

            "cameraStatus" -> {
                cameraStatusProvider.onStatusChanged(cameraId, CameraStatus(cameraId))
            }

            "push2talk" -> {
                talkListener?.onPushTalkAction(cameraId, code ?: 0)

                eventLogger.sendEvent(cameraId, "push_talk_error", JSONObject().apply {
                    if (code != null) {
                        put("status", code)
                    }
                    if (message != null) {
                        put("message", message)
                    }
                    if (duration != null) {
                        put("response_time", duration)
                    }
                })
            }

            "watchLive" -> {
                appSettings.value.startWatch(cameraId)
                occupancyProvider.onOccupancyChanged(cameraId, null)
            }

            "updateFirmware" -> {
                val listener = firmwareListener
                if (listener != null) {
                    val activity = listener as FirmwareUpdateActivity
                    if (activity.cameraId == cameraId) {
                        activity.runOnUiThread(ShowErrorDialogRunnable(activity, code ?: 0))
                    }
                }
            }

            "pingServer" -> {
                pingListener?.onPing(cameraId)
            }

            "bindSensor" -> {
                sensorListener?.onSensorBindFailed(cameraId)
            }

            "musicStatus" -> {
                musicStatusProvider.onMusicReceived(cameraId, PlayerState())
            }
        }
    }

    /**
     * Forwards the raw JSON unchanged to musicListener.
     */
    override fun onUpdate(cameraId: String, jsonData: JSONObject) {
        musicListener?.onMusicEvent(cameraId, jsonData)
    }

    /**
     * Carries no camera id; the JSON goes unchanged to deviceListener.
     */
    override fun onSettings(jsonData: JSONObject) {
        deviceListener?.onControlResult(jsonData)
    }

    override fun onNotify(cameraId: String, jsonData: JSONObject) {
        pingListener?.onPingData(cameraId, jsonData)
    }

    /**
     * Carries no camera id; forwarded unchanged to ringListener.
     */
    override fun onConfig(jsonData: JSONObject) {
        ringListener?.onNotify(jsonData)
    }

    override fun onTask(jsonData: JSONObject) {
        dataListener?.onData(jsonData)
    }

    /**
     * The JSON is not read; only the camera id reaches onSensorBindUpdate, as for an MQTT
     * "bindSensor" reply.
     */
    override fun onRecord(cameraId: String, jsonData: JSONObject) {
        sensorListener?.onSensorBindUpdate(cameraId)
    }

    /**
     * The error text is not used. Both the camera status and the occupancy are reset to null for
     * this camera.
     */
    override fun onError(cameraId: String, error: String) {
        cameraStatusProvider.onStatusChanged(cameraId, null)
        occupancyProvider.onOccupancyChanged(cameraId, null)
    }

    override fun onChange2(cameraId: String, jsonData: JSONObject) {
        cameraSettingsListener?.onSettingsChanged(cameraId)
    }

    /**
     * Unlike the MQTT path, a missing "sensor_list" is handled by skipping the loop. The listener
     * still gets an empty list, so the scan ends even with no results.
     */
    override fun onReply(cameraId: String, jsonData: JSONObject) {
        val sensorList = ArrayList<SensorInfo>()
        val jsonArray = jsonData.optJSONArray("sensor_list")
        jsonArray?.let {
            for (index in 0 until it.length()) {
                val entry = it.getJSONObject(index)
                val item = SensorInfo(
                    entry.getString("name"),
                    entry.getString("mac"),
                    entry.getInt("rssi")
                )
                sensorList.add(item)
            }
        }
        sensorListener?.onSensorListUpdated(cameraId, sensorList)
    }

    override fun onRequest(cameraId: String, jsonData: JSONObject) {
        handleControlMusicResponse(cameraId, jsonData)
    }

    /**
     * optInt gives 0 when "status" is missing. The value is passed to SubmitUpdateActionRunnable
     * on the activity's UI thread, and only for the matching camera.
     */
    override fun onSync(cameraId: String, jsonData: JSONObject) {
        val progressCode = jsonData.optInt("status")
        val listener = firmwareListener
        if (listener != null) {
            val activity = listener as FirmwareUpdateActivity
            if (activity.cameraId == cameraId) {
                activity.runOnUiThread(SubmitUpdateActionRunnable(activity, progressCode))
            }
        }
    }

    override fun onDelete(cameraId: String, jsonData: JSONObject) {
        musicStatusProvider.onMusicChanged(cameraId, PlayerState(jsonData))
    }

    override fun onState(cameraId: String, jsonData: JSONObject) {
        sensorListener?.onSensorRemoved(cameraId)
    }

    /**
     * Returns at once. On the main scope, the music status request follows watchLive by about 600
     * ms in total, 200 ms then 400 ms. Each request still picks its own channel.
     */
    override fun onClose(cameraId: String) {
        // Start the live stream first, then query camera and music status spaced apart
        scope.launch {
            sendWatchLive(cameraId)
            delay(200L)
            sendCameraStatusRequest(cameraId)
            delay(400L)
            sendMusicStatusRequest(cameraId)
        }
    }

    /**
     * While MQTT is connected for the camera, socket notes are dropped, and notes then arrive only
     * through the "liveNote" case of onCameraMessage.
     */
    override fun onResultReceived(cameraId: String, jsonData: JSONObject) {
        if (!connectionManager.isConnected(cameraId)) {
            noteProvider.value.onNote(cameraId, jsonData)
        }
    }

    /**
     * Only an "occupied" value of 1 counts as occupied. A missing key, 0 or 2 all give false.
     */
    override fun onPreview(cameraId: String, jsonData: JSONObject) {
        val isOccupied = jsonData.optInt("occupied") == 1
        occupancyProvider.onOccupancyChanged(cameraId, isOccupied)
    }

    /**
     * Uses the same 1-only test. A missing "duration" is logged as 0.
     */
    override fun onSignal(cameraId: String, jsonData: JSONObject) {
        val isOccupied = jsonData.optInt("occupied") == 1
        talkListener?.onTalkOccupancy(cameraId, isOccupied)
        val duration = jsonData.optLong("duration")
        eventLogger.sendEvent(cameraId, "push_talk_response", JSONObject().apply {
            put("occupied", isOccupied)
            put("response_time", duration)
        })
    }

    /**
     * optString returns "" for a missing URL, and that empty string is stored as it is. Occupancy
     * here comes from "push_occupied", not from "occupied".
     */
    override fun onEvent(cameraId: String, jsonData: JSONObject) {
        val liveUrl = jsonData.optString("live_url")
        val pushUrl = jsonData.optString("push_url")
        val streamProvider = appSettings.value
        streamProvider.setStreamUrls(cameraId, liveUrl, pushUrl)

        val isPushOccupied = jsonData.optInt("push_occupied") == 1
        occupancyProvider.onOccupancyChanged(cameraId, isPushOccupied)
    }

    override fun onStream(cameraId: String, jsonData: JSONObject) {
        cameraStatusProvider.onStatusReceived(cameraId, CameraStatus(cameraId, jsonData))
    }

    /**
     * Reloads cameras whenever the network comes up, on the main scope.
     */
    override fun onConnected() {
        scope.launch {
            loadCameraCoroutine()
        }
    }

    override fun onDisconnected() {}

    /**
     * On MQTT, params are copied without cameraObjectId, because the topic carries it: an object
     * id abc gives "abc/camSetting". The id is 0 and a what 3 message goes to the client's
     * timeoutHandler. On the socket, cameraObjectId is put first, so a caller key of the same name
     * replaces it, and a what 1 message is queued.
     */
    fun sendCamSetting(cameraId: String, params: Map<String, Any>) {
        params.toString()
        if (connectionManager.canSend(cameraId)) {
            params.toString()
            val client = connectionManager.connections[cameraId]
            if (client != null) {
                val message = JSONObject().put("method", "camSetting")
                val paramsObject = JSONObject()
                for (entry in params.entries) {
                    paramsObject.put(entry.key, entry.value)
                }

                message.put("params", paramsObject)
                message.put("id", 0)
                message.toString()
                val topic = StringBuilder().append(client.cameraObjectId).append("/camSetting")
                    .toString()
                client.publishMessage(topic, MqttMessage(message.toString().toByteArray()))
                client.timeoutHandler.sendEmptyMessageDelayed(3, 5000L)
            }
        } else {
            params.toString()
            val camera = cameraRegistry.cameras[cameraId]
            if (camera != null) {
                val objectId = camera.camera.mUid
                params.toString()
                val message = JSONObject()
                message.put("method", "camSetting")
                val paramsObject = JSONObject()
                paramsObject.put("cameraObjectId", objectId)
                for (entry in params.entries) {
                    paramsObject.put(entry.key, entry.value)
                }
                message.put("params", paramsObject)
                message.put("id", System.currentTimeMillis().toInt())
                val socket = camera.socket
                socket.emit("message", message)
                camera.handler.sendEmptyMessageDelayed(1, 5000L)
            }
        }
    }

    /**
     * On MQTT, controlMusicSentAt is stamped before publishing to "<cameraObjectId>/controlMusic",
     * and a what 2 message is queued on the client's timeoutHandler. The socket path mirrors
     * sendCamSetting, but its delayed message uses what 3.
     */
    fun sendControlMusic(cameraId: String, params: Map<String, Any>) {
        if (connectionManager.canSend(cameraId)) {
            params.toString()
            val client = connectionManager.connections[cameraId]
            if (client != null) {
                client.controlMusicSentAt = System.currentTimeMillis()
                val message = JSONObject().put("method", "controlMusic")
                val paramsObject = JSONObject()
                for (entry in params.entries) {
                    paramsObject.put(entry.key, entry.value)
                }
                message.put("params", paramsObject)
                message.put("id", 0)
                message.toString()
                val topic = StringBuilder().append(client.cameraObjectId).append("/controlMusic")
                    .toString()
                client.publishMessage(topic, MqttMessage(message.toString().toByteArray()))
                client.timeoutHandler.sendEmptyMessageDelayed(2, 5000L)
            }
        } else {
            val camera = cameraRegistry.cameras[cameraId]
            if (camera != null) {
                val objectId = camera.camera.mUid
                params.toString()
                val message = JSONObject()
                message.put("method", "controlMusic")
                val paramsObject = JSONObject()
                paramsObject.put("cameraObjectId", objectId)
                for (entry in params.entries) {
                    paramsObject.put(entry.key, entry.value)
                }
                message.put("params", paramsObject)
                message.put("id", System.currentTimeMillis().toInt())
                val socket = camera.socket
                socket.emit("message", message)
                camera.handler.sendEmptyMessageDelayed(3, 5000L)
            }
        }

    }

    /**
     * Bind events split by outcome: onSensorBindFailed for failures, and onSensorBindUpdate for
     * MQTT "bindSensor" replies and socket onRecord.
     */
    interface SensorListener {
        fun onSensorBindFailed(cameraId: String)
        fun onSensorUnbind(cameraId: String)
        fun onSensorScan(cameraId: String)
        fun onSensorRemoved(cameraId: String)
        fun onSensorListUpdated(cameraId: String, sensors: ArrayList<SensorInfo>)
        fun onSensorBindUpdate(cameraId: String)
    }

    /**
     * onStatusCleared runs before each request. onStatusChanged gets a status built from the id
     * alone or null on failure. onStatusReceived gets a status parsed from the reply.
     */
    interface CameraStatusListener {
        fun onStatusCleared(cameraId: String)
        fun onStatusChanged(cameraId: String, status: CameraStatus?)
        fun onStatusReceived(cameraId: String, status: CameraStatus?)
    }

    interface CameraSettingsListener {
        fun onSettingsRequested(cameraId: String)
        fun onSettingsChanged(cameraId: String)
    }

    interface TalkListener {
        fun onPushTalkAction(cameraId: String, action: Int)
        fun onTalkOccupancy(cameraId: String, isOccupied: Boolean)
    }

    /**
     * onMusicChanged gets parsed replies. onMusicReceived gets an empty PlayerState when the
     * request fails.
     */
    interface MusicStatusListener {
        fun onMusicChanged(cameraId: String, data: PlayerState?)
        fun onMusicReceived(cameraId: String, data: PlayerState?)
    }

    interface PushTalkListener {
        fun onPushTalkError(cameraId: String)
        fun onPushTalkResponse(cameraId: String)
    }

    /**
     * Declares no methods. The manager casts whatever implements it to FirmwareUpdateActivity.
     */
    interface FirmwareListener

    interface PingListener {
        fun onPingData(cameraId: String, data: JSONObject?)
        fun onPing(cameraId: String)
    }

    interface DataListener {
        fun onData(jsonData: JSONObject)
    }

    interface MusicEventListener {
        fun onMusicEvent(cameraId: String, jsonData: JSONObject)
    }

    interface ControlListener {
        fun onControlResult(jsonData: JSONObject)
    }

    interface NoteListener {
        fun onNote(cameraId: String, jsonData: JSONObject?)
    }

    interface NotificationListener {
        fun onNotify(jsonData: JSONObject)
    }

    /**
     * null means unknown and is sent after watchLive failures and socket errors. true or false
     * come from the occupancy flags in replies.
     */
    interface OccupancyListener {
        fun onOccupancyChanged(cameraId: String, isOccupied: Boolean?)
    }

    /**
     * startWatch is called when a watchLive request fails. setStreamUrls receives the live and
     * push URLs from onEvent, possibly as empty strings.
     */
    interface StreamProvider {
        fun startWatch(cameraId: String)
        fun setStreamUrls(cameraId: String, liveUrl: String, pushUrl: String)
    }

    /** The same singleton, read as MessagingManager.factory[context]. */
    object factory {
        operator fun get(context: Context): MessagingManager = getInstance(context)
    }

    companion object {
        /**
         * Volatile, so a thread that reads a non-null value also sees the fully constructed
         * manager.
         */
        @Volatile
        private var instance: MessagingManager? = null

        @JvmStatic
        fun getInstance(context: Context): MessagingManager {
            val existing = instance
            if (existing != null) return existing
            // The second check under the lock stops two racing callers from both constructing. The
            // first call must run on a thread with a Looper, because construction creates a
            // Handler.
            return synchronized(this) {
                val again = instance
                again ?: MessagingManager(context.applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * Same instance as getInstance.
         */
        @JvmStatic
        fun get(context: Context): MessagingManager = getInstance(context)

        /**
         * Same instance as getInstance.
         */
        @JvmStatic
        fun getManager(context: Context): MessagingManager = getInstance(context)
    }
}
