/*
 * Checks a stored user's launch path and the AI album prompts on the home shell. The first test
 * builds the splash, takes the intent it started and hands it to a new HomePageActivity. It then
 * checks the empty home state and follows the centre button through the info dialog and the guide
 * to album selection. The other two tests rebuild the activity while a dialog is showing. They
 * check that the restored dialog still leads on to the guide, or still keeps its texts and stores
 * the typed feedback on the server.
 */
package com.teltavio.lollipop

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.homepage.actions.AiAlbumGuideDialogFragment
import app.homepage.actions.InfoDialogFragment
import app.homepage.actions.TextInputDialog
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.ui.activity.AlbumSelectionActivity
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.teltavio.lollipop.ui.activity.StartPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A user stored by an earlier sign-up: the start page skips the first page and opens the home shell. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeShellTest {
    /**
     * Koin is stopped after each test so that the next test does not read the previous test's
     * managers through GlobalContext.get(), such as its current user.
     */
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun storedUserStartsStraightInTheHomeShell() {
        signUpParent("home")
        // The user must be signed up before the splash is built, because the splash picks its next
        // screen from the stored user.
        val start = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        idleUntil { start.isFinishing } // the splash reads the stored user, waits a second, then leaves
        // nextStartedActivity takes the splash's intent off the queue; passing that same intent on
        // keeps any extras the splash set for the home page.
        val next = shadowOf(start).nextStartedActivity
        assertEquals(HomePageActivity::class.java.name, next.component?.className)
        val home = Robolectric.buildActivity(HomePageActivity::class.java, next).setup().get()
        // The lookup can return null, so the waiting condition below uses a safe call rather than
        // a cast.
        val emptyHome = home.findViewById<View>(R.id.llEmptyContainer) // a new user has no baby yet
        idleUntil { emptyHome?.visibility == View.VISIBLE }
        assertEquals(R.id.homeFragment, home.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId)
        assertEquals(View.GONE, home.findViewById<View>(R.id.flProgressing).visibility)
        // This assumes the empty container's first child is its message TextView; a layout that
        // puts another view first fails here with a ClassCastException.
        val noBaby = ((emptyHome as ViewGroup).getChildAt(0) as TextView).text.toString()
        assertEquals(home.getString(R.string.home_no_baby), noBaby)

        aiAlbumOnWithAnAlbum() // the centre button with the AI album on: the info once, then the guide, which opens the albums
        home.findViewById<View>(R.id.btnCamera).performClick()
        // A fragment can be found by its tag before its view exists, so only fragments with a view
        // count; requireView() and requireDialog() below would throw otherwise.
        val dialog = { tag: String -> home.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.view != null } }
        idleUntil { dialog("InfoDialogFragment") != null }
        drawView((dialog("InfoDialogFragment") as InfoDialogFragment).requireDialog().window!!.decorView, "home-ai-album-info")
        // A click on the info dialog's root view is what moves on to the guide.
        dialog("InfoDialogFragment")!!.requireView().performClick()
        idleUntil { dialog(AiAlbumGuideDialogFragment::class.java.simpleName) != null }
        val guide = dialog(AiAlbumGuideDialogFragment::class.java.simpleName) as AiAlbumGuideDialogFragment
        drawView(guide.requireDialog().window!!.decorView, "home-ai-album-guide")
        // The test passes only if this card starts AlbumSelectionActivity from the home activity.
        guide.requireView().findViewById<View>(R.id.cl_ai_album).performClick()
        awaitStarted<AlbumSelectionActivity>(home)
    }

    @Test
    fun aiAlbumInfoMadeAgainByARotationStillLeadsToTheGuide() {
        signUpParent("homerot")
        aiAlbumOnWithAnAlbum()
        // The controller is kept instead of calling get(), so that recreate() is possible; after
        // it, get() returns the new instance, which is why the lookups call home.get() every time.
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        home.get().findViewById<View>(R.id.btnCamera).performClick()
        val dialog = { tag: String -> home.get().supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.view != null } }
        idleUntil { dialog("InfoDialogFragment") != null }
        home.recreate() // a rotation: the system makes the info dialog again
        // The wait is repeated because the restored dialog is a new fragment that needs its own
        // view; a click on the old one would test nothing.
        idleUntil { dialog("InfoDialogFragment") != null }
        dialog("InfoDialogFragment")!!.requireView().performClick()
        idleUntil { dialog(AiAlbumGuideDialogFragment::class.java.simpleName) != null }
    }

    @Test
    fun aiAlbumFeedbackMadeAgainByARotationKeepsItsTextsAndSendsTheMail() {
        signUpParent("homefb")
        val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId // the album feedback on
        // This is a lab_feature record for this user only, with albumFeedback at version 1 and
        // enabled.
        serverAsMaster("classes/lab_feature", JSONObject().put("user_id", me).put("features", JSONObject().put("albumFeedback", JSONObject().put("version", 1).put("isEnabled", true))))
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        // The lab features are read off the main thread before the dialog is asked for, as the
        // prompt does.
        onBackground { home.get().userViewModel.getAiAlbumFeedbackData("{}", false) } // the lab features read, as the prompt does
        // This passes a title, a message and two empty callbacks; only the title and message are
        // checked after the rebuild.
        TextInputDialog.showIfAvailable(home.get().supportFragmentManager, "Tell us", "Your e-mail", {}, {})
        home.recreate() // a rotation: the system makes the feedback dialog again
        val dialog = { home.get().supportFragmentManager.findFragmentByTag("TextInputDialog")?.takeIf { it.view != null } }
        idleUntil { dialog() != null }
        val view = dialog()!!.requireView()
        // Both texts must survive the rebuild; they are read from the new fragment's view.
        assertEquals(listOf("Tell us", "Your e-mail"), listOf(R.id.titleText, R.id.messageText).map { view.findViewById<TextView>(it).text.toString() })
        drawView((dialog() as TextInputDialog).requireDialog().window!!.decorView, "home-ai-album-feedback-recreated")
        // nanoTime makes the address unique, so the server query below matches only this run's
        // feedback and the count of exactly 1 also rules out a double send.
        val email = "fb${System.nanoTime()}@example.com"
        view.findViewById<EditText>(R.id.inputEdit).setText(email)
        view.findViewById<View>(R.id.submitButton).performClick()
        // The where clause is the JSON object {"content": email}, URL-encoded as a query
        // parameter.
        idleUntil { serverAsMaster("classes/lab_feedback?where=" + java.net.URLEncoder.encode(JSONObject().put("content", email).toString(), "UTF-8"))
            .getJSONArray("results").length() == 1 }
    }
}
