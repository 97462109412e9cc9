/*
 * Exercises the subscription contact-us page, then the welcome page and the plan-feature tour,
 * under Robolectric with native graphics, drawing each screen and checking its key views are on
 * screen. Each contact test fills the form and presses submit to raise the RecaptchaDialogFragment
 * tagged "contact us". It then calls that fragment's JavaScript bridge directly in place of the
 * web page and waits for a dialog message. A message beginning "queued " carries the object id of
 * the mail row, which is then read from the server with master access. installUnpaidPlayStore is
 * called before the page is built so the billing library binds to the proxied Play service.
 */
package com.teltavio.lollipop

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.camerasettings.plans.RecaptchaDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity
import com.teltavio.lollipop.purchase.PlanFeatureActivity
import com.teltavio.lollipop.purchase.WelcomeActivity
import okhttp3.OkHttpClient
import okhttp3.Request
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
import java.lang.reflect.Proxy
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Contact-us opened as the subscription page's contact button opens it: empty fields are refused, a filled
 * form goes to the reCAPTCHA web check, a check that hands back no token is refused with its message, and
 * one that hands back a token sends the mail with the zipped purchase history (Play: an unpaid account).
 * The welcome page of a registered purchase opens the plan-features tour, which pages through and closes on its last page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp")
class CarePlanContactTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun contactUsGoesThroughTheWebCheckAndSendsTheMail() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        installUnpaidPlayStore(context)
        // The camera id given here is the value later found in the mail row's cameraId.
        val intent = SubscriptionContactUsActivity.factory.createIntent(context, "camContact", false)
        val page = Robolectric.buildActivity(SubscriptionContactUsActivity::class.java, intent).setup().get()
        val field = { id: Int -> page.findViewById<TextInputLayout>(id) }
        val submit = page.findViewById<Button>(R.id.submit_button)
        drawScreen(page, "contact-us")
        assertOnScreen(page.findViewById(R.id.upload_image_1), submit)
        // Submitted with every field empty: the feedback field shows its error and no check dialog
        // is added.
        submit.performClick()
        assertEquals("Feedback is necessary", field(R.id.text_input_feedback).error)
        assertNull(page.supportFragmentManager.findFragmentByTag("contact us"))

        field(R.id.text_input_email).editText!!.setText("parent@example.com")
        field(R.id.text_input_feedback).editText!!.setText("A question about my plan")
        field(R.id.text_input_name).editText!!.setText("Parent")
        submit.performClick()
        // The dialog fragment is added by a fragment transaction that runs later on the main
        // looper, so the looper is idled before the lookup by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val check = page.supportFragmentManager.findFragmentByTag("contact us") as RecaptchaDialogFragment
        drawView(check.dialog!!.window!!.decorView, "contact-us-recaptcha")
        val web = shadowOf(check.requireView().findViewById<WebView>(R.id.webview_content))
        // The first argument is the failure message, so a wrong check page prints its actual url.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.endsWith("/recaptcha-v2-android.html"))

        // The page's script answers with an empty token: no mail is sent, the user is told.
        (web.getJavascriptInterface("android") as RecaptchaDialogFragment.RecaptchaJsBridge).onSuccessCallback("")
        // Reads the message text of each dialog Robolectric has recorded as shown, skipping
        // dialogs with no message view; it is re-run on every poll because new dialogs keep
        // appearing.
        val messages = { ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() } }
        // The refusal text is the app's string resource, looked up the same way the page must show
        // it.
        idleUntil { context.getString(R.string.reCaptcha_validate_failed) in messages() }

        // A check left to expire: the page calls in on the web view's own thread, the user is told.
        submit.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val expiring = page.supportFragmentManager.findFragmentByTag("contact us") as RecaptchaDialogFragment
        val bridge = shadowOf(expiring.requireView().findViewById<WebView>(R.id.webview_content)).getJavascriptInterface("android")
        // The callback runs on another thread and is joined, so the page itself must move the
        // message to the main thread; idleUntil then runs the main looper until the text appears.
        thread { (bridge as RecaptchaDialogFragment.RecaptchaJsBridge).onExpiredCallback("reCAPTCHA expired") }.join()
        idleUntil { "reCAPTCHA expired" in messages() }

        // Again, with a token: the archive goes to the upload bucket and the mail to customer service.
        submit.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val again = page.supportFragmentManager.findFragmentByTag("contact us") as RecaptchaDialogFragment
        (shadowOf(again.requireView().findViewById<WebView>(R.id.webview_content)).getJavascriptInterface("android")
            as RecaptchaDialogFragment.RecaptchaJsBridge).onSuccessCallback("recaptcha-token")
        // The id of the mail row follows the "queued " prefix, which the next line strips.
        idleUntil { messages().any { it.startsWith("queued ") } }
        val mail = serverAsMaster("classes/customer_service_mail/" + messages().first { it.startsWith("queued ") }.removePrefix("queued "))
        assertEquals(listOf("parent@example.com", "camContact", "A question about my plan"), listOf(mail.getString("sender"), mail.getString("cameraId"), mail.getString("message")))
        // The second assertEquals takes a failure message first; the row's platform must be
        // "android".
        assertEquals("Parent", mail.getString("name")); assertEquals("the purchase was made on Google Play", "android", mail.getString("platform"))
        val archive = mail.getJSONArray("attachments").getJSONObject(0).getString("filename")
        // The archive lives beside the Parse endpoint: "/parse/" in the server url is replaced by
        // the bucket path plus file name, so ".../parse/" becomes
        // ".../upload-bucket/customer-service/<filename>".
        val stored = AppConfig.serverUrl.replace("/parse/", "/upload-bucket/customer-service/$archive")
        OkHttpClient().newCall(Request.Builder().url(stored).build())
            .execute().use { assertEquals("purchase history.txt", ZipInputStream(it.body!!.byteStream()).nextEntry!!.name) }
    }

    @Test
    fun contactUsWebCheckMadeAgainByARotationStillSendsTheMail() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        installUnpaidPlayStore(context)
        // setup() keeps the controller rather than the activity, so recreate() can be called on it
        // and get() returns the new activity afterwards.
        val page = Robolectric.buildActivity(SubscriptionContactUsActivity::class.java,
            SubscriptionContactUsActivity.factory.createIntent(context, "camTurn", false)).setup()
        listOf(R.id.text_input_name to "Parent", R.id.text_input_email to "parent@example.com", R.id.text_input_feedback to "Asked after a turn")
            .forEach { (id, text) -> page.get().findViewById<TextInputLayout>(id).editText!!.setText(text) }
        page.get().findViewById<Button>(R.id.submit_button).performClick()
        // Recreated after submit, so the check found below is the dialog fragment the fragment
        // manager restored, not one from a new click.
        page.recreate() // a rotation: the system makes the web check again
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val check = page.get().supportFragmentManager.findFragmentByTag("contact us") as RecaptchaDialogFragment
        drawView(check.dialog!!.window!!.decorView, "contact-us-recaptcha-recreated")
        (shadowOf(check.requireView().findViewById<WebView>(R.id.webview_content)).getJavascriptInterface("android")
            as RecaptchaDialogFragment.RecaptchaJsBridge).onSuccessCallback("recaptcha-token")
        val messages = { ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() } }
        idleUntil { messages().any { it.startsWith("queued ") } }
        val mail = serverAsMaster("classes/customer_service_mail/" + messages().first { it.startsWith("queued ") }.removePrefix("queued "))
        // The mail carries what was typed before the recreate, so the restored check still had the
        // form's values.
        assertEquals(listOf("Parent", "parent@example.com", "camTurn", "Asked after a turn"),
            listOf(mail.getString("name"), mail.getString("sender"), mail.getString("cameraId"), mail.getString("message")))
    }

    @Test
    fun welcomePageLeadsToThePlanFeatureTour() {
        // As the care page opens it once the backend has registered a purchase (the stand-in registers none).
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, Intent(ApplicationProvider.getApplicationContext(),
            WelcomeActivity::class.java).putExtra("CAMERA_ID", "camTour").putExtra("product_id", "gpA.monthly.l2")).setup().get()
        drawScreen(welcome, "welcome")
        welcome.findViewById<Button>(R.id.next_button).performClick()
        assertTrue(welcome.isFinishing)
        val intent = shadowOf(welcome).nextStartedActivity
        assertEquals(listOf("camTour", "gpA.monthly.l2"), listOf(intent.getStringExtra("CAMERA_ID"), intent.getStringExtra("product_id")))
        // The tour is built from the very intent the welcome page started.
        val tour = Robolectric.buildActivity(PlanFeatureActivity::class.java, intent).setup().get()
        val pager = tour.findViewById<ViewPager2>(R.id.viewpager)
        // Page count comes from the adapter, so the test follows however many feature pages there
        // are; it needs at least two.
        val pages = pager.adapter!!.itemCount
        drawScreen(tour, "plan-tour")
        assertOnScreen(tour.findViewById(R.id.next_page_button))
        assertTrue(pages > 1)
        // Next pressed pages - 1 times lands on the last index; with 4 pages, three clicks reach
        // index 3.
        repeat(pages - 1) { tour.findViewById<Button>(R.id.next_page_button).performClick() }
        assertEquals(pages - 1, pager.currentItem)
        // On the last page the same button closes the tour instead of paging.
        tour.findViewById<Button>(R.id.next_page_button).performClick()
        assertTrue(tour.isFinishing)
    }

    @Test
    fun backOnTheTourGoesToThePreviousPageThenClosesIt() {
        val tour = Robolectric.buildActivity(PlanFeatureActivity::class.java, Intent(ApplicationProvider.getApplicationContext(),
            PlanFeatureActivity::class.java).putExtra("CAMERA_ID", "camTour").putExtra("product_id", "gpA.monthly.l2")).setup().get()
        tour.findViewById<Button>(R.id.next_page_button).performClick()
        // After one next click, back returns from page 1 to page 0 instead of closing.
        tour.onBackPressed()
        assertEquals(0, tour.findViewById<ViewPager2>(R.id.viewpager).currentItem)
        tour.onBackPressed() // on the first page back closes the tour
        assertTrue(tour.isFinishing)
    }
}

