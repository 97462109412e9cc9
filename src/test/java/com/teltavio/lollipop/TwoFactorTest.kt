package com.teltavio.lollipop

import android.content.Intent
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import app.twofactor.TwoFactorAuthViewModel
import com.teltavio.lollipop.ui.activity.TwoFactorAuthenticationActivity
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import java.net.URLEncoder
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.*
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** Two-factor authentication from the user settings' switch: turned on with the mailed code (after a resend), then off. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TwoFactorTest {
    @After
    fun tearDown() { stopKoin() }

    private val users get() = GlobalContext.get().get<ParsePrimaryUserManager>()

    /** The stand-in keeps the code it "mails" in the otp class. */
    private fun mailedOtp(email: String) = serverAsMaster("classes/otp?where=" + URLEncoder.encode("""{"username":"$email","kind":"enable"}""", "UTF-8"))
        .getJSONArray("results").getJSONObject(0)
    private fun enterCode(screen: android.app.Activity, code: String) =
        screen.findViewById<OtpCodeInputView>(R.id.otpInput).editTexts.forEachIndexed { i, box -> box.setText(code[i].toString()) }
    private fun open(isStartEnabledFlow: Boolean) = Robolectric.buildActivity(TwoFactorAuthenticationActivity::class.java, // as UserSettingActivity's switch
        Intent(RuntimeEnvironment.getApplication(), TwoFactorAuthenticationActivity::class.java).putExtra("bundle_key_is_start_enabled_flow", isStartEnabledFlow)).setup().get()
    private fun enterPasswordAndConfirm(screen: android.app.Activity) {
        idleUntil { screen.findViewById<EditText>(R.id.tietPassword) != null }
        screen.findViewById<EditText>(R.id.tietPassword).setText("secret123")
        drawScreen(screen, "two_factor_password"); assertOnScreen(screen.findViewById(R.id.ivClearPwd), screen.findViewById(R.id.twoFacPasswordTitleTv))
        val back = android.graphics.Rect().also { screen.findViewById<View>(R.id.action_bar_left_item_icon).getGlobalVisibleRect(it) }
        assertTrue("the back arrow keeps off the screen edge", back.left > 0)
        screen.findViewById<View>(R.id.twoFacNextBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun turnOnWithTheMailedCodeAfterAResendThenOff() {
        val email = signUpParent("tfaon")
        val screen = open(true)
        val nav = (screen.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        drawScreen(screen, "two_factor_guide"); assertOnScreen(screen.findViewById(R.id.btnTurnOn))
        screen.findViewById<View>(R.id.btnTurnOn).performClick() // the guide
        enterPasswordAndConfirm(screen) // account verification: the server checks the password and mails a code
        idleUntil { nav.currentDestination?.id == R.id.twoFactorOtpVerificationFragment && screen.findViewById<View>(R.id.btnVerify) != null }
        val first = mailedOtp(email)
        screen.findViewById<View>(R.id.tvResendCode).performClick() // a new code replaces the first
        val resent = onBackground({ it.getLong("timestamp") != first.getLong("timestamp") }) { Thread.sleep(50); mailedOtp(email) }
        // the screen has the resend's answer a moment later: until then verify is ignored (busy) or sends the old code's time
        idleUntil { screen.getViewModel<TwoFactorAuthViewModel>().run { !isServiceBusy.get() && enableOtpResult.otpExpiredTime == resent.getLong("timestamp") } }
        drawScreen(screen, "two_factor_code"); assertOnScreen(screen.findViewById(R.id.otpInput), screen.findViewById(R.id.btnVerify))
        screen.findViewById<View>(R.id.action_bar_right_item).performClick() // Next with no code typed: the code is still asked for
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(R.id.twoFactorOtpVerificationFragment, nav.currentDestination?.id)
        enterCode(screen, resent.getString("code"))
        screen.findViewById<View>(R.id.btnVerify).run { assertTrue("six digits", isEnabled); performClick() }
        idleUntil { nav.currentDestination?.id == R.id.twoFactorActivatedFragment }
        assertEquals("enabled", serverAsMaster("classes/_User/${users.currentUser!!.objectId}").getJSONObject("auth2FA").getString("status"))

        val off = open(false) // turned off again: the guide, then the current password
        idleUntil { off.findViewById<View>(R.id.twoFactorTurnOffTv) != null }
        off.findViewById<View>(R.id.twoFactorContactTv).performClick() // first the contact form, which sends a message
        val contact = Robolectric.buildActivity(com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity::class.java, shadowOf(off).nextStartedActivity).setup().get()
        for ((id, text) in listOf(R.id.text_input_name to "Parent", R.id.text_input_email to email, R.id.text_input_feedback to "Turning two-factor off"))
            contact.findViewById<com.google.android.material.textfield.TextInputLayout>(id).editText!!.setText(text)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the fields' hints float up
        drawScreen(contact, "two_factor_contact"); contact.findViewById<View>(R.id.submit_button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val check = contact.supportFragmentManager.findFragmentByTag("contact us") as androidx.fragment.app.DialogFragment? // the web check before the mail
        drawView(check!!.requireDialog().window!!.decorView, "two_factor_contact_check")
        off.findViewById<View>(R.id.twoFactorTurnOffTv).performClick()
        enterPasswordAndConfirm(off)
        idleUntil { off.isFinishing }
        assertFalse(serverAsMaster("classes/_User/${users.currentUser!!.objectId}").has("auth2FA"))

        check.dismissNow() // (it has no constructor the mode change could recreate it with)
        val before = androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() // the code page in Dark: the typed digits read on their boxes
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES)
        val dark = open(true).apply { findViewById<View>(R.id.btnTurnOn).performClick(); enterPasswordAndConfirm(this) }
        idleUntil { dark.findViewById<View>(R.id.btnVerify) != null }
        enterCode(dark, "123456")
        val shot = drawScreen(dark, "two_factor_code_dark")
        for (box in dark.findViewById<OtpCodeInputView>(R.id.otpInput).editTexts.take(5)) { // typed, so dimmed as in Light (light text: < 1.5)
            val at = android.graphics.Rect().also { box.getGlobalVisibleRect(it) }
            assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(box.currentTextColor, shot.getPixel(at.left + 2, at.top + 2)) >= 1.6)
        }
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(before)
    }
}
