/*
 * Drives sign-up through the start page's screens on a 1080x1920 phone. After the active network
 * is made to look validated, the test moves from the first fragment to the sign-up fragment. It
 * checks that the fields and the back arrow are on screen and drawn, and that the button is
 * enabled only once both an e-mail and a password are filled in. It then taps the button and
 * expects HomePageActivity to start, the start-page graph to be emptied and currentUser to hold
 * the e-mail. Last, a fresh log-in with the same credentials must succeed on the server.
 */
package com.teltavio.lollipop

import android.net.*
import android.widget.*
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import app.manager.loginV2Coroutine
import app.result.Result3
import com.teltavio.lollipop.ui.activity.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.*
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** A new user signs up from the start page's sign-up button and lands on the home page, logged in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignUpTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun newUserSignsUpFromTheSignUpScreen() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        // nanoTime gives a new address on each run, so the server does not already hold the
        // account.
        val email = "signup${System.nanoTime()}@example.com"
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        val caps = ShadowNetworkCapabilities.newInstance() // a validated network
        // The shadowed ConnectivityManager gives the active network INTERNET and VALIDATED
        // capabilities before the sign-up flow starts.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        activity.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_start_page) as NavHostFragment).navController
        idleUntil { nav.currentDestination?.id == R.id.firstFragment }
        activity.findViewById<Button>(R.id.btn_sign_up).performClick()
        idleUntil { nav.currentDestination?.id == R.id.signUpFragment && activity.findViewById<Button>(R.id.btnSignUp) != null }
        val signUp = activity.findViewById<Button>(R.id.btnSignUp)
        val back = activity.findViewById<android.view.View>(R.id.action_bar_left_item_icon)
        val page = drawScreen(activity, "sign_up"); assertOnScreen(activity.findViewById(R.id.etAccount), activity.findViewById(R.id.etPassword), signUp, back)
        // The pixel at the arrow's centre is compared with one 30 px right of its bounds; equal
        // colours would mean the arrow blends into the bar.
        val at = android.graphics.Rect().also { back.getGlobalVisibleRect(it) }
        assertNotEquals("the back arrow shows on the page", page.getPixel(at.right + 30, at.centerY()), page.getPixel(at.centerX(), at.centerY()))
        activity.findViewById<EditText>(R.id.etAccount).setText(email)
        assertFalse("no password yet", signUp.isEnabled)
        activity.findViewById<EditText>(R.id.etPassword).setText("secret123")
        assertTrue("valid e-mail and password", signUp.isEnabled)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the fields' hints float up
        drawScreen(activity, "sign_up_typed"); assertOnScreen(activity.findViewById(R.id.ivClearPwd))
        signUp.performClick()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below still
        // finds it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null } // the home page opens
        assertEquals(HomePageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertNull("the start-page graph is popped", nav.currentDestination)
        assertEquals(email, users.currentUser?.userName) // the server made the account and the app holds it
        val login = onBackground { users.loginV2Coroutine(email, "secret123") } // the account logs in on the server
        assertTrue("log-in: $login", login is Result3.Success)
    }
}
