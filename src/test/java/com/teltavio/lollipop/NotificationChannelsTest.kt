/*
 * Checks the profile tab's notification-channel page against the server's record of this phone's
 * installation. The test signs up and runs the start-up task so that an installation exists. It
 * then opens Home, walks the navigation graph to the channel page, and waits until the crying
 * switch is on and the server lists the crying channel. A tap on the row must remove the channel
 * on the server and turn the switch off. Reopening the page must show the switch still off, and
 * the user manager's local installation must agree.
 */
package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.StartupTask
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.teltavio.lollipop.usersettings.EventType
import com.teltavio.lollipop.usersettings.NotificationChannelFragment
import com.teltavio.lollipop.widget.SettingItemSwitchButton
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The profile tab's notification channels: a switch shows this phone's channel and turning it off leaves the installation's channels. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp")
class NotificationChannelsTest {
    /**
     * Stops the global Koin context after each test, so the next test's application can start its
     * own.
     */
    @After
    fun tearDown() { stopKoin() }

    private fun serverChannels(id: String) = serverAsMaster("installations/$id").optJSONArray("channels")
        ?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()

    @Test
    fun turningCryingOffLeavesTheInstallationChannels() {
        signUpParent("channels")
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        onBackground { StartupTask(RuntimeEnvironment.getApplication() as LollipopApplication)() } // the app's next launch binds this phone to the user
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<View>(R.id.vgSettingPage).performClick() // the profile tab
        val host = home.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // The action below belongs to the profile destination, and navigate with an action id
        // throws if the current destination has no such action, so the test waits for it first.
        idleUntil { host.navController.currentDestination?.id == R.id.profileFragment }
        host.navController.navigate(R.id.action_profileFragment_to_notificationChannelFragment) // the graph's route
        val page = { host.childFragmentManager.primaryNavigationFragment as? NotificationChannelFragment }
        val crying = { page()?.view?.findViewById<SettingItemSwitchButton>(R.id.channel_crying) }
        // Both conditions are needed: the installation id is read on the next line, and a checked
        // switch shows the page has loaded the channel as on.
        idleUntil { users.installation?.objectId?.isNotEmpty() == true && crying()?.switchView?.isChecked == true }
        val installation = users.installation!!.objectId
        drawScreen(home, "notification-channels")
        assertOnScreen(crying()!!.switchView)
        assertEquals(home.getString(R.string.event_title_crying), crying()!!.findViewById<TextView>(R.id.tv_title).text.toString())
        // This is the baseline for the tap: before it, the server's installation has the crying
        // channel.
        assertTrue(EventType.CRYING.value in serverChannels(installation))

        crying()!!.performClick() // the user taps the crying row
        // Polls the server until the tap's update has removed the channel.
        idleUntil { EventType.CRYING.value !in serverChannels(installation) }
        idleUntil { crying()!!.switchView.isChecked == false } // the switch flips on this screen too
        host.navController.popBackStack() // back to the profile, and into the channels again
        host.navController.navigate(R.id.action_profileFragment_to_notificationChannelFragment)
        // isShown is true only once the new fragment's row is attached and visible, so the switch
        // state is read from the reopened page.
        idleUntil { crying()?.isShown == true && crying()!!.switchView.isChecked == false }
        // The manager's cached installation has dropped the channel too, not only the server copy.
        assertFalse(EventType.CRYING.value in users.installation!!.channels)
    }
}
