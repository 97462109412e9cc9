/*
 * Drives the account screen's password reset against the server. A parent signs up, the account
 * page opens from the settings tab, and its reset row is tapped. The confirmation dialog's text
 * must name the signed-up e-mail. Confirming must bring the success dialog and leave exactly one
 * password_reset row for that e-mail on the server.
 */
package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.teltavio.lollipop.widget.SettingItemTextButton
import dialog.MsgDialogFragment
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The account screen's password reset: asked, confirmed, the server mails the reset link to the user's e-mail. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class UserSettingPasswordResetTest {
    /**
     * Stops the global Koin container so the next test can start its own, since only one can be
     * started at a time.
     */
    @After
    fun tearDown() { stopKoin() }

    /**
     * Looked up by tag on each call, so a wait loop sees the dialog fragment once it is added and
     * gets null before that.
     */
    private fun msg(account: UserSettingActivity, tag: String): MsgDialogFragment? =
        account.supportFragmentManager.findFragmentByTag(tag) as MsgDialogFragment?

    @Test
    fun resetPasswordRowMailsAResetLink() {
        val email = signUpParent("pwreset")
        val account = tapToOpen<UserSettingActivity>(openSettingsTab(), R.id.constraintlayout_setting_account_container)
        validateNetwork()
        // The e-mail row showing the signed-up address is the sign that the account has loaded
        // before the reset row is tapped.
        idleUntil { account.findViewById<SettingItemTextButton>(R.id.settingview_account_email).infoView.text.toString() == email }
        account.findViewById<View>(R.id.settingview_account_reset_password).performClick()
        idleUntil { msg(account, "tag_dialog_reset_password")?.dialog?.isShowing == true }
        val ask = msg(account, "tag_dialog_reset_password")!!.requireDialog()
        drawView(ask.window!!.decorView, "account_reset_password"); assertOnScreen(ask.findViewById(R.id.custom_dialog_msg_tx_vw), ask.findViewById(R.id._id_btn_ok))
        assertEquals(account.getString(R.string.click_dispatcher_text, email), ask.findViewById<TextView>(R.id.custom_dialog_msg_tx_vw).text.toString())
        ask.findViewById<View>(R.id._id_btn_ok).performClick()
        idleUntil { msg(account, "tag_dialog_password_reset_succeed")?.dialog?.isShowing == true }
        val done = msg(account, "tag_dialog_password_reset_succeed")!!.requireDialog().findViewById<TextView>(R.id.custom_dialog_msg_tx_vw)
        assertEquals(account.getString(R.string.password_reset_callback_text), done.text.toString())
        // The filter is URL-encoded JSON, so {"email":"a@b"} is sent as
        // %7B%22email%22%3A%22a%40b%22%7D.
        val where = URLEncoder.encode("""{"email":"$email"}""", "UTF-8")
        assertEquals(1, serverAsMaster("classes/password_reset?where=$where").getJSONArray("results").length())
    }
}
