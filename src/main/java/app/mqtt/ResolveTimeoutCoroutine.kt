package app.mqtt

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.json.JSONObject
import kotlin.coroutines.resume

internal class ResolveTimeoutCoroutine(private val client: MqttClient) {
    // Asks the camera for its status and waits up to two seconds for a message on a "return" topic.
    suspend operator fun invoke(): String? = withTimeoutOrNull(2_000) { CameraStatusRequest(client).invoke() }

    internal class CameraStatusRequest(private val mqtt: MqttClient) {
        /**
         * Suspends until the callback resumes it; when the two-second timeout cancels it, invoke
         * returns null.
         */
        suspend operator fun invoke() = suspendCancellableCoroutine<String> { cont ->
            val mqttClient = mqtt.client
            // Paho keeps a single callback per client, so this replaces any earlier one.
            mqttClient.setCallback(ResolveCallback(mqttClient, cont))
            cont.invokeOnCancellation {
                // A lost connection makes unsubscribe throw, which a cancellation handler must not.
                try {
                    mqttClient.unsubscribe("+/+/return")
                } catch (e: MqttException) {
                    e.toString()
                }
                mqttClient.setCallback(null)
            }
            // Subscribes before publishing, so a reply that comes back quickly is not missed.
            mqttClient.subscribe("+/+/return", 0)

            val params = JSONObject()
            params.put("method", "cameraStatus")
            params.put("id", 0)

            val msgTopic = "${mqtt.cameraObjectId}/cameraStatus"
            mqttClient.publish(msgTopic, MqttMessage(params.toString().toByteArray()))
        }

        class ResolveCallback(
                private val client: MqttAsyncClient,
                private val cont: CancellableContinuation<String>
        ) : MqttCallback {
            override fun connectionLost(e: Throwable?) {}
            override fun messageArrived(s: String?, message: MqttMessage?) {
                // Drops the subscription on the first message, so later replies do not come
                // through it.
                client.unsubscribe("+/+/return")
                // Resumes with the first segment of the reply topic, the camera id
                if (cont.isActive) cont.resume(s?.substringBefore('/') ?: "")
            }
            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        }
    }
}