/** Google Play on the device, as an unpaid account sees it: billing works, and no purchase or history is listed. */
internal fun installUnpaidPlayStore(app: Application) {
    // The Play Store's billing service component, registered with its bind action's intent filter
    // so the billing library's bind intent resolves to it.
    val store = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
    shadowOf(app.packageManager).addServiceIfNotPresent(store)
    shadowOf(app.packageManager).addIntentFilterForService(store, IntentFilter("com.android.vending.billing.InAppBillingService.BIND"))
    val api = Class.forName("com.google.android.gms.internal.play_billing.zze") // Play's billing interface, as the library names it
    // lateinit so the proxy can answer with the binder built after it; the two refer to each
    // other.
    lateinit var binder: Binder
    // Every call on the billing interface is answered from its return type alone, whatever the
    // method or arguments: ints 0, booleans false, bundles an OK response, binder calls the binder
    // below, anything else null.
    val service = Proxy.newProxyInstance(api.classLoader, arrayOf(api)) { _, method, _ ->
        when (method.returnType) {
            Int::class.javaPrimitiveType -> 0 // RESULT_OK: supported
            Boolean::class.javaPrimitiveType -> false
            Bundle::class.java -> Bundle().apply {
                putInt("RESPONSE_CODE", 0)
                // The three purchase lists are present but empty, so the account owns nothing.
                listOf("INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST").forEach { putStringArrayList(it, arrayListOf()) }
            }
            IBinder::class.java -> binder
            else -> null
        }
    } as IInterface
    // queryLocalInterface returns the proxy for any descriptor, so the library calls it in-process
    // with no transaction.
    binder = object : Binder() { override fun queryLocalInterface(descriptor: String) = service }
    // Binding from the app to the store component yields this binder.
    shadowOf(app).setComponentNameAndServiceForBindService(store, binder)
}
