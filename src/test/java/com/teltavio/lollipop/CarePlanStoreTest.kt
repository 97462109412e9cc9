/*
 * Turns on Play Billing for the care page by setting the remote-config default "is_iap_release"
 * before the activity starts, and sets it back to false in tearDown. With no Play service on the
 * device the page shows the billing and plan-loading errors and stays open. Products made on the
 * server are listed by the backend but not by Play, and a purchase handed straight to the billing
 * lifecycle's listener is not verified. A lapsed subscription written onto the camera record is
 * then shown by SubscriptionInfoActivity; every server row is written with master access.
 */
package com.teltavio.lollipop

import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.camerasettings.plans.CareRemoteSource
import app.camerasettings.plans.fetchSubscriptionProduct
import app.manager.ParsePrimaryUserManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.purchase.CarePageActivity
import com.teltavio.lollipop.purchase.SubscriptionInfoActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The Play Billing care page (remote config "is_iap_release" on): Play has no store here, the store API lists
 * the products, a purchase Play reports is refused by the backend, and the subscription info page shows the
 * camera's subscription (functions/getSubscriptionInfo).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarePlanStoreTest {
    @After
    fun tearDown() {
        // AppConfig is a shared instance, so the flag is reset or the next test would start with
        // Play Billing on.
        AppConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("is_iap_release" to false))
        stopKoin()
    }

    @Test
    fun carePageWithPlayBillingStaysUnpaid() {
        // Set before the camera and the activity exist so the page reads the flag as on.
        AppConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("is_iap_release" to true))
        val cameraId = signUpWithCamera()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val care = Robolectric.buildActivity(CarePageActivity::class.java,
            CarePageActivity.launcher.createIntent(context, cameraId, "TimelineFragment", "")).setup().get()
        val messages = { ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() } }
        // Both dialogs must be shown: the billing client's own failure text and the app's
        // plan-loading string.
        idleUntil { messages().containsAll(listOf("billing unavailable", context.getString(R.string.fail_load_plan))) }
        assertFalse(care.isFinishing)
        // The page neither closes nor hands over to another screen, unlike with the flag off.
        assertNull(shadowOf(care).nextStartedActivity)

        val product = serverAsMaster("classes/subscription_product", JSONObject().put("enable", true)
            .put("plan", JSONObject().put("productId", "gpA.monthly.l2")))
        val email = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.email
        // The remote call blocks, so it runs off the main thread; its body lists the enabled
        // products for this user's e-mail.
        val listed = onBackground { GlobalContext.get().get<CareRemoteSource>().fetchSubscriptionProduct(email) }
        assertTrue(listed.body()!!.result.any { it.plan.productId == "gpA.monthly.l2" })
        assertTrue(onBackground { care.viewModel.getProducts() }.isEmpty()) // Play lists none of them

        // Play reports a purchase for this camera: the backend can't verify it, no welcome page, no plan.
        val purchase = Purchase(JSONObject().put("orderId", "GPA.0").put("productId", "gpA.monthly.l2")
            .put("purchaseToken", "token").put("purchaseState", 0).put("obfuscatedProfileId", cameraId).toString(), "")
        // Feeds the purchase to the billing listener directly, as Play would after a purchase
        // flow.
        care.viewModel.billingLifecycle.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), mutableListOf(purchase))
        idleUntil { care.viewModel.purchaseResultLiveData.value != null }
        // The pair's second value is false: the backend did not accept the purchase.
        assertFalse(care.viewModel.purchaseResultLiveData.value!!.second)
        assertNull(shadowOf(care).nextStartedActivity)
        // The camera record names no LOLCARE plan after the refused purchase.
        assertFalse(serverAsMaster("classes/camera/$cameraId").toString().contains("LOLCARE"))

        // The subscription the camera had (a lapsed one, written by the server) on the subscription info page.
        val sub = serverAsMaster("classes/subscription", JSONObject().put("planModelNo", "LOLCARE").put("platform", "android")
            .put("status", "canceled").put("expiredAt", JSONObject().put("__type", "Date").put("iso", "2027-03-04T00:00:00.000Z")))
        // savePlansV2 links plan LOLCARE to the subscription row and the product row by their ids,
        // with an event count of 14.
        serverAsMaster("classes/camera/$cameraId", JSONObject().put("savePlansV2", JSONObject().put("LOLCARE",
            JSONObject().put("subscriptionId", sub.getString("objectId")).put("productId", product.optString("objectId")).put("events", 14))), "PUT")
        val info = Robolectric.buildActivity(SubscriptionInfoActivity::class.java, SubscriptionInfoActivity.createIntent(context, cameraId)).setup().get()
        // Waits until the valid-period text shows the expiry year held in the subscription row.
        idleUntil { info.findViewById<TextView>(R.id.valid_period).text.contains("2027") }
        drawScreen(info, "subscription_info")
        assertOnScreen(info.findViewById(R.id.valid_period), info.findViewById(R.id.txt_grant_privilege),
            info.findViewById(R.id.feature_view_event_videos), info.findViewById(R.id.upgrade_button)) // what the plan gives, then the upgrade
    }
}
