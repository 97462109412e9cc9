/*
 * A Robolectric test renames a signed-in parent through the account settings screen on a validated
 * network. It draws the screen and the edit dialog, and checks the dialog's title text. After the
 * new name is confirmed, the row shows it at once, the current user is refetched and the server
 * returns the same name.
 */
package com.teltavio.lollipop

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.EditText
import app.manager.ParsePrimaryUserManager
import app.ui.MessageDialog
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.teltavio.lollipop.widget.SettingItemTextButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A signed-in user renames themselves on the account settings screen; the server keeps the new name. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class AccountSettingsTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun userChangesTheirNameOnTheAccountScreen() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        // Signs up a new parent and returns the address, which the e-mail row is later compared
        // with.
        val email = signUpParent("account")
        val activity = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        val caps = ShadowNetworkCapabilities.newInstance() // a validated network, as the screen checks
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        activity.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        val emailRow = activity.findViewById<SettingItemTextButton>(R.id.settingview_account_email)
        idleUntil { emailRow.infoView.text.toString() == email } // onStart fetched the user and bound it
        val nameRow = activity.findViewById<SettingItemTextButton>(R.id.settingview_account_name)
        // The screen is drawn after the user is bound, so the image shows the loaded rows.
        drawScreen(activity, "account")
        // Both the photo and the name row must lie inside the 360 by 640 dp window.
        assertOnScreen(activity.findViewById<android.view.View>(R.id.imageview_setting_account_photo), nameRow)
        nameRow.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as MessageDialog
        drawView(dialog.window!!.decorView, "account_edit_name")
        assertTrue(dialog.findViewById<android.view.View>(R.id._id_title).isShown)
        // The title must be the screen's own string for the name field, not some generic dialog
        // title.
        assertEquals(activity.getString(R.string.user_setting_activity_text_6), dialog.findViewById<android.widget.TextView>(R.id._id_title).text.toString()) // says what the field is for
        dialog.findViewById<EditText>(R.id.custom_text_edit_tx).setText("Robin Parent")
        dialog.positiveButton.performClick()
        assertEquals("Robin Parent", nameRow.infoView.text.toString()) // the row shows it at once
        // The current user is updated asynchronously after the save, so the test waits for it.
        idleUntil { users.currentUser?.name == "Robin Parent" } // the flow re-fetched the user
        // This final read goes to the server, so it proves the rename was stored there and not
        // only in the cached user.
        assertEquals("Robin Parent", onBackground { users.fetchRemoteUser() }?.name)
    }
}
