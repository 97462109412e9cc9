/*
 * Runs two account-mail flows against the server and checks the records it keeps for mails. The
 * first test logs out a new parent and opens the login screen with a validated network. It asks
 * for a password reset from the dialog, first with an invalid address and then with the real one
 * in upper case. The second test reads the verification token the sign-up created, opens the
 * app-link screen with it, and waits for that screen to finish. The token record must then be gone
 * and the user must be marked verified.
 */
package com.teltavio.lollipop

import android.content.Intent
import android.net.*
import android.os.Looper
import android.widget.*
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import app.ui.MessageDialog
import com.teltavio.lollipop.purchase.CarePageAppLinkActivity
import com.teltavio.lollipop.ui.activity.StartPageActivity
import java.net.URLEncoder
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.*
import org.robolectric.*
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** The mails of an account: a password reset asked for on the login screen; the e-mail verified from the mailed link. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResetPasswordVerifyEmailTest {
    // Stops the global Koin context after each test, so the next test's application can start its
    // own.
    @After
    fun tearDown() { stopKoin() }

    // Resolved from Koin on each use, so it always returns the manager of the current test's
    // context.
    private val users get() = GlobalContext.get().get<ParsePrimaryUserManager>()

    /** What the stand-in "mails", read with the master key. */
    private fun mailed(className: String, where: String) =
        serverAsMaster("classes/$className?where=" + URLEncoder.encode(where, "UTF-8")).getJSONArray("results")

    @Test
    fun forgottenPasswordOnTheLoginScreenMailsAResetLink() {
        // Logs out after sign-up so the start page shows the sign-in path instead of a signed-in
        // home.
        val email = signUpParent("reset").also { onBackground { users.logoutPreviousUserIfExisted() } }
        val start = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        val caps = ShadowNetworkCapabilities.newInstance() // a validated network, as the reset checks
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Attaches the capabilities to the active network, which is the network the connectivity
        // check reads.
        start.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        val nav = (start.supportFragmentManager.findFragmentById(R.id.nav_host_start_page) as NavHostFragment).navController
        // The sign-in button is on this first destination, so the test waits for it before
        // clicking.
        idleUntil { nav.currentDestination?.id == R.id.firstFragment }
        start.findViewById<Button>(R.id.btn_sign_in).performClick()
        idleUntil { start.findViewById<TextView>(R.id.tv_forgot_password) != null }
        start.findViewById<TextView>(R.id.tv_forgot_password).performClick()
        val ask = ShadowDialog.getLatestDialog() as MessageDialog
        shadowOf(Looper.getMainLooper()).idle() // the dialog's show listener sets up its buttons
        val field = ask.findViewById<EditText>(R.id.etPass).apply { setText("not-an-email") }
        drawView(ask.window!!.decorView, "forgot_password") // the e-mail field, its label and the two buttons
        // Every one of these views must have been drawn within the screen.
        assertOnScreen(field, ask.findViewById(R.id.ivShowPass), ask.positiveButton, ask.findViewById(R.id._id_btn_cancel))
        assertEquals("the field takes the dialog's width", (field.parent as android.view.View).width, field.width)
        ask.positiveButton.performClick()
        // An address like "not-an-email" is refused in the field itself, before any request is
        // made.
        assertEquals(start.getString(R.string.sign_email_not_valid), field.error) // the code's rule: a valid address first
        field.setText(email.uppercase())
        ask.positiveButton.performClick()
        // Waits for a different dialog to be showing, which is the success message that replaces
        // the request dialog.
        idleUntil { ShadowDialog.getLatestDialog() !== ask && ShadowDialog.getLatestDialog()?.isShowing == true }
        val shown = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(start.getString(R.string.login_reset_password_success_alert_subtitle), shown)
        // Exactly one reset record for the address, so the earlier invalid attempt created none.
        assertEquals(1, mailed("password_reset", """{"email":"$email"}""").length())
    }

    @Test
    fun mailedLinkVerifiesTheEmail() {
        signUpParent("verify")
        val id = users.currentUser!!.objectId
        // A Parse pointer query that selects verification records for this user.
        val pointer = """{"user":{"__type":"Pointer","className":"_User","objectId":"$id"}}"""
        // Sign-up created one verification record, and its token goes into the link.
        val token = mailed("email_verification", pointer).getJSONObject(0).getString("token")
        val link = Uri.parse("https://www.vendor.example/app/careplan?token=$token&cameraId=none&planNo=1")
        val screen = Robolectric.buildActivity(CarePageAppLinkActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        // The link screen finishes itself once it has handled the token.
        idleUntil { screen.isFinishing }
        // The token's record is removed once used.
        assertEquals(0, mailed("email_verification", pointer).length()) // the token is used up
        assertEquals(1, mailed("_User", """{"objectId":"$id","emailVerified":true}""").length())
    }
}
