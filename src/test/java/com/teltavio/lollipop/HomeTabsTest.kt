package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.teltavio.lollipop.ui.activity.HomePageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home shell's profile tab, tapped by a signed-up user, shows the user's account. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun profileTabShowsTheSignedUpAccount() {
        val email = signUpParent("tabs")
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<View>(R.id.vgSettingPage).performClick() // the bottom navigation's item, as tapped
        idleUntil { home.findViewById<TextView>(R.id.tvEmail)?.text?.toString() == email }
        assertEquals(R.id.vgSettingPage, home.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layoutEmailVerified).visibility) // not verified yet
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvAccountTitle).visibility) // the sign-up form asks no name
    }
}
