/*
 * Feeds Parse-style push JSON through the app's FCM messaging service and reads back what the
 * shadow NotificationManager holds. The routing test depends on order. A push before sign-in, a
 * payload that is not valid JSON, and a breath push with its preference off must each post
 * nothing. Only then does single() see the share push, and the unknown action brings the count to
 * two. The second test parses PushData with Moshi, writes it to a Parcel and reads it back, and it
 * must come out equal with nothing left unread.
 */
package com.teltavio.lollipop

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import androidx.core.app.NotificationCompat
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.google.firebase.messaging.FirebaseMessagingService
import com.squareup.moshi.Moshi
import com.teltavio.lollipop.push.PushData
import com.teltavio.lollipop.service.LollipopFirebaseMessagingService
import com.teltavio.lollipop.ui.activity.HomePageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** PushReceiver's routing: what it drops or silences, the channel and back stack per category, loc-key fallbacks; the push's parcel form. */
@RunWith(RobolectricTestRunner::class)
class PushRoutingTest {
    @After
    fun tearDown() = stopKoin()

    /**
     * A getter, so the application is read fresh each time it is used.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Lists every notification posted so far in this test, because deliveries do not clear earlier
     * ones.
     */
    private fun shown(): List<Notification> = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** A push as FCM hands it to the app's messaging service (Parse's "data" JSON in the message's data). */
    private fun deliver(data: String) {
        // The message carries only the "data" extra, so routing here depends on the action inside
        // the JSON.
        val message = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("data", data)
        // create then startCommand runs the service as the system would for one delivered message.
        Robolectric.buildService(LollipopFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        // Runs the work posted to the main looper so the notification exists before the assertions
        // run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pushesAreDroppedSilencedOrRoutedByCategory() {
        // Sent before any sign-up, so the receiver has no user to route it to.
        deliver("""{"action":"noiseEvent","cid":"cam1","createTime":1000,"alert":{"title":"Nursery","body":"Noise"}}""")
        assertTrue("no one signed in: dropped", shown().isEmpty())

        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "route${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
        // The JSON is cut off after "alert", so parsing fails and nothing is shown.
        deliver("""{"action":"noiseEvent","alert":""")
        assertTrue("a payload that is not JSON: dropped", shown().isEmpty())
        // commit writes the switch synchronously, so the receiver reads false when the breath push
        // arrives.
        context.getSharedPreferences("lollipop_cam", 0).edit().putBoolean("breathing_notification_breath_normal", false).commit()
        deliver("""{"action":"breathBabyLeave","cid":"cam1","createTime":2000,"alert":{"title":"Crib","body":"Baby left"}}""")
        assertTrue("breath-normal notifications switched off", shown().isEmpty())

        // A share push: the permission channel, Home then the inbox's permission page, the "others" flag.
        deliver("""{"action":"shareCameraFromOther","createTime":3000,
            "alert":{"title-loc-key":"event_title_too_dry","title-loc-args":["40"],"body":"Grandma shared a camera"}}""")
        // single() also proves that the three earlier pushes posted nothing.
        val share = shown().single()
        assertEquals("0031_permission", share.channelId)
        // The title comes from title-loc-key formatted with the argument "40", not from a literal
        // title.
        assertEquals(context.getString(R.string.event_title_too_dry, "40"), share.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Grandma shared a camera", share.extras.getString(NotificationCompat.EXTRA_TEXT))
        // The content intent holds a list of intents, which is the back stack opened on tap.
        val stack = shadowOf(share.contentIntent).savedIntents
        assertEquals(listOf(HomePageActivity::class.java.name, MainActivity::class.java.name), stack.map { it.component?.className })
        assertEquals(10, stack.last().getIntExtra(MainActivity.EXTRA_TYPE, -1))
        val flags = context.getSharedPreferences("lollipop_cam", 0)
        // A share push marks an unread notification but not an unread event.
        assertTrue(flags.getBoolean("has_unread_notification", false))
        assertFalse(flags.getBoolean("has_unread_event", false))

        // An action the app doesn't know: the general channel, Home only; a loc-key with no string keeps the raw body.
        deliver("""{"action":"somethingNew","createTime":4000,"alert":{"title":"News","body":"Raw body","loc-key":"no_such_string"}}""")
        // Filtered by channel because the share notification from earlier is still posted.
        val general = shown().single { it.channelId == "0043_general" }
        // The loc-key names no string resource, so the body falls back to the raw "body" text.
        assertEquals("Raw body", general.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals(listOf(HomePageActivity::class.java.name), shadowOf(general.contentIntent).savedIntents.map { it.component?.className })
        // Exactly the share and general notifications: none of the dropped pushes posted anything
        // later.
        assertEquals(2, shown().size)
    }

    @Test
    fun pushParsedFromJsonSurvivesItsParcel() {
        val adapter = Moshi.Builder().build().adapter(PushData::class.java)
        val before = System.currentTimeMillis()
        val bare = adapter.fromJson("""{"action":"breathNotBreathing","alert":{"body":"No breath"}}""")!!
        // With no createTime in the JSON, the value is the time of parsing, so it is at least the
        // time read just before.
        assertTrue("no createTime: the time it was read", bare.createTime >= before)
        assertNull(bare.eventTime)
        val full = adapter.fromJson("""{"createTime":5,"action":"cvrTimelapse","cid":"c1","eid":"e1","eventTime":7,
            "video_summary_id":"v1","link":"https://x.example/l","files":[{"url":"a.mp4"},{"url":"b.mp4"}],
            "alert":{"title":"T","title-loc-key":"tk","title-loc-args":["x"],"body":"B","loc-key":"bk","loc-args":["y","z"]}}""")!!
        // The alert's loc-args are exposed as textArgs, in order.
        assertEquals(listOf("y", "z"), full.alert.textArgs)
        // Both the minimal push with its null fields and the full one must survive the round trip.
        for (push in listOf(bare, full)) {
            val parcel = Parcel.obtain()
            push.writeToParcel(parcel, 0)
            // The write left the position at the end, so it is rewound before reading.
            parcel.setDataPosition(0)
            assertEquals(push, PushData.CREATOR.createFromParcel(parcel))
            // Zero bytes left means the reader consumed exactly what writeToParcel wrote.
            assertEquals(0, parcel.dataAvail())
            parcel.recycle()
        }
    }
}
