/*
 * Drives the album selection screen under Robolectric. The test signs up a parent, reads the
 * single baby's id, and seeds an album for that baby through the server. It then loads albums
 * through AlbumRepository before opening AlbumSelectionActivity from its launcher intent. Once
 * confirm is enabled, a click must start AlbumPageActivity among the launched activities and store
 * the seeded album's id in CameraPreferences. Back must finish the page, and the list's last row
 * opens an empty profile. The user, baby, album and preference objects all come from Koin's global
 * context, which is stopped after the test.
 */
package com.teltavio.lollipop

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.View
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInstrumentation
import app.manager.ParsePrimaryUserManager
import app.repository.AlbumRepository
import app.repository.BabyRepository
import app.repository.CameraPreferences
import com.teltavio.lollipop.ui.activity.AlbumPageActivity
import com.teltavio.lollipop.ui.activity.AlbumSelectionActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The album selection lists the parent's babies; its confirm opens the chosen baby's album. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AlbumSelectionTest.StackStartingInstrumentation::class], qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlbumSelectionTest {
    /** The host starts a task stack's activities one by one, as Android does; Robolectric's skips execStartActivitiesAsUser. */
    @Implements(Instrumentation::class)
    class StackStartingInstrumentation : ShadowInstrumentation() {
        /**
         * Stands in for Instrumentation.execStartActivitiesAsUser: it passes the whole intent
         * array, without the user id, to the shadow's execStartActivities so each activity of the
         * stack is handled there.
         */
        @Implementation
        fun execStartActivitiesAsUser(who: Context, thread: IBinder?, token: IBinder?, target: Activity?, intents: Array<Intent>, options: Bundle?, userId: Int): Int {
            execStartActivities(who, thread, token, target, intents, options)
            // Returns 0, the framework's code for a successful start, so the caller carries on as
            // if the stack launched.
            return 0
        }
    }

    /**
     * Stops Koin after each test so the next test can start its own global context; a second
     * startKoin in the same JVM would otherwise throw.
     */
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun confirmOpensTheChosenBabysAlbum() {
        val app = RuntimeEnvironment.getApplication()
        signUpWithBaby("albumselect")
        // The !! fails the test at once if sign-up left no current user.
        val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        // single() reads the baby's id and also asserts that the account has exactly one baby; it
        // throws on none or on several.
        val babyId = onBackground { GlobalContext.get().get<BabyRepository>().getBabies() }.single().objectId
        // The album gets an empty story_months array; only its objectId is kept, for the later
        // CameraPreferences check.
        val album = serverAsMaster("classes/album", JSONObject().put("user_id", me).put("baby_id", babyId).put("utc_hour_offset", 0)
            .put("story_months", JSONArray())).getString("objectId") // the album service's album of the baby
        onBackground { GlobalContext.get().get<AlbumRepository>().fetchAlbums() } // the gallery's album button loads them first

        val page = Robolectric.buildActivity(AlbumSelectionActivity::class.java, AlbumSelectionActivity.launcher.createIntent(app)).setup().get()
        // The ?. keeps the condition false while the button is not yet in the hierarchy, so the
        // wait does not throw before inflation.
        idleUntil { page.findViewById<View>(R.id.confirm_button)?.isEnabled == true }
        drawScreen(page, "album-selection")
        assertOnScreen(page.findViewById(R.id.back_button), page.findViewById(R.id.confirm_button))
        page.findViewById<View>(R.id.confirm_button).performClick()
        // Drains every intent the shadow recorded. nextStartedActivity returns null once none are
        // left, which ends generateSequence, so started holds the class names of the whole
        // launched stack in order.
        val started = generateSequence { shadowOf(page).nextStartedActivity }.map { it.component?.className }.toList()
        // Passing started as the message prints the full list if AlbumPageActivity is missing from
        // it.
        assertTrue(started.toString(), AlbumPageActivity::class.java.name in started)
        assertEquals(album, GlobalContext.get().get<CameraPreferences>().selectedAlbumId())
        page.findViewById<View>(R.id.back_button).performClick() // back to the gallery
        assertTrue(page.isFinishing)
        val list = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        // childCount - 1 picks the last laid-out child, so this depends on the add row having been
        // laid out.
        list.getChildAt(list.childCount - 1).performClick() // "Add a baby": an empty profile
        idleUntil { page.findViewById<View>(R.id.j) != null }
        drawScreen(page, "album-add-baby")
        for (row in listOf(R.id.c, R.id.b)) assertTrue(page.findViewById<View>(row).findViewById<android.widget.TextView>(R.id.tv_title).text.isNotEmpty())
    }
}
