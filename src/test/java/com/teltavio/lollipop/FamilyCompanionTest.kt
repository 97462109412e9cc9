/*
 * Runs the family-companion sheet against the server. It signs up a fresh user and creates a
 * camera and a 30-day-old baby tied to it, then opens the sheet for that camera inside
 * withMomPhrase with a unique phrase. It checks the four member rows with mom first, picks mom and
 * likes the first phrase card. It reads the like_phrase record back with master access, checking
 * user, role and today's UTC date, and then opens the coming-soon page.
 */
package com.teltavio.lollipop

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.repository.CameraRepository
import app.result.Result3
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The family-companion sheet of a camera's live view: pick a member, then like an inspiring phrase. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class FamilyCompanionTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun memberPicksMomAndLikesAPhrase() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        // nanoTime makes the address unique, so each run against the same server signs up a new
        // account.
        val email = "diary${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
        val userId = users.currentUser!!.objectId
        // The camera's hash is built from the email, so it differs per run. get() waits for the
        // call, and the result's objectId identifies the camera from here on.
        val camera = onBackground { GlobalContext.get().get<CameraRepository>()
            .createCameraV2("Nursery", "UTC", "Lollipop-D1", "hash$email", "Lollipop", "").get() }.body!!.result.objectId
        val babies = GlobalContext.get().get<BabyRepository>()
        // A baby born 30 days ago, tied to this camera. refresh() reloads the repository so the
        // sheet can see it.
        onBackground { babies.createBaby(userId, LocalDate.now().minusDays(30).toString(), "", 2, "Mia", camera, ""); babies.refresh() }
        // A unique phrase text, so the first card can only match this run's phrase.
        val text = "Phrase ${System.nanoTime()}"
        withMomPhrase(text) {
            val sheet = CompanionSheet(camera).open()
            var members: RecyclerView? = null
            // members is reassigned inside the lambda on each check. The ?: 0 keeps the condition
            // false while the page, its view or the list is still null.
            idleUntil { members = sheet.page?.view?.findViewById(R.id.recycler_view); (members?.childCount ?: 0) == 4 }
            assertEquals(sheet.host.getString(R.string.mom), members!!.getChildAt(0).findViewById<TextView>(R.id.tv_role).text.toString())
            drawView(sheet.sheet!!.dialog!!.window!!.decorView, "companion-members")
            assertOnScreen(members!!.getChildAt(0).findViewById(R.id.tv_role), members!!.getChildAt(3))

            // pickMom leads to the phrases page, whose first card should carry the unique text.
            val card = sheet.pickMom().binding!!.rvInspiringPhrases.getChildAt(0)
            assertEquals(text, card.findViewById<TextView>(R.id.tv_phrase).text.toString())
            drawView(sheet.sheet!!.dialog!!.window!!.decorView, "companion-phrases")
            assertOnScreen(card.findViewById(R.id.ib_share), card.findViewById(R.id.ib_like), card.rootView.findViewById(R.id.btn_saved_phrases))
            card.findViewById<android.view.View>(R.id.ib_like).performClick()
            // A Parse where filter such as {"camera_id":"abc"}, URL-encoded into the query so only
            // likes on this run's camera are counted.
            val where = JSONObject().put("camera_id", camera).toString()
            // Exactly one like record must exist for the camera; none or two both keep the wait
            // from passing.
            idleUntil { serverAsMaster("classes/like_phrase?where=" + java.net.URLEncoder.encode(where, "UTF-8")).getJSONArray("results").length() == 1 }
            val like = serverAsMaster("classes/like_phrase?where=" + java.net.URLEncoder.encode(where, "UTF-8")).getJSONArray("results").getJSONObject(0)
            assertEquals(userId, like.getJSONArray("users").getString(0))
            assertEquals("mom", like.getJSONArray("roles").getString(0))
            // saved_at is a Parse date whose iso string begins with year-month-day, so take(10)
            // keeps just that part to compare with today in UTC.
            assertEquals(LocalDate.now(java.time.ZoneOffset.UTC).toString(), like.getJSONObject("saved_at").getString("iso").take(10)) // liked today
            card.rootView.findViewById<android.view.View>(R.id.btn_coming_soon).performClick() // the page of what comes next
            // Waits for both the fragment type and its view, because requireView below throws
            // before the view exists.
            idleUntil { sheet.page is com.teltavio.lollipop.ui.fragment.familycompanion.ComingSoonFragment && sheet.page?.view != null }
            drawView(sheet.sheet!!.dialog!!.window!!.decorView, "companion-coming-soon")
            assertOnScreen(sheet.page!!.requireView().findViewById(R.id.btn_dismiss))
        }
    }
}
