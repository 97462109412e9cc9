package com.teltavio.lollipop

import app.repository.CameraStatusHub
import app.repository.CameraStreamManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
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
        // the camera names its signal server's region on its record; the app in the foreground (MessagingManager
        // watches the camera table), then the cameras are fetched
        val cameraId = homeWithNursery("signal", JSONObject().put("signaling_host", "us-east-1_prod"))

        // appLogin, findCamera, then watchLive and cameraStatus go out; the camera's answers come back
        val streams = CameraStreamManager.getInstance(app)
        idleUntil { streams.statusById[cameraId]?.code == 1 }
        assertEquals("rtmp://127.0.0.1:1935/live/$cameraId", streams.statusById[cameraId]!!.body)
        var state = CameraStatusHub.getInstance(app).getCameraState(cameraId) // the answer itself, as a later request clears the hub's copy
        idleUntil { state = CameraStatusHub.getInstance(app).getCameraState(cameraId); state?.code == 1 }
        assertTrue(state!!.body!!.mValid)
    }
}
