/*
 * Drives a two-factor login through the start page under Robolectric. It signs up a parent, sets
 * auth2FA on that user's server row with master access, and logs out. It then logs in through the
 * sign-in form and expects the app to stop at the code screen with no current user. It reads the
 * code the server stored in the otp class, enters a copy with every digit changed, and checks that
 * the error state shows. The real code must then finish the start page and open HomePageActivity.
 * The one ParsePrimaryUserManager taken from Koin is watched for the session throughout.
 */
package com.teltavio.lollipop

import android.net.*
import android.view.View
import android.widget.*
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.ui.activity.*
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import java.net.URLEncoder
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.*
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** An account with two-factor authentication logs in: loginV2 holds the session back until the mailed code is entered; a wrong one is marked. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginOtpTest {
    // stopKoin clears the global Koin context, so each test's application start builds its own
    // graph and user manager rather than meeting the last test's.
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun aWrongCodeIsMarkedThenTheMailedCodeLogsIn() {
        // The same manager instance is read before sign-up and after each login step, so its
        // currentUser shows exactly when the session is handed over.
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = signUpParent("otplogin") // turns two-factor on (as TwoFactorTest does), logs out
        // This runs before the logout on purpose: currentUser!! must still hold the signed-up user
        // to name the row being updated.
        serverAsMaster("classes/_User/${users.currentUser!!.objectId}", JSONObject("""{"auth2FA":{"status":"enabled","expire":-1}}"""), "PUT")
        // Logout is suspend code, so it runs on Dispatchers.IO while the main looper keeps idling.
        onBackground { users.logoutPreviousUserIfExisted() }
        val start = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        val caps = ShadowNetworkCapabilities.newInstance() // a validated network, as the login checks
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        start.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        val nav = (start.supportFragmentManager.findFragmentById(R.id.nav_host_start_page) as NavHostFragment).navController
        // The sign-in button belongs to the start destination's fragment, so the test waits for
        // navigation to settle before clicking it.
        idleUntil { nav.currentDestination?.id == R.id.firstFragment }
        start.findViewById<Button>(R.id.btn_sign_in).performClick()
        // findViewById on the activity returns null until the login fragment's view is inflated,
        // which makes btnLogin appearing the signal that navigation happened.
        idleUntil { start.findViewById<Button>(R.id.btnLogin) != null }
        start.findViewById<EditText>(R.id.etEmail).setText(email)
        start.findViewById<EditText>(R.id.etPassword).setText("secret123")
        start.findViewById<Button>(R.id.btnLogin).performClick() // loginV2 answers with an empty session token
        // Both checks are needed because the destination id changes before the OTP fragment's
        // view, and so verifyButton, exists.
        idleUntil { nav.currentDestination?.id == R.id.loginOtpVerificationFragment && start.findViewById<View>(R.id.verifyButton) != null }
        assertNull("no session before the code", users.currentUser)
        // The where clause is a URL-encoded JSON filter on username and kind, so only this
        // account's login code is returned; getJSONObject(0) fails if none was stored.
        val mailed = serverAsMaster("classes/otp?where=" + URLEncoder.encode("""{"username":"$email","kind":"login"}""", "UTF-8"))
        val code = mailed.getJSONArray("results").getJSONObject(0).getString("code")
        val otpInput = start.findViewById<OtpCodeInputView>(R.id.otpInput)
        drawScreen(start, "login_otp"); assertOnScreen(otpInput, start.findViewById(R.id.verifyButton))
        // Each character becomes its digit plus one, mod 10. For example, the code 1290 becomes
        // 2301, since 9+1 gives 10 and 10 mod 10 gives 0.
        val wrong = code.map { ((it - '0' + 1) % 10).toString() } // every digit off by one
        // Boxes are filled by position from the wrong digits, so there must be no more boxes than
        // the code has digits.
        otpInput.editTexts.forEachIndexed { i, box -> box.setText(wrong[i]) }
        start.findViewById<View>(R.id.verifyButton).performClick() // the server answers: invalid code
        idleUntil { otpInput.getState() == OtpCodeInputView.ViewState.CODE_ERROR }
        assertEquals(start.getString(R.string.two_factor_verify_code_incorrect), start.findViewById<TextView>(R.id.errorMessage).text.toString())
        assertEquals("still asks for the code", R.id.loginOtpVerificationFragment, nav.currentDestination?.id)
        assertNull(users.currentUser)
        // Setting text on the same boxes replaces the wrong digits one by one.
        otpInput.editTexts.forEachIndexed { i, box -> box.setText(code[i].toString()) }
        start.findViewById<View>(R.id.verifyButton).performClick() // userFinishLoginOTP hands over the session
        // Finishing the start page is the sign that the verified login completed; only then is the
        // next started activity read.
        idleUntil { start.isFinishing }
        assertEquals(HomePageActivity::class.java.name, shadowOf(start).nextStartedActivity.component?.className)
        assertEquals(email, users.currentUser?.userName)
    }
}
