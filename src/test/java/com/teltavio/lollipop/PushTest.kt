package com.teltavio.lollipop

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.google.firebase.messaging.FirebaseMessagingService
import com.teltavio.lollipop.service.LollipopFirebaseMessagingService
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push reaches the app's FCM service and ends as a notification; a new token reaches the server. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @After
    fun tearDown() = stopKoin()
    @Test
    fun noisePushShowsNotificationAndNewTokenIsUploaded() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "push${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
        // A noise push as FCM delivers it: Parse's "data" JSON and "channel" in the message's data.
        val push = """{"action":"noiseEvent","cid":"cam1","alert":{"title":"Nursery","body":"Noise detected"}}"""
        val message = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("data", push).putExtra("channel", "noise")
        val controller = Robolectric.buildService(LollipopFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val context = RuntimeEnvironment.getApplication(); val manager = context.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("0012_noise", shown.channelId)
        assertEquals(context.getString(R.string.settings_notification_noise), manager.getNotificationChannel("0012_noise").name)
        assertEquals("Nursery", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Noise detected", shown.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertNotNull(shown.getLargeIcon()) // the app icon
        // The app's start-up task registers the installation; the new token then goes to the server.
        val objectId = onBackground({ it.isNotEmpty() }) { Thread.sleep(20); users.installation?.objectId ?: "" }
        controller.get().onNewToken("token-$email")
        val remote = onBackground({ it == "token-$email" }) { Thread.sleep(20); users.installationStore.fetchInstallation(objectId)?.deviceToken }
        assertEquals("token-$email", remote)
    }
}
