package com.teltavio.lollipop

import android.os.Looper
import app.manager.ParsePrimaryUserManager
import app.repository.CameraStatusHub
import app.repository.CameraStreamManager
import app.socket.CameraSocketClient
import app.socket.CameraSocketListener
import com.teltavio.lollipop.provider.LollipopContent
import messaging.MessagingManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A camera's signal-server replies over socket.io: whose session finds it, what an unanswered or refused command leaves. */
@RunWith(RobolectricTestRunner::class)
class CameraCommandRepliesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() { stopKoin() }

    /** The camera's client as LoadCameraCoroutine makes it, on a socket kept off the network: the test is the server. */
    private fun connect(manager: MessagingManager): CameraSocketClient {
        val camera = LollipopContent.BabyCamera().apply {
            mUid = "cam${System.nanoTime()}"; mSignalingHost = "us_stand-in"; mModel = "Lollipop"
            mUserUid = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        }
        return CameraSocketClient(camera, "", manager.cameraRegistry).also {
            it.socket.off()
            it.socket.disconnect()
            manager.cameraRegistry.cameras[camera.mUid] = it
        }
    }

    /** The server's "messageReply" to [method], as the socket hands it to the client's listener. */
    private fun CameraSocketClient.answer(method: String, result: JSONObject) = CameraSocketListener(this, 3)
        .call(JSONObject().put("method", method).put("id", System.currentTimeMillis().toInt()).put("result", result))

    private fun sessions(vararg cameras: Pair<String, String>) = JSONObject().put("status", 1).put("cameraSessionId",
        JSONArray(cameras.map { JSONObject().put("objectId", it.first).put("sessionId", it.second) }))

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun cameraIsFoundOnlyInItsOwnSessionAndUnansweredCommandsTimeOut() {
        signUpParent("replies")
        val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        val manager = MessagingManager.getInstance(app)
        val hub = CameraStatusHub.getInstance(app)
        val streams = CameraStreamManager.getInstance(app)

        // findCamera: another camera's session, or this camera's without a session id, is not this camera's:
        // the client is dropped and the camera's status is unknown
        val elsewhere = connect(manager)
        val elsewhereId = elsewhere.camera.mUid
        elsewhere.answer("findCamera", sessions("other" to "session-other", elsewhereId to ""))
        assertFalse(manager.cameraRegistry.cameras.containsKey(elsewhereId))
        assertEquals(2, hub.getCameraState(elsewhereId)!!.code)
        assertNull(hub.getCameraState(elsewhereId)!!.body)

        val silent = connect(manager) // never answered
        val found = connect(manager)
        val id = found.camera.mUid
        found.answer("findCamera", sessions("other" to "session-other", id to "session-$id"))
        assertTrue(found.cameraFound)
        // found: the app asks for the live url, then the status; the status answer names who else watches
        idleUntil { hub.getCameraState(id)?.code == 3 }
        found.answer("cameraStatus", JSONObject().put("status", 1).put("firmwareVersion", "2024060100")
            .put("watchLiveClients", JSONArray().put(JSONObject().put("userId", me).put("model", "this phone"))
                .put(JSONObject().put("userId", "grandma").put("model", "Pixel"))))
        val status = hub.getCameraState(id)!!
        assertEquals(1, status.code)
        assertTrue(status.body!!.mValid)
        assertEquals("2024060100", status.body!!.mFirmwareVersion)
        assertEquals(mapOf("grandma" to "Pixel"), status.body!!.watchClients) // the user's own watch is not counted

        // 11 s on: the unanswered camera's 10 s connect wait has ended it; the found camera's answers ended its waits,
        // and its live url (20 s wait) is not yet given up
        idleFor(11)
        assertFalse(manager.cameraRegistry.cameras.containsKey(silent.camera.mUid))
        assertEquals(2, hub.getCameraState(silent.camera.mUid)!!.code)
        assertTrue(manager.cameraRegistry.cameras.containsKey(id))
        assertEquals(1, hub.getCameraState(id)!!.code)
        assertTrue(streams.statusById[id]?.code != 2)
        idleFor(10)
        assertEquals(2, streams.statusById[id]!!.code)

        // a status request left unanswered: pending, then after 5 s failed with an empty status
        manager.sendCameraStatusRequest(id)
        assertEquals(3, hub.getCameraState(id)!!.code)
        idleFor(4)
        assertEquals(3, hub.getCameraState(id)!!.code)
        idleFor(2)
        assertEquals(2, hub.getCameraState(id)!!.code)
        assertFalse(hub.getCameraState(id)!!.body!!.mValid)
    }

    @Test
    fun refusedSettingIsAFailureAndAnUnknownCameraIsDropped() {
        signUpParent("refused")
        val manager = MessagingManager.getInstance(app)
        val heard = mutableListOf<String>()
        manager.cameraSettingsListener = object : MessagingManager.CameraSettingsListener {
            override fun onSettingsRequested(cameraId: String) { heard += "failed" }
            override fun onSettingsChanged(cameraId: String) { heard += "saved" }
        }
        try {
            val client = connect(manager)
            val id = client.camera.mUid
            client.answer("findCamera", sessions(id to "session-$id"))
            client.answer("camSetting", JSONObject().put("status", 1).put("nightVision", 1))
            client.answer("camSetting", JSONObject().put("status", 0).put("message", "busy"))
            assertEquals(listOf("saved", "failed"), heard)
            assertTrue(manager.cameraRegistry.cameras.containsKey(id)) // a refusal keeps the connection
            // -7: the server knows no such camera: a failure, and the camera's connection is dropped
            client.answer("camSetting", JSONObject().put("status", -7).put("message", "no camera"))
            assertEquals(listOf("saved", "failed", "failed"), heard)
            assertFalse(manager.cameraRegistry.cameras.containsKey(id))
        } finally {
            manager.cameraSettingsListener = null
        }
    }
}
