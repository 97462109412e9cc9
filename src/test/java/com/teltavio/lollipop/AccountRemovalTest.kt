/*
 * A Robolectric test signs up a parent and opens the account settings screen on a validated
 * network. It then removes the account through the confirmation dialog. The dialog's remove button
 * stays disabled until the account's own e-mail is typed. Afterwards the test checks that the
 * screen finished and started the start page, and that the server no longer has the user.
 */
package com.teltavio.lollipop

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.descendants
import androidx.appcompat.app.AlertDialog
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.teltavio.lollipop.ui.activity.StartPageActivity
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.teltavio.lollipop.widget.SettingItemTextButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A user without a camera plan removes their account: typing their e-mail and confirming deletes them on the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AccountRemovalTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun confirmingWithTheEmailRemovesTheAccount() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        // The nanosecond time keeps the address unique, so a sign-up from an earlier run cannot
        // collide with this one.
        val email = "remove${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
        // The id is captured while the user is still signed in, for the server lookup after the
        // removal.
        val userId = users.currentUser!!.objectId
        val activity = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        val caps = ShadowNetworkCapabilities.newInstance() // a validated network, as the screen checks
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        activity.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        // Waiting for the e-mail row ensures the screen holds the signed-in user before the
        // removal starts.
        idleUntil { activity.findViewById<SettingItemTextButton>(R.id.settingview_account_email).infoView.text.toString() == email }

        activity.findViewById<android.view.View>(R.id.button_account_remove).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        val remove = confirm.getButton(AlertDialog.BUTTON_POSITIVE)
        shadowOf(android.os.Looper.getMainLooper()).idle() // the dialog window's first layout
        // The dialog is drawn from its own window's decor view, since it is not part of the
        // activity's view tree.
        drawView(confirm.window!!.decorView, "account-removal")
        assertOnScreen(remove, confirm.getButton(AlertDialog.BUTTON_NEGATIVE))
        assertFalse(remove.isEnabled) // only the account's own e-mail enables it
        (confirm.window!!.decorView as ViewGroup).descendants.filterIsInstance<EditText>().single().setText(email)
        assertTrue(remove.isEnabled)
        remove.performClick()
        // Finishing the activity is the sign that the removal flow completed.
        idleUntil { activity.isFinishing }
        // The next activity started must be the start page.
        assertEquals(StartPageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(101, serverAsMaster("users/$userId").optInt("code")) // the server has no such user any more
    }
}
