/*
 * Signs up a user with one camera, opens the settings tab, then the subscription list, and checks
 * the single row's title. A tap on that row then opens SubscriptionManageFragment for that camera,
 * and screens are captured along the way. The qualifiers give 360x640 dp at xxhdpi, which is 3x,
 * so the screen is 1080x1920 px.
 */
package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import camerasettings.SubscriptionManageFragment
import com.teltavio.lollipop.usersettings.SubscriptionListActivity
import com.teltavio.lollipop.widget.SettingItemNextButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The settings tab's subscription list: an unpaid camera shows as not active, and its row opens the camera's care page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SubscriptionListTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun unpaidCameraIsListedNotActive() {
        // The returned value is compared with the fragment's CAMERA_ID argument below, so it is
        // the camera's id.
        val camera = signUpWithNursery("subs")
        val settings = openSettingsTab()
        drawScreen(settings, "settings-tab"); assertOnScreen(settings.findViewById(R.id.button_celsius), settings.findViewById(R.id.button_fahrenheit))
        val list = tapToOpen<SubscriptionListActivity>(settings, R.id.setting_item_subscription)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Waiting for exactly one item and for the progress overlay to be gone means the row holds
        // loaded data.
        idleUntil { rows.adapter?.itemCount == 1 && list.findViewById<View>(R.id.fl_progressing).visibility == View.GONE }
        // measure(0, 0) passes UNSPECIFIED specs, and the layout makes the RecyclerView create its
        // child, so getChildAt(0) is not null.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        val row = rows.getChildAt(0) as SettingItemNextButton
        drawScreen(list, "subscription-list")
        assertOnScreen(row.findViewById(R.id.tv_title))
        // The title is the camera's name "Nursery", a space, then the not-active text.
        assertEquals("Nursery " + list.getString(R.string.not_active), row.findViewById<TextView>(R.id.tv_title).text.toString())

        row.performClick()
        var manage: SubscriptionManageFragment? = null
        // The fragment is captured inside the condition, and the wait ends only once its view has
        // been created.
        idleUntil { manage = list.supportFragmentManager.fragments.filterIsInstance<SubscriptionManageFragment>().firstOrNull(); manage?.view != null }
        assertEquals(camera, manage!!.requireArguments().getString("CAMERA_ID"))
        assertEquals(list.getString(R.string.action_bar_title_lollipop_care), list.findViewById<TextView>(R.id.baseActionBarTitle).text.toString())
        assertEquals(View.VISIBLE, manage!!.requireView().findViewById<View>(R.id.setting_item_subscription_upgrade).visibility)
        drawScreen(list, "subscription-manage")
    }
}
