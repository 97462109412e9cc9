/*
 * Signs up a parent and taps from the settings tab into the account screen and then the privacy
 * settings. It checks the data-analytics switch starts off, then that a user's click stores
 * allow_data_access as true both in the user's user_setting row on the server and in the local
 * preference. Koin is stopped after the test.
 */
package com.teltavio.lollipop

import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import com.teltavio.lollipop.usersettings.DataAnalyticsActivity
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import java.net.URLEncoder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The account screen's privacy settings: allowing data analytics is kept in the user's settings on the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class DataAnalyticsTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun allowingDataAccessReachesTheUsersSettings() {
        signUpParent("analytics")
        val userId = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        // tapToOpen taps the given view and returns the activity of the given type it started.
        val account = tapToOpen<UserSettingActivity>(openSettingsTab(), R.id.constraintlayout_setting_account_container)
        validateNetwork()
        val screen = tapToOpen<DataAnalyticsActivity>(account, R.id.settingview_privacy_settings)
        idleUntil { AppUtils.hasPreference(screen, "allow_data_access") } // getSettings answered
        val switch = screen.findViewById<SettingItemSwitchButton>(R.id.setting_item_data_analytics)
        assertFalse(switch.switchView.isChecked) // a new user has not allowed it
        drawScreen(screen, "data_analytics")
        assertOnScreen(switch.switchView, switch.findViewById(R.id.tv_title)) // the switch and the words that say what it allows

        switch.switchView.isPressed = true // a finger on the switch
        switch.switchView.performClick()
        val where = URLEncoder.encode(JSONObject().put("user_id", userId).toString(), "UTF-8")
        // Reads the user's user_setting row fresh from the server on each call, with a URL-encoded
        // JSON where on user_id.
        val stored = { serverAsMaster("classes/user_setting?where=$where").getJSONArray("results").getJSONObject(0) }
        // Both the server row and the local preference must turn true, so the wait covers the
        // round trip and the local write.
        idleUntil { stored().optBoolean("allow_data_access") && AppUtils.getBooleanPref(screen, "allow_data_access") }
        assertEquals(true, switch.switchView.isChecked)
    }
}
