/*
 * Starts the launcher activity with no stored user, waits for the splash to hand over to the first
 * page, then renders the window and saves it for a person to inspect. A second test hosts the
 * log-in slide fragment on its own in a plain activity and checks its image. Native graphics mode
 * makes the drawn bitmap hold real pixels.
 */
package com.teltavio.lollipop

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.teltavio.lollipop.ui.activity.StartPageActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: LollipopApplication (manifest) and the launcher StartPageActivity, splash then first page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartPageTest {
    /**
     * Stopping Koin clears the global context so the next test starts without this one's
     * dependencies.
     */
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun withNoStoredUserSplashLeadsToTheFirstPage() {
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_start_page) as NavHostFragment
        // The splash reads the stored user on a background thread, then waits a second.
        idleUntil { host.navController.currentDestination?.id == R.id.firstFragment }
        assertEquals(R.id.firstFragment, host.navController.currentDestination?.id)
        val signIn = activity.findViewById<View>(R.id.btn_sign_in)
        assertEquals(View.VISIBLE, signIn.visibility)

        // What shows, for a person to look at: target/start-screen.png and target/start-screen.txt
        val root = activity.window.decorView
        // The window is measured and laid out at exactly 1080x1920 before drawing, so every view
        // has a size matching the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        // mkdirs works relative to the working directory and does nothing if target already
        // exists.
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            // A hidden or gone view prunes its whole subtree, and blank texts are skipped, so the
            // file lists only readable visible text.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        File("target/start-screen.txt").writeText(texts.joinToString("\n"))
        assertTrue(texts.isNotEmpty())
    }

    @Test
    fun loginSlideShowsItsImage() {
        // A bare AppCompatActivity is the host, so the fragment is tested without the start page's
        // navigation.
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, com.teltavio.lollipop.login.LoginSlideShowFragment.newInstance(R.drawable.intro_brief0)).commitNow()
        drawScreen(host, "login-slide")
        // The slide's image is checked as the view's background, not as image content.
        org.junit.Assert.assertNotNull(host.findViewById<View>(R.id.slide_show_image).background)
    }
}
