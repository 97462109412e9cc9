package com.teltavio.lollipop

import app.repository.CameraStatusHub
import messaging.MessagingManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app reaches its camera's MQTT broker with the keys the server links, subscribes, and its status request comes back answered. */
@RunWith(RobolectricTestRunner::class)
class CameraMqttTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun cameraAnswersStatusOverMqtt() {
        val app = RuntimeEnvironment.getApplication()
        // the camera names its address on the home network on its record; the app in the foreground (MessagingManager
        // watches the camera table), then the cameras are fetched
        val cameraId = homeWithNursery("mqtt", JSONObject().put("internal_live_url", "192.168.1.20"))

        // MqttClient fetches its keys (getCameraMQTTKeyLink), connects over TLS, subscribes, and asks for the status
        idleUntil { MessagingManager.getInstance(app).connectionManager.canSend(cameraId) }
        var state = CameraStatusHub.getInstance(app).getCameraState(cameraId) // the answer itself, as a later request clears the hub's copy
        idleUntil { state = CameraStatusHub.getInstance(app).getCameraState(cameraId); state?.code == 1 }
        assertTrue(state!!.body!!.mValid)
    }
}
