/*
 * Feeds breathing pushes into the app the way the platform would, then checks their effects on
 * notifications, WorkManager and started activities. Each test first signs up an account. The
 * no-breath test starts androidx.startup's provider so that WorkManager is initialized, delivers
 * the push through the messaging service's start command, and follows the alarm work, its
 * notification and the alert screen's OK through to the stop work and the home screen. The second
 * test, and the end of the first, send a fake-push broadcast instead.
 */
package com.teltavio.lollipop

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import app.result.Result3
import com.google.firebase.messaging.FirebaseMessagingService
import com.teltavio.lollipop.breathing.NoBreathDetectedActivity
import com.teltavio.lollipop.push.StopMusicWorker
import com.teltavio.lollipop.service.LollipopFirebaseMessagingService
import com.teltavio.lollipop.ui.activity.HomePageActivity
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException

/** Breathing pushes: a no-breath push rings the alarm and opens the alert screen; the dev fake push notifies. */
@RunWith(RobolectricTestRunner::class)
class BreathPushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read returns the notifications posted up to that moment rather than a list
     * fixed at construction.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @After
    fun tearDown() { stopKoin() }

    private fun signUp() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "breath${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
    }

    @Test
    fun noBreathPushRingsAlarmAndOkOnTheAlertScreenStopsIt() {
        signUp()
        // WorkManager is brought up the way the app's startup provider does it, before the push
        // schedules any work.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup") // WorkManager, as at process start
        // Every MediaPlayer source reports a 60000 ms duration, so the alarm's player can prepare
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) } // the alarm sound "plays"
        val push = """{"action":"breathNotBreathing","cid":"cam1","alert":{"title":"Nursery","body":"No breath"}}"""
        // The intent carries the messaging-event action, with the JSON under the data extra and
        // the channel name beside it. startCommand(0, 1) then delivers it to the created service.
        val message = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("data", push).putExtra("channel", "breath")
        Robolectric.buildService(LollipopFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        val works = WorkManager.getInstance(app)
        // singleOrNull is null for zero or for several works, so the wait passes only when exactly
        // one no_breath_event work is running.
        idleUntil { works.getWorkInfosByTag("no_breath_event").get().singleOrNull()?.state == WorkInfo.State.RUNNING }
        // ongoing alarm with a dismiss action; the worker then saves its id, which the dismiss reads
        idleUntil { notifications.any { it.channelId == "0091_alarm_sound" } && AppUtils.getIntPrefOrDefault(app, "play_music_notification_id", -1) != -1 }
        val alarm = notifications.single { it.channelId == "0091_alarm_sound" }
        assertEquals("Nursery", alarm.extras.getString(NotificationCompat.EXTRA_TITLE))
        // single() also proves the alarm has exactly one action.
        assertEquals(app.getString(R.string.common_get_dismiss), alarm.actions.single().title)

        // The test does not start the alert screen itself. It reads the intent the application
        // started and builds the activity from that same intent.
        val alert = shadowOf(app).nextStartedActivity
        assertEquals(NoBreathDetectedActivity::class.java.name, alert.component?.className)
        val screen = Robolectric.buildActivity(NoBreathDetectedActivity::class.java, alert).setup().get()
        screen.findViewById<View>(R.id.ok).performClick()
        // No no_breath_event work left, plus a single play_sound_work entry tagged
        // StopMusicWorker, shows that the unique work was replaced rather than appended to.
        idleUntil { works.getWorkInfosByTag("no_breath_event").get().isEmpty() } // the stop work replaced the alarm work
        assertTrue(works.getWorkInfosForUniqueWork("play_sound_work").get().single().tags.contains(StopMusicWorker::class.java.name))
        idleUntil { notifications.none { it.channelId == "0091_alarm_sound" } }
        assertTrue(screen.isFinishing)
        assertEquals(HomePageActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        // an event with the alarm sound on, whose saved ringtone can't be opened, rings the default alarm
        AppUtils.saveBoolean(app, "play_with_alarm_sound", true)
        // ShadowMediaPlayer is told to throw IOException for this URI, so playing the saved
        // ringtone fails. The last wait passes only if an alarm-channel notification is posted
        // anyway.
        val gone = "content://media/external/audio/media/404"
        AppUtils.saveString(app, "ringtone_uri", gone)
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(gone)), IOException("cannot open"))
        val event = """{"action":"breathNoBaby","cid":"cam1","alert":{"title":"Nursery","body":"Baby not found"}}"""
        app.sendBroadcast(Intent("com.teltavio.lollipop.breathing.fake_push_action").setPackage(app.packageName).putExtra("EXTRA_PUSH_DATA", event))
        idleUntil { notifications.any { it.channelId == "0091_alarm_sound" } }
    }

    @Test
    fun fakePushBroadcastShowsBreathNotification() {
        signUp()
        // In this test the alarm-sound preference is never set, and the same breathNoBaby event is
        // expected on the normal breath channel with its title and body copied.
        val push = """{"action":"breathNoBaby","cid":"cam1","alert":{"title":"Nursery","body":"Baby not found"}}"""
        app.sendBroadcast(Intent("com.teltavio.lollipop.breathing.fake_push_action").setPackage(app.packageName).putExtra("EXTRA_PUSH_DATA", push))
        idleUntil { notifications.isNotEmpty() }
        val shown = notifications.single()
        assertEquals("0051_breath_normal", shown.channelId)
        assertEquals("Nursery", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Baby not found", shown.extras.getString(NotificationCompat.EXTRA_TEXT))
    }
}
