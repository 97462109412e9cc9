/*
 * Relays camera socket callbacks to a single SocketEventListener, mostly under different method
 * names, one listener method per callback. It keeps the camera clients in a map keyed by camera
 * id. A camera error is reported first, and then that camera's client is disconnected. The
 * installation id is read once, at construction.
 */
package app.socket

import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import com.teltavio.lollipop.data.ParsePrimaryInstallation
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

class CameraSocketRelay(val listener: SocketEventListener) :
    CameraSocketClient.CameraCallback {

    /**
     * Receives the relayed events. The method names do not match the callback names, so follow the
     * overrides below to see which callback feeds which method.
     */
    interface SocketEventListener {
        fun onError(camera: String, message: String)
        fun onStatus(camera: String, operation: String, code: Int?, message: String?, timestamp: Long?)
        fun onUpdate(camera: String, data: JSONObject)

        @Throws(JSONException::class)
        fun onSettings(data: JSONObject)
        fun onNotify(camera: String, data: JSONObject)
        fun onConfig(data: JSONObject)
        fun onTask(data: JSONObject)
        fun onRecord(camera: String, data: JSONObject)
        fun onChange2(camera: String, data: JSONObject)
        @Throws(JSONException::class)
        fun onReply(camera: String, data: JSONObject)
        @Throws(JSONException::class)
        fun onRequest(camera: String, data: JSONObject)

        fun onSync(camera: String, data: JSONObject)
        fun onDelete(camera: String, data: JSONObject)
        fun onResultReceived(camera: String, data: JSONObject)
        fun onState(camera: String, data: JSONObject)

        fun onClose(camera: String)
        fun onPreview(camera: String, data: JSONObject)
        @Throws(JSONException::class)
        fun onSignal(camera: String, data: JSONObject)
        fun onEvent(camera: String, data: JSONObject)
        fun onStream(camera: String, data: JSONObject)
    }

    /**
     * The first read of value resolves the manager from Koin. Because the init block reads it,
     * Koin must be started before this class is built.
     */
    val configLazy: Lazy<ParsePrimaryUserManager> = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)

    val cameras = ConcurrentHashMap<String, CameraSocketClient>()


    var installationId: String = ""


    init {
        // Falls back to an empty string when the manager has no installation.
        installationId = configLazy.value.installation?.installationId ?: ""
    }

    /**
     * The listener hears about the error while the client is still in the map. Only after that is
     * the client removed and shut down.
     */
    override fun onCameraError(camera: String, message: String) {
        listener.onError(camera, message)
        disconnect(camera)
    }

    // Removes the camera's client and shuts its socket down
    fun disconnect(camera: String?) {
        // remove both looks up and drops the entry, so a second disconnect for the same camera
        // finds nothing and does nothing.
        val client = cameras.remove(camera)
        if (client != null) {
            client.camera.mUid
            // Drops every pending callback and message, so no scheduled work runs for a client
            // that is gone.
            client.handler.removeCallbacksAndMessages(null)
            client.connected = false
            client.socket.disconnect()
        }
    }

    /**
     * Command errors become status updates. Unlike onCameraError, they leave the client connected.
     */
    override fun onCommandError(camera: String, operation: String, code: Int?, message: String, timestamp: Long?) {
        listener.onStatus(camera, operation, code, message, timestamp)
    }

    override fun onBreathDetectionResult(camera: String, data: JSONObject) {
        listener.onUpdate(camera, data)
    }

    /**
     * A JSONException from onSettings is not caught here and reaches whoever invoked the callback.
     */
    @Throws(JSONException::class)
    override fun onMusicStatusReport(data: JSONObject) {
        listener.onSettings(data)
    }

    override fun onPingServerResult(camera: String, data: JSONObject) {
        listener.onNotify(camera, data)
    }

    /**
     * No camera id travels with this data, so the listener cannot tell which camera sent it.
     */
    override fun onRawMessage(data: JSONObject) {
        listener.onConfig(data)
    }

    override fun onRawEvent(data: JSONObject) {
        listener.onTask(data)
    }

    override fun onBindSensorResult(camera: String, data: JSONObject) {
        listener.onRecord(camera, data)
    }

    override fun onCamSettingResult(camera: String, data: JSONObject) {
        listener.onChange2(camera, data)
    }

    @Throws(JSONException::class)
    override fun onScanSensorResult(camera: String, data: JSONObject) {
        listener.onReply(camera, data)
    }

    @Throws(JSONException::class)
    override fun onControlMusicResult(camera: String, data: JSONObject) {
        listener.onRequest(camera, data)
    }

    override fun onUpdateFirmwareResult(camera: String, data: JSONObject) {
        listener.onSync(camera, data)
    }

    override fun onMusicReport(camera: String, data: JSONObject) {
        listener.onDelete(camera, data)
    }

    override fun onRecordReport(camera: String, data: JSONObject) {
        listener.onResultReceived(camera, data)
    }

    override fun onUnbindSensorResult(camera: String, data: JSONObject) {
        listener.onState(camera, data)
    }

    /**
     * Becomes onClose, carrying only the camera id.
     */
    override fun onCameraFound(camera: String) {
        listener.onClose(camera)
    }

    override fun onPush2TalkResult(camera: String, data: JSONObject) {
        listener.onPreview(camera, data)
    }

    /**
     * Any JSONException thrown by onSignal propagates out of this callback.
     */
    @Throws(JSONException::class)
    override fun onAppLoginResult(camera: String, data: JSONObject) {
        listener.onSignal(camera, data)
    }

    override fun onWatchLiveResult(camera: String, data: JSONObject) {
        listener.onEvent(camera, data)
    }

    override fun onCameraStatusResult(camera: String, data: JSONObject) {
        listener.onStream(camera, data)
    }
}
