package com.teltavio.lollipop

import androidx.startup.InitializationProvider
import app.repository.CameraRepository
import app.repository.CameraStatusHub
import com.teltavio.lollipop.ui.activity.HomePageActivity
import messaging.MessagingManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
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
        // the providers start on the main thread, as at process start (androidx.startup: the process lifecycle)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val cameraId = signUpWithNursery("mqtt")
        val cameras = GlobalContext.get().get<CameraRepository>()
        // the camera names its address on the home network on its record
        serverAsMaster("classes/camera/$cameraId", JSONObject().put("internal_live_url", "192.168.1.20"), "PUT")

        // the app in the foreground (MessagingManager watches the camera table), then the cameras are fetched
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        onBackground { cameras.refreshAllCameras() }

        // MqttClient fetches its keys (getCameraMQTTKeyLink), connects over TLS, subscribes, and asks for the status
        idleUntil { MessagingManager.getInstance(app).connectionManager.canSend(cameraId) }
        idleUntil { CameraStatusHub.getInstance(app).getCameraState(cameraId)?.code == 1 }
        assertTrue(CameraStatusHub.getInstance(app).getCameraState(cameraId)!!.body!!.mValid)
    }
}
