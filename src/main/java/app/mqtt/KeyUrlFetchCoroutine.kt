/*
 * Fetches the MQTT key for the client's camera object id from the application's cloud repository.
 */
package app.mqtt

import com.teltavio.lollipop.LollipopApplication

internal class KeyUrlFetchCoroutine(private val mqtt: MqttClient) {
    suspend operator fun invoke() = LollipopApplication.getInstance(mqtt.context).cloudRepository.value.getMqttKey(mqtt.cameraObjectId)
}
