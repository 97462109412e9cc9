/*
 * Drives the app's main shell activity under Robolectric on a large screen. Before each test, the
 * app's content provider is registered, a parent is signed up, and any bind of the streaming
 * service's intent is routed to a directly created instance. One test taps every bottom-navigation
 * item, waits for the tagged fragment to resume, then recreates the activity to check that the
 * selected tab survives. The others check that an event intent starts the breathing alert with its
 * camera, that a running transparent activity shows a second message, and that the update check
 * reports nothing. Koin's global context is stopped after each test.
 */
package com.teltavio.lollipop

import android.content.ComponentName
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.teltavio.lollipop.breathing.NoBreathDetectedActivity
import com.teltavio.lollipop.data.AppVersionInfo
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.provider.LollipopProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The camera shell MainActivity: its inbox, gallery and settings tabs, a push's deep link and the in-app update check. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp")
class CameraShellTest {
    /**
     * A getter, so the application is looked up on each use rather than stored when the test
     * object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signUp() {
        // Registered before sign-up under the authority from the app's own string resource, so any
        // call on that authority reaches a live provider.
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        signUpParent("shell")
        val stream = StreamingService.createIntent(app) // the live-view list binds the app's streaming service
        val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
        // Maps the intent to this binder, so a bindService call with the same intent connects to
        // the service created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
    }

    @After
    fun tearDown() { stopKoin() }

    @Test
    fun eachTabShowsItsFragment() {
        val shell = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app)).setup()
        val main = shell.get()
        // Each pair ties a menu item's view id to the tag the shell gives that tab's fragment.
        val tabs = listOf(R.id.menu_forum to MainActivity.TAG_INBOX, R.id.menu_gallery to MainActivity.TAG_BABY_GALLERY,
            R.id.menu_setting to MainActivity.TAG_USER_SETTING)
        for ((item, tag) in tabs) {
            main.findViewById<View>(item).performClick() // the bottom navigation's item, as tapped
            // Polls until the fragment under that tag exists and is resumed, since the switch
            // completes asynchronously.
            idleUntil { main.supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
            assertEquals(item, main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view_main).selectedItemId)
            // The tag is the assertion message, so a failure names the tab.
            assertTrue(tag, main.supportFragmentManager.findFragmentByTag(tag)!!.requireView().isAttachedToWindow)
        }
        drawScreen(main, "settings-tab") // the last tab: the account row's photo
        assertOnScreen(main.findViewById(R.id.imageview_setting_account_photo))

        main.findViewById<View>(R.id.menu_forum).performClick() // on the inbox, the shell re-created (e.g. a language change) keeps it
        // Destroys and rebuilds the activity with its saved state, and the controller hands back
        // the new instance.
        val again = shell.recreate().get()
        idleUntil { again.supportFragmentManager.findFragmentByTag(MainActivity.TAG_INBOX)?.isResumed == true }
        assertEquals(R.id.menu_forum, again.findViewById<BottomNavigationView>(R.id.bottom_navigation_view_main).selectedItemId)
        drawScreen(again, "inbox-tab-recreated")
    }

    @Test
    fun noBreathingPushOpensTheAlertOfItsCamera() {
        // The intent the breathing alarm's notification opens (PushSoundService, PlayMusicWorker2).
        val push = MainActivity.getEventIntent(app, 12, "cam42", System.currentTimeMillis())
        val main = Robolectric.buildActivity(MainActivity::class.java, push).setup().get()
        // Peeks so the wait leaves the intent queued for the next line to take.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val next = shadowOf(main).nextStartedActivity
        assertEquals(NoBreathDetectedActivity::class.java.name, next.component?.className)
        // The event type 12 with camera "cam42" must arrive as the alert's "camera_id" extra.
        assertEquals("cam42", next.getStringExtra("camera_id"))
    }

    @Test
    fun aSecondAlertShowsItsOwnMessage() {
        val alert = { text: String -> android.content.Intent(app, TransparentActivity::class.java).putExtra("TransparentActivity.type", 4).putExtra("TransparentActivity.message", text) }
        // Collects the text of every TextView under the latest dialog's content view, walked by
        // all() below.
        val shown = { (org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content) as android.view.ViewGroup).all().filterIsInstance<android.widget.TextView>().map { it.text.toString() }.toList() }
        val controller = Robolectric.buildActivity(TransparentActivity::class.java, alert("first")).setup()
        assertTrue(shown().toString(), "first" in shown())
        // Delivers onNewIntent to the same instance instead of starting another one.
        controller.newIntent(alert("second")) // the activity already runs
        drawView(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, "transparent-second-alert")
        assertTrue(shown().toString(), "second" in shown())
    }

    /**
     * Depth-first: the view itself, then each child's subtree in index order; a view that is not a
     * group yields only itself.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + (if (this is android.view.ViewGroup) (0 until childCount).asSequence().flatMap { getChildAt(it).all() } else emptySequence())

    @Test
    fun updateCheckFindsNoNewerVersion() {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app)).setup().get()
        val model = ViewModelProvider(main)[MainViewModel::class.java]
        // The block sleeps 50 ms before each read, and the predicate asks for a non-null answer.
        val answer = onBackground({ it != null }) { Thread.sleep(50); model.appVersionLazy.value.appVersionLiveData.value } // onStart asked getAppVersion
        assertEquals(AppVersionInfo(0, 0), answer) // the stand-in records no release
        // A null update type means no in-app update flow was requested.
        assertNull("no update asked for", model.appUpdateType.value)
        assertFalse(main.isFinishing)
    }
}
