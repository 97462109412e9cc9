/*
 * One long test drives the profile tab of HomePageActivity for a new user. It checks the camera
 * button's touch area, the account header, the temperature unit row, the help links, the
 * notification settings and the connection dialog. It then checks that the unit stays in step
 * across places: the unit saved last on the tab is the one a second home activity shows. A Celsius
 * choice on MainActivity's settings tab reaches the server and then shows when the first shell's
 * profile view is rebuilt. The steps depend on their order, because each check reads the
 * preference left by the step before it.
 */
package com.teltavio.lollipop

import android.content.ComponentName
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.teltavio.lollipop.widget.SettingItemSegmentedButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home shell's profile tab, tapped by a signed-up user, shows the user's account and leads to the account page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTabsTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun profileTabShowsTheSignedUpAccount() {
        val email = signUpParent("tabs")
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val camera = home.findViewById<View>(R.id.btnCamera) // the centre button is over the bar and takes a tap there
        drawScreen(home, "home_shell"); assertOnScreen(camera, home.findViewById(R.id.bottomNav))
        // This adds half the button's width to both window coordinates; for example, a 168 px
        // button at (456, 1700) gives the point (540, 1784).
        val at = IntArray(2).also { camera.getLocationInWindow(it) }.map { it + camera.width / 2f }
        var touched = false
        // The listener returns false so it does not consume the touch; it only records that the
        // event reached the button and not the bar under it.
        camera.setOnTouchListener { _, _ -> touched = true; false }
        // MotionEvent.obtain takes down time 0, event time 0, the action, x, y and meta state 0;
        // the event is sent through the decor view so normal hit testing decides who gets it.
        home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0))
        assertTrue(touched)
        home.findViewById<View>(R.id.vgSettingPage).performClick() // the bottom navigation's item, as tapped
        // The email shown on the tab is the one that signUpParent returned, which confirms the tab
        // loaded this account.
        idleUntil { home.findViewById<TextView>(R.id.tvEmail)?.text?.toString() == email }
        assertEquals(R.id.vgSettingPage, home.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layoutEmailVerified).visibility) // not verified yet
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvAccountTitle).visibility) // the sign-up form asks no name
        val edit = home.findViewById<View>(R.id.btnEdit) // the way to the account page
        drawScreen(home, "profile_tab"); assertOnScreen(edit, home.findViewById(R.id.tvEmail), home.findViewById<View>(R.id.tbSectionTheme).findViewById(R.id.iv_icon))
        edit.performClick()
        // nextStartedActivity removes the intent from the queue, so each later check sees only the
        // intent its own click started.
        assertEquals(UserSettingActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        val units = home.findViewById<View>(R.id.tbSectionTemperature) // a tap on a unit picks it and saves it
        // Fahrenheit is clicked last, so "2" stays saved; the second activity built further down
        // relies on that.
        for ((button, unit) in listOf(R.id.button_celsius to "1", R.id.button_fahrenheit to "2")) {
            units.findViewById<View>(button).performClick()
            assertEquals(unit, app.media.AppUtils.getStringPref(home, "settings_temp_unit"))
        }
        val help = home.findViewById<View>(R.id.tbSectionDelete) // its tap shows the help rows right below it
        assertEquals(home.getString(R.string.profile_help), help.findViewById<TextView>(R.id.tv_camera_name).text.toString())
        val helpRows = home.findViewById<android.view.ViewGroup>(R.id.llHelpContainer)
        assertEquals(View.GONE, helpRows.visibility)
        help.performClick()
        assertEquals(View.VISIBLE, helpRows.visibility)
        // The help rows must be the help item's next sibling in the same parent, not just
        // somewhere on the page.
        assertEquals((help.parent as android.view.ViewGroup).indexOfChild(help) + 1, (help.parent as android.view.ViewGroup).indexOfChild(helpRows))
        // each row says what its tap opens
        for ((row, text, key) in listOf(Triple(R.id.btnSectionThemeColor, R.string.common_privacy_policy, "privacy_policy"),
                Triple(R.id.btnSectionPrivacy, R.string.settings_contact_us, "contact_url"), Triple(R.id.btnSectionSharePrivacy, R.string.profile_help_center, "support_url"),
                Triple(R.id.btnSectionSendFeedback, R.string.settings_about_us, "about_url"))) {
            home.findViewById<TextView>(row).run { assertEquals(home.getString(text), this.text.toString()); performClick() }
            // Each row must open the URL that AppConfig holds under its key; the intent's data
            // string is compared exactly.
            assertEquals(com.teltavio.lollipop.config.AppConfig.getInstance().getString(key), shadowOf(home).nextStartedActivity.dataString)
        }
        home.findViewById<View>(R.id.tbSectionRateUs).run { assertEquals(home.getString(R.string.settings_notifications), findViewById<TextView>(R.id.tv_title).text.toString()); performClick() }
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(home).nextStartedActivity.action)
        home.findViewById<TextView>(R.id.btnSectionTos).run { assertEquals(home.getString(R.string.profile_connection), text.toString()); performClick() }
        // This searches every shown dialog, not just the latest, for the view that holds the local
        // connection choice.
        val shown = { org.robolectric.shadows.ShadowDialog.getShownDialogs().firstNotNullOfOrNull { it.findViewById<TextView>(R.id.radio_connect_local) } }
        idleUntil { shown() != null }
        val choice = shown()!!
        drawView(choice.rootView, "profile_connection"); assertOnScreen(choice)
        assertEquals(home.getString(R.string.profile_connect_local), choice.text.toString())
        val again = Robolectric.buildActivity(HomePageActivity::class.java).setup().get() // the tab opened anew: one unit row, with the saved unit
        again.findViewById<View>(R.id.vgSettingPage).performClick()
        idleUntil { again.findViewById<View>(R.id.tbSectionTemperature) != null }
        val row = again.findViewById<View>(R.id.tbSectionTemperature)
        // A selected button carries an icon, so [true, false] means Fahrenheit is selected and
        // Celsius is not.
        assertEquals(listOf(true, false), listOf(R.id.button_fahrenheit, R.id.button_celsius).map { row.findViewById<MaterialButton>(it).icon != null })
        // Exactly one segmented unit row among its siblings guards against the row being added
        // twice when the tab opens.
        assertEquals(1, (row.parent as android.view.ViewGroup).children.count { it is SettingItemSegmentedButton })
        drawScreen(again, "profile_tab_unit"); assertOnScreen(row)
        val app = RuntimeEnvironment.getApplication() // °C chosen on the camera area's Settings tab, whose unit row is the same
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        val stream = StreamingService.createIntent(app)
        // The service is built and bound here by hand, and its binder is registered next, so that
        // MainActivity's bindService for this intent connects to it.
        val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createPermissionIntent(app)).setup().get()
        // Both conditions must hold before the click, so that the settings tab is laid out and
        // ready.
        idleUntil { main.findViewById<View>(R.id.setting_item_temperature) != null && AppUtils.pendingName != null }
        val cameraUnits = main.findViewById<View>(R.id.setting_item_temperature)
        cameraUnits.findViewById<View>(R.id.button_celsius).performClick()
        assertTrue(cameraUnits.findViewById<MaterialButton>(R.id.button_celsius).icon != null)
        drawScreen(main, "settings_tab_celsius"); assertOnScreen(cameraUnits)
        // The user is fetched from the server off the main thread; valueInServer is the number
        // stored there, which is 1 for Celsius, matching the "1" preference.
        val server = { onBackground { GlobalContext.get().get<ParsePrimaryUserManager>().fetchRemoteUser()!!.temperatureUnit.valueInServer } }
        idleUntil { server() == 1 }
        for (tab in listOf(R.id.homeFragment, R.id.vgSettingPage)) { // back to the first shell's profile tab, its view made again
            home.findViewById<View>(tab).performClick()
            // Each switch waits until the unit row is detached on the home tab and attached again
            // on the profile tab, so the row checked next is a newly built view.
            idleUntil { (home.findViewById<View>(R.id.tbSectionTemperature)?.isAttachedToWindow == true) == (tab == R.id.vgSettingPage) }
        }
        val reopened = home.findViewById<View>(R.id.tbSectionTemperature)
        assertEquals(listOf(true, false), listOf(R.id.button_celsius, R.id.button_fahrenheit).map { reopened.findViewById<MaterialButton>(it).icon != null })
        // Both the preference and the server must hold Celsius after the round trip.
        assertEquals(listOf("1", 1), listOf(AppUtils.getStringPref(home, "settings_temp_unit"), server()))
        drawScreen(home, "profile_tab_celsius"); assertOnScreen(reopened)
    }
}
