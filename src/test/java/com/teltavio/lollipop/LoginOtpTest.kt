package com.teltavio.lollipop

import android.net.*
import android.view.View
import android.widget.*
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.ui.activity.*
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import java.net.URLEncoder
import okhttp3.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** An account with two-factor authentication logs in: loginV2 holds the session back until the mailed code is entered. */
@RunWith(RobolectricTestRunner::class)
class LoginOtpTest {
    @After
    fun tearDown() { stopKoin() }

    /** The Parse REST API with the master key: the stand-in keeps the code it "mails" in the otp class. */
    private fun server(path: String, put: String? = null) = OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl + path)
        .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
        .apply { if (put != null) put(put.toRequestBody("application/json".toMediaType())) }.build()).execute().use { JSONObject(it.body!!.string()) }

    @Test
    fun logInWithTheMailedCode() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "otplogin${System.nanoTime()}@example.com" // signs up, turns two-factor on (as TwoFactorTest does), logs out
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
        server("classes/_User/${users.currentUser!!.objectId}", """{"auth2FA":{"status":"enabled","expire":-1}}""")
        onBackground { users.logoutPreviousUserIfExisted() }
        val start = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        val caps = ShadowNetworkCapabilities.newInstance() // a validated network, as the login checks
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        start.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        val nav = (start.supportFragmentManager.findFragmentById(R.id.nav_host_start_page) as NavHostFragment).navController
        idleUntil { nav.currentDestination?.id == R.id.firstFragment }
        start.findViewById<Button>(R.id.btn_sign_in).performClick()
        idleUntil { start.findViewById<Button>(R.id.btnLogin) != null }
        start.findViewById<EditText>(R.id.etEmail).setText(email)
        start.findViewById<EditText>(R.id.etPassword).setText("secret123")
        start.findViewById<Button>(R.id.btnLogin).performClick() // loginV2 answers with an empty session token
        idleUntil { nav.currentDestination?.id == R.id.loginOtpVerificationFragment && start.findViewById<View>(R.id.verifyButton) != null }
        assertNull("no session before the code", users.currentUser)
        val mailed = server("classes/otp?where=" + URLEncoder.encode("""{"username":"$email","kind":"login"}""", "UTF-8"))
        val code = mailed.getJSONArray("results").getJSONObject(0).getString("code")
        start.findViewById<OtpCodeInputView>(R.id.otpInput).editTexts.forEachIndexed { i, box -> box.setText(code[i].toString()) }
        start.findViewById<View>(R.id.verifyButton).performClick() // userFinishLoginOTP hands over the session
        idleUntil { start.isFinishing }
        assertEquals(HomePageActivity::class.java.name, shadowOf(start).nextStartedActivity.component?.className)
        assertEquals(email, users.currentUser?.userName)
    }
}
