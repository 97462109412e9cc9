/*
 * Opens a socket.io connection over websocket only to the camera's signaling host and registers
 * listeners for connection, reply and camera-report events. Everything starts in the constructor,
 * so creating an instance connects at once. Each request has a timeout held as a delayed message
 * on a main-looper Handler. When a reply arrives, a listener removes that message; if the message
 * fires first, the handler reports onCommandError with "Socket_Io_Timeout", or onCameraError for
 * the connection timeout. The listeners use the socket, handler, callback, traces and cameraFound
 * directly. Login success leads to findCamera, and that reply sets cameraFound.
 */
package app.socket

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import com.google.firebase.perf.FirebasePerformance
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.perf.metrics.Trace
import io.socket.client.IO
import io.socket.client.Socket
import messaging.Endpoints
import org.json.JSONException
import org.json.JSONObject

/**
 * Camera socket client
 *
 * @param camera Baby camera related to this socket
 * @param parseInstallationId Parse installation id
 * @param callback Socket callback
 */
class CameraSocketClient(val camera: LollipopContent.BabyCamera, val parseInstallationId: String, val callback: CameraCallback) {

    /**
     * Fixed tag string; the handler reads it on every message.
     */
    val logTag: String = "SocketIoClient2"

    /**
     * Signaling host taken from the camera; init passes it to Endpoints.Hosts.signalUrl to build
     * the socket URL.
     */
    val host: String = camera.mSignalingHost
    /**
     * Assigned once in init; CameraSocketListener also uses it to emit the findCamera request
     * after a successful login.
     */
    val socket: Socket
    /**
     * Bound to the main looper, so timeout callbacks run on the main thread whatever thread
     * scheduled them.
     */
    val handler: Handler
    /**
     * Koin lazy injection; the ParsePrimaryUserManager is resolved only on the first read of
     * manager.
     */
    val sdkLazy = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)
    val manager: ParsePrimaryUserManager
        get() = sdkLazy.value
    /**
     * Started in init right after connect() is called.
     */
    var connectTrace: Trace? = null
    /**
     * Stopped by CameraSocketListener on a successful appLogin reply; the call is null-safe there.
     */
    var loginTrace: Trace? = null
    /**
     * Started by CameraSocketListener after login succeeds, and stopped when a findCamera reply
     * lists this camera.
     */
    var findCameraTrace: Trace? = null
    /**
     * Set to true only by the findCamera reply handler, when the reply holds this camera's uid
     * with a non-empty sessionId.
     */
    var cameraFound = false
    // Cleared when the relay disconnects this client.
    var connected = false
    var reportTrace: Trace? = null
    var lastEventTime: Long = 0

    /**
     * Order matters. The handler is built first because the listeners created below reach it
     * through this instance. Listeners are registered before connect() so no early event is
     * missed. The connection timeout is armed last.
     */
    init {
        // Per-request timeouts, keyed by the message id each request schedules
        handler = object : Handler(Looper.getMainLooper()) {
            // Message ids map to commands: 0 cameraStatus, 1 camSetting, 2 musicStatus, 3
            // controlMusic, 4 watchLive, 5 push2talk, 6 scanSensor, 7 bindSensor, 8 unbindSensor,
            // 9 updateFirmware, 10 pingServer, 11 camera connection, 12 switchBreathDetection.
            // Each case first removes any other queued message with the same id, so duplicates
            // report only once.
            override fun handleMessage(msg: Message) {
                logTag
                when (msg.what) {
                    0 -> {
                        removeMessages(0)
                        callback.onCommandError(camera.mUid, "cameraStatus", null, "Socket_Io_Timeout", 5000)
                    }
                    1 -> {
                        removeMessages(1)
                        callback.onCommandError(camera.mUid, "camSetting", null, "Socket_Io_Timeout", 5000)
                    }
                    2 -> {
                        removeMessages(2)
                        callback.onCommandError(camera.mUid, "musicStatus", null, "Socket_Io_Timeout", 5000)
                    }
                    3 -> {
                        removeMessages(3)
                        callback.onCommandError(camera.mUid, "controlMusic", null, "Socket_Io_Timeout", 5000)
                    }
                    4 -> {
                        removeMessages(4)
                        // watchLive is the one command case that passes 20000 instead of 5000 as
                        // the last argument.
                        callback.onCommandError(camera.mUid, "watchLive", null, "Socket_Io_Timeout", 20000)
                    }
                    5 -> {
                        removeMessages(5)
                        callback.onCommandError(camera.mUid, "push2talk", null, "Socket_Io_Timeout", 5000)
                    }
                    6 -> {
                        removeMessages(6)
                        callback.onCommandError(camera.mUid, "scanSensor", null, "Socket_Io_Timeout", 5000)
                    }
                    7 -> {
                        removeMessages(7)
                        callback.onCommandError(camera.mUid, "bindSensor", null, "Socket_Io_Timeout", 5000)
                    }
                    8 -> {
                        removeMessages(8)
                        callback.onCommandError(camera.mUid, "unbindSensor", null, "Socket_Io_Timeout", 5000)
                    }
                    9 -> {
                        removeMessages(9)
                        callback.onCommandError(camera.mUid, "updateFirmware", null, "Socket_Io_Timeout", 5000)
                    }
                    10 -> {
                        removeMessages(10)
                        callback.onCommandError(camera.mUid, "pingServer", null, "Socket_Io_Timeout", 5000)
                    }
                    11 -> {
                        removeMessages(11)
                        // Id 11 is the connection timeout armed in init. It goes to onCameraError
                        // instead of onCommandError, and only the findCamera reply removes it
                        // before it fires.
                        callback.onCameraError(camera.mUid, "Camera Connection Timeout")
                    }
                    12 -> {
                        removeMessages(12)
                        callback.onCommandError(camera.mUid, "switchBreathDetection", null, "Socket_Io_Timeout", 5000)
                    }
                }
            }
        }

        // Restricting transports to "websocket" skips the polling transport; the URL comes from
        // the camera's signaling host.
        socket = IO.Options().let {
            it.transports = arrayOf("websocket")
            val signalUrl = Endpoints.Hosts.signalUrl(host)
            IO.socket(signalUrl, it)
        }
        // Registered on the manager rather than the socket, so CameraSocketListener kind 0 can
        // attach a requestHeaders hook to each new transport.
        socket.io().on("transport", CameraSocketListener(this, 0))
        socket.on("connecting", SocketEventListener(this, 1))
        socket.on("connect", AppLoginListener2(this, 1))
        // CameraSocketListener kind 2 only reads the camera uid; it changes no client state.
        socket.on("disconnect", CameraSocketListener(this, 2))
        socket.on("error", SocketMessageListener(this, 2))
        socket.on("message", CameraSocketListener2(this, 2))
        socket.on("connect_error", SocketEventListener(this, 2))
        socket.on("connect_timeout", AppLoginListener2(this, 2))
        // Kind 3 routes every reply by its "method" field, cancelling the matching timeout.
        socket.on("messageReply", CameraSocketListener(this, 3))
        socket.on("breathReport", SocketMessageListener(this, 3))
        socket.on("noBreathDetected", SocketMessageListener(this, 0))
        socket.on("longBabyLeave", CameraSocketListener2(this, 0))
        socket.on("watchLive", SocketEventListener(this, 0))
        socket.on("heartbeat", AppLoginListener2(this, 0))
        // Kind 1 sends music reports to handleMusicStatus.
        socket.on("musicReport", CameraSocketListener(this, 1))
        socket.on("push2talk", SocketMessageListener(this, 1))
        socket.on("liveNoteReport", CameraSocketListener2(this, 1))
        // Called after every listener is attached, so the connection's first events are all seen.
        socket.connect()
        connectTrace = FirebasePerformance.getInstance().newTrace("socketConnect").also { it.start() }
        System.currentTimeMillis()
        // Arms the 10-second camera connection timeout. Login, then findCamera, must finish within
        // it, or onCameraError "Camera Connection Timeout" is reported.
        handler.sendEmptyMessageDelayed(11, 10000)
    }

    /**
     * Reached both from musicReport events and from messageReply replies with method musicStatus.
     * Either one cancels the musicStatus timeout. If the result object is missing, nothing is
     * forwarded.
     */
    fun handleMusicStatus(json: JSONObject) {
        handler.removeMessages(2)
        System.currentTimeMillis()
        json.optInt("id")
        json.toString()
        json.optJSONObject("result")?.let { callback.onMusicReport(camera.mUid, it) }
    }

    /**
     * Each command reply calls this before checking for success. A status of -7 therefore produces
     * onCameraError here and also onCommandError in the caller, since -7 is not 1. A null integer
     * or any other status does nothing.
     */
    fun checkCameraNotFound(integer: Int?) {
        if (integer != null && integer == -7)
        {
            callback.onCameraError(camera.mUid, "Cannot find this camera in server");
        }
    }

    interface CameraCallback {
        fun onAppLoginResult(p0: String, p1: JSONObject)
        fun onCameraError(p0: String, p1: String)
        fun onCameraFound(p0: String)
        fun onCameraStatusResult(p0: String, p1: JSONObject)
        fun onMusicReport(p0: String, p1: JSONObject)
        fun onBreathDetectionResult(p0: String, p1: JSONObject)
        fun onRecordReport(p0: String, p1: JSONObject)
        @Throws(JSONException::class)
        fun onWatchLiveResult(p0: String, p1: JSONObject)
        @Throws(JSONException::class)
        fun onMusicStatusReport(p0: JSONObject)
        @Throws(JSONException::class)
        fun onControlMusicResult(p0: String, p1: JSONObject)
        fun onCamSettingResult(p0: String, p1: JSONObject)
        @Throws(JSONException::class)
        fun onScanSensorResult(p0: String, p1: JSONObject)
        fun onBindSensorResult(p0: String, p1: JSONObject)
        fun onUnbindSensorResult(p0: String, p1: JSONObject)
        fun onUpdateFirmwareResult(p0: String, p1: JSONObject)
        fun onPingServerResult(p0: String, p1: JSONObject)
        /**
         * Called both by handler timeouts, which pass a null status, and by listener replies whose
         * status is not 1.
         */
        fun onCommandError(p0: String, p1: String, p2: Int?, p3: String, p4: Long?)
        fun onRawEvent( p0: JSONObject)
        fun onRawMessage( p0: JSONObject)
        fun onPush2TalkResult( p0: String, p1: JSONObject)
    }

}
