package com.teltavio.lollipop

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.teltavio.lollipop.purchase.CarePageActivity
import com.teltavio.lollipop.usersettings.LollipopCareActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A signed-in user opens a camera's care page as the timeline's care button does. Play Billing is the
 * real library with no store on the device, and the app's remote-config defaults hold "is_iap_release" off: the
 * page hands over to the Lollipop Care offer, whose subscribe button opens the care address and learn-more the care information page, and no plan is unlocked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarePlanTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun unpaidUserSeesTheCareOfferAndNothingUnlocked() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // the providers start as at process start (androidx.startup: the process lifecycle, whose start loads the remote-config defaults)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "plans${System.nanoTime()}@example.com"
        val signUp = onBackground { users.signup(email, email, "secret123", "Parent") }
        assertTrue("sign-up: $signUp", signUp is Result3.Success)
        val intent = CarePageActivity.launcher.createIntent(ApplicationProvider.getApplicationContext(), "camUnpaid", "TimelineFragment", "")
        val care = Robolectric.buildActivity(CarePageActivity::class.java, intent).setup().get()
        idleUntil { care.isFinishing }
        val next = shadowOf(care).nextStartedActivity
        assertEquals(LollipopCareActivity::class.java.name, next.component?.className)
        val offer = Robolectric.buildActivity(LollipopCareActivity::class.java, next).setup().get()
        val subscribe = offer.findViewById<Button>(R.id.button_lollipop_care_subscribe)
        assertTrue(subscribe.isShown && subscribe.isEnabled && subscribe.hasOnClickListeners())
        drawScreen(offer, "care_offer"); assertOnScreen(subscribe, offer.findViewById(R.id.textview_learn_more))
        subscribe.performClick() // the remote config's "subscription_url" in the browser
        val page = shadowOf(offer).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https", page.data?.scheme)
        assertFalse(page.data?.host.isNullOrEmpty())
        offer.findViewById<View>(R.id.textview_learn_more).performClick() // the care information page in the browser
        val info = shadowOf(offer).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, info.action)
        assertEquals("/care", info.data?.path)
        assertEquals("care_info", info.data?.getQueryParameter("utm_campaign"))
        // The billing side of the page: Play is not reachable, so no purchase and no plan.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(care.viewModel.billingLifecycle.billingClient.isReady)
        assertNull(care.viewModel.purchasesLiveData.value)
        assertNull(care.viewModel.carePlanLiveData.value)
        assertFalse(care.viewModel.hasGpPurchaseForCamera())
    }
}
