package com.teltavio.lollipop

import android.os.Looper
import app.repository.CameraRepository
import com.teltavio.lollipop.media.AlarmService
import com.teltavio.lollipop.media.StreamingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The bound service keeps a session per camera, plays one in the background under its notification, and raises the alarm when it drops. */
@RunWith(RobolectricTestRunner::class)
class StreamingServiceTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun backgroundPlayShowsItsNotificationAndAlarmsWhenTheCameraDrops() {
        val app = RuntimeEnvironment.getApplication()
        signUpWithNursery("stream")
        onBackground { GlobalContext.get().get<CameraRepository>().refreshAllCameras() } // as the camera list's MainViewModel does

        // bound as the camera list binds it: a session per camera of the local table
        val intent = StreamingService.createIntent(app)
        val controller = Robolectric.buildService(StreamingService::class.java, intent).create()
        val service = controller.get()
        service.onBind(intent)
        idleUntil { service.sessions.size == 1 }
        val cameraId = service.sessions.keyAt(0)

        // the list's background-play button (CameraListFragment.onBackgroundPlayClick), then the list goes away
        assertTrue(service.startBackgroundPlay(cameraId))
        service.sessions[cameraId]!!.setRtspFallback(true)
        service.startService(StreamingService.createIntent(service))
        service.startForegroundNotification()
        controller.unbind()
        val shown = shadowOf(service).lastForegroundNotification!!
        assertEquals(app.getString(R.string.notification_background_title), shown.extras.getString("android.title"))
        assertTrue(service.isBackgroundPlayEnabled(cameraId))

        // the camera never comes up: after the user's alarm delay (10 s by default) the alarm service starts
        // (the session's 25 s source timeout, then the delay, counted on the clock the app's coroutines read)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(37))
        val started = mutableListOf<String?>() // the delay runs on real time: polled without idling (60 s at most)
        val end = System.currentTimeMillis() + 60_000
        while (AlarmService::class.java.name !in started && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            generateSequence { shadowOf(app).nextStartedService }.mapTo(started) { it.component?.className }
        }
        assertEquals(listOf(StreamingService::class.java.name, AlarmService::class.java.name), started)
    }

    @Test
    fun comingBackWithNothingInTheBackgroundShowsNoNotification() {
        val intent = StreamingService.createIntent(RuntimeEnvironment.getApplication())
        // the camera list binds it, goes away and comes back, with no camera playing in the background
        val controller = Robolectric.buildService(StreamingService::class.java, intent).create().bind()
        controller.unbind().rebind()
        assertNull(shadowOf(controller.get()).lastForegroundNotification)
        controller.destroy()
    }
}
