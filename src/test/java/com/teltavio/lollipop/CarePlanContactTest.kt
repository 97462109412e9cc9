package com.teltavio.lollipop

import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.camerasettings.plans.RecaptchaDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity
import com.teltavio.lollipop.purchase.PlanFeatureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Contact-us opened as the subscription page's contact button opens it: empty fields are refused, a filled
 * form goes to the reCAPTCHA web check, and a check that hands back no token is refused with its message.
 * The plan-features tour (opened as the welcome page opens it) pages through and closes on its last page.
 */
@RunWith(RobolectricTestRunner::class)
class CarePlanContactTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun contactUsGoesThroughTheWebCheck() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = SubscriptionContactUsActivity.factory.createIntent(context, "camContact", false)
        val page = Robolectric.buildActivity(SubscriptionContactUsActivity::class.java, intent).setup().get()
        val field = { id: Int -> page.findViewById<TextInputLayout>(id) }
        val submit = page.findViewById<Button>(R.id.submit_button)
        submit.performClick()
        assertEquals("Feedback is necessary", field(R.id.text_input_feedback).error)
        assertNull(page.supportFragmentManager.findFragmentByTag("contact us"))

        field(R.id.text_input_email).editText!!.setText("parent@example.com")
        field(R.id.text_input_feedback).editText!!.setText("A question about my plan")
        field(R.id.text_input_name).editText!!.setText("Parent")
        submit.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val check = page.supportFragmentManager.findFragmentByTag("contact us") as RecaptchaDialogFragment
        val web = shadowOf(check.requireView().findViewById<WebView>(R.id.webview_content))
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.endsWith("/recaptcha-v2-android.html"))

        // The page's script answers with an empty token: no mail is sent, the user is told.
        (web.getJavascriptInterface("android") as RecaptchaDialogFragment.RecaptchaJsBridge).onSuccessCallback("")
        val expected = context.getString(R.string.reCaptcha_validate_failed)
        idleUntil { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == expected } }
    }

    @Test
    fun planFeatureTourPagesThroughAndCloses() {
        val intent = android.content.Intent(ApplicationProvider.getApplicationContext(), PlanFeatureActivity::class.java)
            .putExtra("CAMERA_ID", "camTour").putExtra("product_id", "gpA.monthly.l2") // as the welcome page forwards them
        val tour = Robolectric.buildActivity(PlanFeatureActivity::class.java, intent).setup().get()
        val pager = tour.findViewById<ViewPager2>(R.id.viewpager)
        val pages = pager.adapter!!.itemCount
        assertTrue(pages > 1)
        repeat(pages - 1) { tour.findViewById<Button>(R.id.next_page_button).performClick() }
        assertEquals(pages - 1, pager.currentItem)
        tour.findViewById<Button>(R.id.next_page_button).performClick()
        assertTrue(tour.isFinishing)
    }
}
