/*
 * Keeps one MQTT client per camera id, answers whether a camera is connected or can take commands,
 * and forwards command results and failures to one optional listener.
 */
package app.mqtt

import android.content.Context
import com.teltavio.lollipop.LollipopApplication
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class CameraConnectionRegistry(val context: Context) : MqttClient.MqttClientListener {
    interface CameraEventListener {
        fun onCameraMessage(cameraId: String, type: String, payload: JSONObject)
        fun onCameraEvent(cameraId: String, event: String, code: Int?, message: String?, timestamp: Long?)
    }

     val repositoryLazy = lazy { LollipopApplication.getInstance(context).cameraPreferences }
    var listener: CameraEventListener? = null

    /*
     * connections maps each camera id to its mqtt client
     * an entry is removed when its camera is closed
     */
    val connections = ConcurrentHashMap<String, MqttClient>()

    /**
     * Sending needs a subscribed, connected client with fewer than 10 messages in flight; an
     * unknown camera id yields false through the == true check.
     */
    fun canSend(cameraId: String) = connections[cameraId]?.let{ it.subscribed && it.client.isConnected && it.client .inFlightMessageCount < 10 } == true

    /**
     * Same as canSend but without the in-flight limit, so a busy client can be connected while
     * canSend is false.
     */
    fun isConnected(cameraId: String) = connections[cameraId]?.let { it.subscribed && it.client.isConnected } == true

    override fun onReady(cameraId: String) {}
    /**
     * After removal, canSend and isConnected return false for that camera.
     */
    override fun onDisconnected(cameraId: String) { connections.remove(cameraId) }

    override fun onCommandFailed(cameraId: String, event: String, code: Int?, message: String?,
            timestamp: Long?) {
        listener?.onCameraEvent(cameraId, event, code, message, timestamp)
    }

    override fun onCommandResult(cameraId: String, type: String, payload: JSONObject)  {
        payload.takeIf { type != "liveNote" }?.toString()
        listener?.onCameraMessage(cameraId, type, payload)
    }
}
