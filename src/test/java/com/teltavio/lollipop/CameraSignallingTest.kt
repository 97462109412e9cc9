package com.teltavio.lollipop

import androidx.startup.InitializationProvider
import app.repository.CameraRepository
import app.repository.CameraStatusHub
import app.repository.CameraStreamManager
import com.teltavio.lollipop.ui.activity.HomePageActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app signs in at its camera's signal server over socket.io, finds the camera, and gets its live url and status back. */
@RunWith(RobolectricTestRunner::class)
class CameraSignallingTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun cameraOnItsSignalServerAnswersWatchLiveAndStatus() {
        val app = RuntimeEnvironment.getApplication()
        // the providers start on the main thread, as at process start (androidx.startup: the process lifecycle)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val cameraId = signUpWithNursery("signal")
        val cameras = GlobalContext.get().get<CameraRepository>()
        // the camera names its signal server's region on its record
        serverAsMaster("classes/camera/$cameraId", JSONObject().put("signaling_host", "us-east-1_prod"), "PUT")

        // the app in the foreground (MessagingManager watches the camera table), then the cameras are fetched
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        onBackground { cameras.refreshAllCameras() }

        // appLogin, findCamera, then watchLive and cameraStatus go out; the camera's answers come back
        val streams = CameraStreamManager.getInstance(app)
        idleUntil { streams.statusById[cameraId]?.code == 1 }
        assertEquals("rtmp://127.0.0.1:1935/live/$cameraId", streams.statusById[cameraId]!!.body)
        idleUntil { CameraStatusHub.getInstance(app).getCameraState(cameraId)?.code == 1 }
        assertTrue(CameraStatusHub.getInstance(app).getCameraState(cameraId)!!.body!!.mValid)
    }
}
