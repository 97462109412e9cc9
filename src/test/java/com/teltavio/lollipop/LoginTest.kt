/*
 * Signs up a user through ParsePrimaryUserManager, logs out, and then drives the start page's
 * sign-in form. The login button must stay disabled while either field is empty. A wrong password
 * must raise a dialog with the incorrect-password text. The right password must finish the start
 * page, open HomePageActivity and set currentUser. The looper helpers let the app's main-thread
 * and background work run while each step waits.
 */
package com.teltavio.lollipop

import android.net.*
import android.widget.*
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.teltavio.lollipop.ui.activity.*
import kotlinx.coroutines.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.*
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** An existing user logs in from the start page's sign-in button, first with a wrong password. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginTest {
    // Clearing Koin after the test lets the next test's application start a fresh graph.
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun existingUserLogsInFromTheLoginScreen() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "login${System.nanoTime()}@example.com" // signs up through the app, then logs out
        // also returns the signup result rather than the logout's, so the assertion below checks
        // the sign-up, and the logout runs only after it.
        val signUp = onBackground { users.signup(email, email, "secret123", "P").also { users.logoutPreviousUserIfExisted() } }
        // The message embeds the result, so a failed sign-up shows its error in the test report.
        assertTrue("$signUp", signUp is Result3.Success)
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        val caps = ShadowNetworkCapabilities.newInstance() // a validated network, as the login checks
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities go on the active network before any login click, so the login's network
        // check sees a validated connection.
        activity.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_start_page) as NavHostFragment).navController
        // The sign-in button lives in the start destination, so the click waits for the nav graph
        // to reach it.
        idleUntil { nav.currentDestination?.id == R.id.firstFragment }
        activity.findViewById<Button>(R.id.btn_sign_in).performClick()
        idleUntil { activity.findViewById<Button>(R.id.btnLogin) != null }
        val login = activity.findViewById<Button>(R.id.btnLogin)
        drawScreen(activity, "login"); assertOnScreen(activity.findViewById(R.id.etEmail), activity.findViewById(R.id.etPassword), login, activity.findViewById(R.id.tv_forgot_password))
        assertEquals(activity.getString(R.string.sign_signin), activity.findViewById<TextView>(R.id.tvTitle).text.toString()) // not the progress text
        assertFalse("empty fields", login.isEnabled) // the code's rule: off until e-mail and password are valid
        activity.findViewById<EditText>(R.id.etEmail).setText(email)
        // Typing only the e-mail still leaves the button disabled, which shows both fields are
        // required.
        assertFalse("empty password", login.isEnabled)
        val password = activity.findViewById<EditText>(R.id.etPassword).apply { setText("wrong123") }
        // Advancing the simulated clock by one second lets the hint animations finish before the
        // screenshot.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the fields' hints float up
        drawScreen(activity, "login_typed"); assertOnScreen(activity.findViewById(R.id.ivClearPwd)) // shown once a password is typed
        login.performClick()
        // getLatestDialog is null until a dialog has been shown, hence the safe call inside the
        // wait.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // run reads the message and dismisses the dialog in one step, returning the text, so the
        // next click is not made under an open dialog.
        val shown = ShadowDialog.getLatestDialog().run { findViewById<TextView>(android.R.id.message).text.also { dismiss() } }
        assertEquals(activity.getString(R.string.login_password_incorrect_alert_subtitle), shown.toString())
        // The same button and field are reused, so only the password changes between the two
        // attempts.
        password.setText("secret123")
        login.performClick()
        idleUntil { activity.isFinishing } // the start page closes and the home page opens
        assertEquals(HomePageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The session belongs to the signed-up account, not just to any user.
        assertEquals(email, users.currentUser?.userName)
    }
}
