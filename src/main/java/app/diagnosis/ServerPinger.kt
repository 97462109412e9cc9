/*
 * Asks a camera to ping a server host and passes the answer to a DetectionCallback. start
 * registers this object as the MessagingManager's ping listener. It then sends a pingServer
 * request over the camera's MQTT connection if that is connected, and otherwise over its
 * registered socket session; destroy clears the listener. Replies arrive through onPingData, which
 * reports the first entry of the "ping" array, and onPing, which finishes the session.
 */
package app.diagnosis

import android.content.Context
import detection.DetectionCallback
import detection.DetectionSession
import messaging.MessagingManager
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.json.JSONArray
import org.json.JSONObject

class ServerPinger constructor(private val context: Context, private val cameraId: String, private val serverHost: String, private val callback: DetectionCallback): DetectionSession, MessagingManager.PingListener {
    val callbackId = 7

    override fun destroy() {
        val messagingManager = MessagingManager.getInstance(context)
        messagingManager.pingListener = null
    }
    override fun start() {
        val messagingManager = MessagingManager.getInstance(context)
        messagingManager.pingListener = this
        val hosts = JSONArray().put(serverHost)
        // Both transports send these params: the host as a one-element JSON array and a 3 second
        // timeout.
        val params = hashMapOf<String, Any>("host" to hosts, "timeoutSec" to 3)
        if (messagingManager.connectionManager.isConnected(cameraId)) {
            val client = messagingManager.connectionManager.connections[cameraId]
            if (client != null) {
                val message = JSONObject()
                message.put("method", "pingServer")
                val paramsJson = JSONObject()
                for ((key, value) in params) {
                    paramsJson.put(key, value)
                }
                message.put("params", paramsJson)
                message.put("id", 0)
                client.publishMessage(
                    "${client.cameraObjectId}/pingServer",
                    MqttMessage(message.toString().toByteArray(Charsets.UTF_8))
                )
                // Queues message 7 on the connection's timeout handler 5 seconds after sending,
                // two seconds past the requested timeout.
                client.timeoutHandler.sendEmptyMessageDelayed(7, 5000L)
            }
        } else {
            val session = messagingManager.cameraRegistry.cameras[cameraId]
            if (session != null) {
                val message = JSONObject()
                message.put("method", "pingServer")
                val paramsJson = JSONObject()
                // Socket requests also carry the camera's mUid as cameraObjectId, which the MQTT
                // path puts in the topic instead.
                paramsJson.put("cameraObjectId", session.camera.mUid)
                for ((key, value) in params) {
                    paramsJson.put(key, value)
                }
                message.put("params", paramsJson)
                // Here the request id is the millisecond clock truncated to Int; the MQTT path
                // always uses 0.
                message.put("id", System.currentTimeMillis().toInt())
                session.socket.emit("message", message)
                session.handler.sendEmptyMessageDelayed(10, 5000L)
            }
        }
    }
    override fun onPingData(cameraId: String, resultJson: JSONObject?) {
        // A null result, a missing array or an empty array each pass null to recordResult.
        val pingJsonArray = resultJson?.optJSONArray("ping")
        val pingJson = pingJsonArray?.optJSONObject(0)
        callback.recordResult(callbackId, pingJson)
    }

    override fun onPing(cameraId: String) {
        callback.finish(callbackId)
    }
}
