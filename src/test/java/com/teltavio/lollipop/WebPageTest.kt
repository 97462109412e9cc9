/*
 * Opens the in-app web page activity directly, with a local URL and a title in its extras. It
 * draws the page and checks that the title bar's close button is on screen and finishes the
 * activity when clicked.
 */
package com.teltavio.lollipop

import android.content.Intent
import android.view.View
import com.teltavio.lollipop.settings.WebViewActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A web page the app opens (help, about): the close button on its title bar closes it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class WebPageTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun closeButtonClosesThePage() {
        val app = RuntimeEnvironment.getApplication()
        // The URL points at the local host, so the page needs no outside server.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)
            .putExtra("webview_url", "http://127.0.0.1:1337/about?lang=en").putExtra("webview_title", "About")).setup().get()
        drawScreen(page, "web-page")
        val close = page.findViewById<View>(R.id.right_action)
        assertOnScreen(close)
        close.performClick()
        // isFinishing turns true as soon as finish() is called, before the activity is torn down.
        assertTrue(page.isFinishing)
    }
}
