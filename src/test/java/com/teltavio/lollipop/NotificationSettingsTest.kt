package com.teltavio.lollipop

import android.content.Intent
import android.view.View
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import app.result.Result3
import com.teltavio.lollipop.usersettings.NotificationSettingActivity
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment

/** The settings tab's event notifications screen: turning do-not-disturb on sends its hours to this phone's installation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class NotificationSettingsTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun doNotDisturbReachesTheInstallation() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "quiet${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
        val app = RuntimeEnvironment.getApplication()
        idleUntil { users.installation?.objectId?.isNotEmpty() == true } // the start-up's own, or the screen makes a second one the tap may not use
        val activity = Robolectric.buildActivity(NotificationSettingActivity::class.java,
            Intent(app, NotificationSettingActivity::class.java)).setup().get() // as SettingsFragment starts it
        // the screen loaded this phone's installation (InstallationDndLoader; the app's start-up makes one too, on its own thread)
        idleUntil { AppUtils.hasPreference(app, "do_not_disturb_enable") && users.installation?.objectId?.isNotEmpty() == true }
        val installation = users.installation!!.objectId
        assertEquals(-1, serverAsMaster("installations/$installation").optLong("disturbFrom", -1))

        val dnd = activity.findViewById<SettingItemSwitchButton>(R.id.do_not_disturb)
        drawScreen(activity, "dnd-off")
        dnd.switchView.isPressed = true // a finger on the switch
        dnd.switchView.performClick()
        idleUntil { activity.findViewById<View>(R.id.schedule_from).isShown } // the hours show under the switch
        drawScreen(activity, "dnd-on"); assertOnScreen(dnd.switchView)
        idleUntil { serverAsMaster("installations/$installation").optLong("disturbFrom", -1) != -1L }
        val saved = serverAsMaster("installations/$installation")
        assertEquals(AppUtils.getLongPref(app, "do_not_disturb_from_second"), saved.getLong("disturbFrom"))
        assertEquals(AppUtils.getLongPref(app, "do_not_disturb_to_second"), saved.getLong("disturbTo"))
    }
}
