package com.teltavio.lollipop

import androidx.startup.InitializationProvider
import app.socket.LiveQueryClient
import com.teltavio.lollipop.ui.activity.HomePageActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** With the app in the foreground, LiveQuery logs in over socket.io and hears of a camera changed on the server. */
@RunWith(RobolectricTestRunner::class)
class LiveQueryTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun cameraChangedOnTheServerReachesTheLiveQueryListeners() {
        val app = RuntimeEnvironment.getApplication()
        // the providers start on the main thread, as at process start (androidx.startup: the process lifecycle)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val cameraId = signUpWithNursery("livequery")

        // the app comes to the foreground: LollipopApplication.onAppStart connects LiveQuery, which logs in
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        val client = LiveQueryClient.getInstance()
        idleUntil { client.socket.connected() && !client.handler.hasMessages(0) } // only an accepted appLogin clears the restart
        val heard = java.util.concurrent.CopyOnWriteArrayList<String>() // the socket's thread adds while the test reads
        client.messageListeners.add(object : LiveQueryClient.MessageListener { // as the camera list listens
            override fun onMessage(message: String) { heard += message }
        })

        // the camera saves a change of its own on the server
        serverAsMaster("classes/camera/$cameraId", JSONObject().put("name", "Nursery 2"), "PUT")
        idleUntil { cameraId in heard }
    }
}
