/*
 * Creates a promotion record in the signed-up user's inbox directly through the server's REST API
 * with master key headers. It waits past the next whole second, then hosts NotificationFragment
 * alone. It checks that exactly one row shows the record's title and body, and that a tap on the
 * row opens the record's link.
 */
package com.teltavio.lollipop

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.inbox.NotificationFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A message the server put in the user's inbox shows on the inbox's notification page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InboxTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun serverInboxMessageShowsOnTheNotificationPage() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "inbox${System.nanoTime()}@example.com"
        val signUp = onBackground { users.signup(email, email, "secret123", "Parent") }
        assertTrue("sign-up: $signUp", signUp is Result3.Success)
        // The server side writes inbox records itself; the stand-in takes one with the master key.
        val record = JSONObject().put("users", JSONArray().put(users.currentUser!!.objectId)).put("action", "promotion")
            .put("data", JSONObject().put("title", "Welcome aboard").put("body", "Your camera is ready").put("link", "https://www.vendor.example/offer"))
        // The request sends the application id and master key headers, with the record as a JSON
        // body, to the inbox class under AppConfig.serverUrl.
        val seeded = OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl + "classes/inbox")
            .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
            .post(record.toString().toRequestBody("application/json".toMediaType())).build()).execute()
        // 201 is the create status; use closes the response once its code is read.
        assertEquals(201, seeded.use { it.code })
        // For example, a record made at 12.9 s is only covered once the app's whole second reaches
        // 13; sleeping 1.1 s brings the clock to at least 14.0 s.
        Thread.sleep(1100) // the app asks for records created up to the current whole second

        // The inbox's notification page (page 1 of MainActivity's InboxFragment), in an activity of its own.
        val main = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow makes the fragment's view exist at once, so the lookups below find its list.
        main.supportFragmentManager.beginTransaction().replace(android.R.id.content, NotificationFragment()).commitNow()
        var list: RecyclerView? = null
        // The list is captured in an outer variable because it is found inside the wait; a child
        // count above zero means a row has been laid out, not just loaded.
        idleUntil { list = main.findViewById(R.id.recyclerview_inbox); (list?.childCount ?: 0) > 0 }
        // A new user has only this record, so the adapter must hold exactly one item.
        assertEquals(1, list!!.adapter!!.itemCount)
        val row = list!!.getChildAt(0)
        assertEquals("Welcome aboard", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Your camera is ready", row.findViewById<TextView>(R.id.content).text.toString())
        drawScreen(main, "inbox_notifications")
        assertOnScreen(row.findViewById(R.id.title), row.findViewById(R.id.content), row.findViewById(R.id.promotion_icon))
        row.performClick() // a promotion opens its link
        // The started intent's data must equal the record's link exactly.
        assertEquals("https://www.vendor.example/offer", shadowOf(main).nextStartedActivity.data.toString())
    }
}
