/*
 * Robolectric tests drive the two-factor activity and the account settings screen against the
 * server, checking what each screen refuses. Each test signs up a new parent and waits on the
 * screens with idleUntil. It then reads the server's records with master rights to confirm that
 * nothing changed. Koin is stopped after every test, so the next test can start the application's
 * context again.
 */
package com.teltavio.lollipop

import android.content.Intent
import android.net.*
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import app.ui.MessageDialog
import com.teltavio.lollipop.ui.activity.TwoFactorAuthenticationActivity
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.teltavio.lollipop.widget.SettingItemTextButton
import java.net.URLEncoder
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** What the account screens refuse: two-factor set-up with a wrong password, then a wrong mailed code; a rename without a validated network. */
@RunWith(RobolectricTestRunner::class)
class AccountErrorsTest {
    @After
    fun tearDown() { stopKoin() }

    // This is a getter and not a stored value, so each use looks the manager up in the Koin
    // context that is running at that moment.
    private val users get() = GlobalContext.get().get<ParsePrimaryUserManager>()
    // Returns the current user's auth2FA object as stored on the server, or null when the record
    // has none.
    private fun auth2FA() = serverAsMaster("classes/_User/${users.currentUser!!.objectId}").optJSONObject("auth2FA")

    @Test
    fun twoFactorRefusesAWrongPasswordThenAWrongCode() {
        val email = signUpParent("tfaerr")
        // The extra opens the activity in its enable flow rather than its disable flow.
        val screen = Robolectric.buildActivity(TwoFactorAuthenticationActivity::class.java, // as UserSettingActivity's switch turns it on
            Intent(RuntimeEnvironment.getApplication(), TwoFactorAuthenticationActivity::class.java).putExtra("bundle_key_is_start_enabled_flow", true)).setup().get()
        val nav = (screen.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        screen.findViewById<View>(R.id.btnTurnOn).performClick()
        // After Turn On the password page is inflated later, so the field is looked up only once
        // it exists.
        idleUntil { screen.findViewById<EditText>(R.id.tietPassword) != null }
        val password = screen.findViewById<EditText>(R.id.tietPassword)
        // Types the password, taps Next and then accepts the confirmation dialog that Next opens.
        fun confirm(typed: String) {
            password.setText(typed)
            screen.findViewById<View>(R.id.twoFacNextBtn).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        confirm("wrong123") // the server refuses the password (101): the inline error, no code mailed
        idleUntil { screen.findViewById<View>(R.id.tvErrorText).visibility == View.VISIBLE }
        assertEquals(R.id.twoFactorAccountVerificationFragment, nav.currentDestination?.id)
        // With no auth2FA object at all, the refused password stopped the flow before the server
        // stored anything.
        assertNull("not started", auth2FA())

        confirm("secret123")
        // The test waits for both the destination and the button, since the code page's views
        // appear after the navigation has changed.
        idleUntil { nav.currentDestination?.id == R.id.twoFactorOtpVerificationFragment && screen.findViewById<View>(R.id.btnVerify) != null }
        // The code is read from the server's otp records for this user's enable request, taking
        // the first result.
        val mailed = serverAsMaster("classes/otp?where=" + URLEncoder.encode("""{"username":"$email","kind":"enable"}""", "UTF-8"))
            .getJSONArray("results").getJSONObject(0).getString("code")
        val otpInput = screen.findViewById<OtpCodeInputView>(R.id.otpInput)
        // Each digit is raised by one and 9 wraps to 0, so 409123 becomes 510234 and no box holds
        // its mailed digit.
        val wrong = mailed.map { ((it - '0' + 1) % 10).toString() } // every digit off by one
        // This assumes the mailed code has at least as many digits as the input has boxes; a
        // shorter code would make wrong[i] throw.
        otpInput.editTexts.forEachIndexed { i, box -> box.setText(wrong[i]) }
        screen.findViewById<View>(R.id.btnVerify).performClick() // the server answers 1233: a wrong code
        idleUntil { otpInput.getState() == OtpCodeInputView.ViewState.CODE_ERROR }
        assertEquals(screen.getString(R.string.two_factor_verify_code_incorrect), screen.findViewById<TextView>(R.id.tvErrorMessage).text.toString())
        assertEquals("still asks for the code", R.id.twoFactorOtpVerificationFragment, nav.currentDestination?.id)
        assertFalse(screen.isFinishing)
        assertEquals("proceeding", auth2FA()?.getString("status")) // not turned on
    }

    @Test
    fun aRenameWithoutAValidatedNetworkIsRefused() {
        val email = signUpParent("renameoff")
        val before = users.currentUser!!.name
        val activity = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        // Only the internet capability is added; without the validated one, the screen treats the
        // network as unavailable.
        val caps = ShadowNetworkCapabilities.newInstance() // internet, not validated
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are attached to the active network, which is the one the screen
        // queries.
        activity.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        // The e-mail row showing the user's address means the user has been loaded, so the name
        // row holds the old name before it is clicked.
        idleUntil { activity.findViewById<SettingItemTextButton>(R.id.settingview_account_email).infoView.text.toString() == email }
        val nameRow = activity.findViewById<SettingItemTextButton>(R.id.settingview_account_name)
        val shownBefore = nameRow.infoView.text.toString()
        nameRow.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as MessageDialog
        dialog.findViewById<EditText>(R.id.custom_text_edit_tx).setText("Offline Name")
        dialog.positiveButton.performClick()
        // The screen signals the refusal by adding this tagged notice fragment instead of saving.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("tag_dialog_network_not_available_notify") != null }
        assertEquals("the row keeps the old name", shownBefore, nameRow.infoView.text.toString())
        // The user is fetched again from the server on a background thread, not read from the
        // cached current user.
        assertEquals(before, onBackground { users.fetchRemoteUser() }?.name) // nothing reached the server
    }
}
