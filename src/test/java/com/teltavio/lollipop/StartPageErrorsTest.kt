/*
 * Drives StartPageActivity under Robolectric to check what the log-in and sign-up forms turn away.
 * Each test gets its activity from startPage, which fakes the active network's capabilities and
 * waits for the first page. It then types into the form and reads the outcome from several places:
 * the button's enabled state, the latest dialog's message, the navigation destination, the current
 * user, and the next started activity. Koin's global context, read through users, is stopped after
 * every test.
 */
package com.teltavio.lollipop

import android.net.*
import android.widget.*
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.ui.activity.StartPageActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** What the start page's log-in and sign-up refuse: passwords and e-mails off the rule, a tap without a validated network, an e-mail already registered. */
@RunWith(RobolectricTestRunner::class)
class StartPageErrorsTest {
    // stopKoin clears the global Koin context that users reads, so nothing resolved in one test
    // carries into the next.
    @After
    fun tearDown() { stopKoin() }

    // This is a getter, not a stored value: each read looks the manager up in whatever global Koin
    // context is current at that moment.
    private val users get() = GlobalContext.get().get<ParsePrimaryUserManager>()

    /** The start page with a network that has internet, [validated] or not (NetworkManager.isNetworkValidated), on its first page. */
    private fun startPage(validated: Boolean): Pair<StartPageActivity, NavController> {
        // setup() takes the activity through create, start and resume, so its navigation host
        // exists before the network is faked.
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        // INTERNET is always added and VALIDATED only on request, so validated = false gives a
        // network that claims internet but is not validated.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities are attached to whichever network the shadow reports as active, which
        // is the network the app's connectivity checks look at.
        activity.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_start_page) as NavHostFragment).navController
        // The splash comes first, so waiting for firstFragment lets callers start from the page
        // with the sign-in and sign-up buttons.
        idleUntil { nav.currentDestination?.id == R.id.firstFragment }
        return activity to nav
    }

    // Reads the newest dialog's message view, and throws if no dialog has been shown, so callers
    // wait for one to be showing first.
    private fun shownMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun loginRefusesPasswordsOffTheRuleAndATapWithoutAValidatedNetwork() {
        val (activity, nav) = startPage(validated = false)
        activity.findViewById<Button>(R.id.btn_sign_in).performClick()
        // The log-in fragment's views appear only after navigation runs, so the test waits for the
        // button before looking up the fields.
        idleUntil { activity.findViewById<Button>(R.id.btnLogin) != null }
        val login = activity.findViewById<Button>(R.id.btnLogin)
        val email = activity.findViewById<EditText>(R.id.etEmail)
        val password = activity.findViewById<EditText>(R.id.etPassword)
        email.setText("offline${System.nanoTime()}@example.com")
        // The button's state follows each setText without a tap: "abc12" has five characters and
        // "abc 123" has a space, so both disable it, while "abc123" enables it.
        password.setText("abc12")
        assertFalse("five characters", login.isEnabled)
        password.setText("abc 123")
        assertFalse("a space", login.isEnabled)
        password.setText("abc123")
        assertTrue("six allowed characters", login.isEnabled)
        // The password is still valid here, so it is the missing @ alone that disables the button.
        email.setText("offline.example.com")
        assertFalse("no @", login.isEnabled)
        // A valid address again, so the tap gets past the form and reaches the network check.
        email.setText("offline${System.nanoTime()}@example.com")
        login.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.common_network_not_available), shownMessage())
        assertEquals("still on the log-in page", R.id.loginFragment, nav.currentDestination?.id)
        // No user and no started activity show that the refusal came before any log-in was
        // attempted.
        assertNull(users.currentUser)
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun signUpWithARegisteredEmailIsRefused() {
        val email = signUpParent("taken")
        // The registration leaves that user logged in, and logging out makes the start page open
        // with no current user.
        onBackground { users.logoutPreviousUserIfExisted() }
        val (activity, nav) = startPage(validated = true)
        activity.findViewById<Button>(R.id.btn_sign_up).performClick()
        idleUntil { nav.currentDestination?.id == R.id.signUpFragment && activity.findViewById<Button>(R.id.btnSignUp) != null }
        activity.findViewById<EditText>(R.id.etAccount).setText(email)
        activity.findViewById<EditText>(R.id.etPassword).setText("other123")
        activity.findViewById<Button>(R.id.btnSignUp).performClick() // the server answers 202: the user name is taken
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The message is also the assertion text, so a failure shows what the dialog actually
        // said.
        assertTrue(shownMessage(), shownMessage().startsWith("202: ")) // the server's code and message
        assertEquals("the overlay is gone for another try", android.view.View.GONE, activity.findViewById<android.view.View>(R.id.flProgressing).visibility)
        assertEquals("still on the sign-up page", R.id.signUpFragment, nav.currentDestination?.id)
        assertNull(users.currentUser)
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }
}
