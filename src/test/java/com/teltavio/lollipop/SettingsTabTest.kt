package com.teltavio.lollipop

import android.content.ComponentName
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.api.ServerApi
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.teltavio.lollipop.data.ParsePrimaryUser
import app.ui.MessageDialog
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.ui.activity.StartPageActivity
import com.teltavio.lollipop.usersettings.SessionManagerActivity
import com.teltavio.lollipop.usersettings.UserSettingActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.fragment.app.DialogFragment
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The settings tab's account screen: log out, and log another device out in the session manager. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class SettingsTabTest {
    /** ServerApi's token provider keeps the user manager of the first Koin in this JVM (one per process in the app). */
    private val apiUsers get() = ServerApi.SERVICE.value
    private var apiUser: ParsePrimaryUser? = null

    @After
    fun tearDown() { apiUser?.takeIf { sessionAlive(it.sessionToken) }?.let { apiUsers.currentUser = it }; stopKoin() }

    private val users get() = GlobalContext.get().get<ParsePrimaryUserManager>()

    /** Whether the server still takes [token] as a session (Parse answers 209 for a dead one). */
    private fun sessionAlive(token: String) = OkHttpClient().newCall(Request.Builder()
        .url(AppConfig.serverUrl + "users/me").header("X-Parse-Application-Id", "lollipop").header("X-Parse-Session-Token", token)
        .build()).execute().use { it.code == 200 }

    private fun post(path: String, body: JSONObject, vararg headers: Pair<String, String>) = OkHttpClient().newCall(Request.Builder()
        .url(AppConfig.serverUrl + path).header("X-Parse-Application-Id", "lollipop").apply { headers.forEach { header(it.first, it.second) } }
        .post(body.toString().toRequestBody("application/json".toMediaType())).build()).execute().use { JSONObject(it.body!!.string()) }

    /** Signs up, then opens the settings tab (MainActivity type 10) and its account row, as a user does. */
    private fun openAccountScreen(email: String): UserSettingActivity {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        val signUp = onBackground { users.signup(email, email, "secret123", "Parent") }
        assertTrue("sign-up: $signUp", signUp is Result3.Success)
        apiUser = apiUsers.currentUser
        apiUsers.currentUser = users.currentUser // the app's calls go out as this user
        val stream = StreamingService.createIntent(app)
        val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createPermissionIntent(app)).setup().get()
        idleUntil { main.findViewById<android.view.View>(R.id.constraintlayout_setting_account_container) != null }
        drawScreen(main, "settings_tab"); assertOnScreen(main.findViewById(R.id.imageview_setting_account_email_verfied)) // not verified yet
        assertTrue("the account row keeps off the screen edge", android.graphics.Rect().also { main.findViewById<android.view.View>(R.id.imageview_setting_account_photo).getGlobalVisibleRect(it) }.left > 0)
        assertTrue("the unverified mark shows", (main.findViewById<android.widget.ImageView>(R.id.imageview_setting_account_email_verfied)).drawable != null)
        main.findViewById<android.view.View>(R.id.constraintlayout_setting_account_container).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(UserSettingActivity::class.java.name, next.component?.className)
        val account = Robolectric.buildActivity(UserSettingActivity::class.java, next).setup().get()
        val caps = ShadowNetworkCapabilities.newInstance() // a validated network, as the screen checks
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        account.getSystemService(ConnectivityManager::class.java).let { shadowOf(it).setNetworkCapabilities(it.activeNetwork, caps) }
        val emailRow = account.findViewById<com.teltavio.lollipop.widget.SettingItemTextButton>(R.id.settingview_account_email)
        idleUntil { emailRow.infoView.text.toString() == email } // onStart fetched the user and bound it
        return account
    }

    @Test
    fun logOutEndsTheSessionAndReturnsToTheStartPage() {
        val email = "logout${System.nanoTime()}@example.com"
        val account = openAccountScreen(email)
        val me = users.currentUser!!
        val token = me.sessionToken
        account.findViewById<android.view.View>(R.id.settingview_account_logout).performClick()
        var ask: MessageDialog? = null
        idleUntil { ask = (account.supportFragmentManager.findFragmentByTag("tag_dialog_logout") as? DialogFragment)?.dialog as? MessageDialog; ask?.isShowing == true }
        drawView(ask!!.window!!.decorView, "logout-ask"); ask!!.positiveButton.performClick()
        idleUntil { account.isFinishing }
        assertEquals(StartPageActivity::class.java.name, shadowOf(account).nextStartedActivity.component?.className)
        assertTrue(!sessionAlive(token))
        assertNull(onBackground { users.getCurrentUserFromDB() })
        // ServerApi's kept manager gets a live session again, for the tests after this one.
        val again = post("login", JSONObject().put("username", email).put("password", "secret123")).getString("sessionToken")
        apiUsers.currentUser = me.copy(sessionToken = again)
    }

    @Test
    fun appearanceDarkTurnsTheDarkThemeOn() {
        signUpParent("appearance")
        val main = openSettingsTab()
        assertShades(main, main.findViewById<com.teltavio.lollipop.widget.SettingItemTextButton>(R.id.setting_item_dark_theme).titleView, false, "settings_tab_light")
        assertShades(openHomeShell(), null, false, "home_light")
        val before = androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode()
        main.findViewById<android.view.View>(R.id.setting_item_dark_theme).performClick()
        val ask = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        shadowOf(android.os.Looper.getMainLooper()).idle(); drawView(ask.window!!.decorView, "appearance"); assertOnScreen(ask.listView)
        val dark = (0 until ask.listView.count).single { ask.listView.adapter.getItem(it).toString() == main.getString(R.string.appearance_dark) }
        ask.listView.performItemClick(null, dark, 0L)
        assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode())
        val tab = openSettingsTab() // the tab and the home shell as the app shows them again, now in Dark
        assertShades(tab, tab.findViewById<com.teltavio.lollipop.widget.SettingItemTextButton>(R.id.setting_item_dark_theme).titleView, true, "settings_tab_dark")
        assertShades(openHomeShell(), null, true, "home_dark")
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(before) // as the later tests expect
        // As in the log-out test, no late fetch brings this user back into ServerApi's kept manager: one under way as the
        // session ends would bring back its dead token, and the sign-ups after this test would be refused with it.
        onBackground(until = { it }) { users.logoutPreviousUserIfExisted(); kotlinx.coroutines.delay(1000); users.currentUser == null }
    }

    /** The home shell of a user with no baby yet, once its empty home shows. */
    private fun openHomeShell() = Robolectric.buildActivity(com.teltavio.lollipop.ui.activity.HomePageActivity::class.java).setup().get()
        .also { home -> idleUntil { home.findViewById<android.view.View>(R.id.llEmptyContainer)?.visibility == android.view.View.VISIBLE } }

    /** Draws [page] as [name]: its background (a pixel at the right edge, mid-screen) is dark when [dark], and [text] (the home's no-baby line if null) of the other shade. */
    private fun assertShades(page: android.app.Activity, text: TextView?, dark: Boolean, name: String) {
        val luma = { c: Int -> (android.graphics.Color.red(c) * 299 + android.graphics.Color.green(c) * 587 + android.graphics.Color.blue(c) * 114) / 1000 }
        assertEquals("$name is dark", dark, luma(drawScreen(page, name).getPixel(1070, 960)) < 128)
        val line = text ?: (page.findViewById<android.view.ViewGroup>(R.id.llEmptyContainer).getChildAt(0) as TextView)
        assertEquals("$name has text of the other shade", dark, luma(line.currentTextColor) >= 128)
    }

    @Test
    fun sessionManagerLogsAnotherDeviceOut() {
        val email = "sessions${System.nanoTime()}@example.com"
        val account = openAccountScreen(email)
        // The same account signs in on another phone (its own installation).
        val other = "phone${System.nanoTime()}"
        post("installations", JSONObject().put("installationId", other).put("deviceType", "android").put("deviceModel", "Other Phone"),
            "X-Parse-Master-Key" to "stand-in-master-key")
        val otherToken = post("login", JSONObject().put("username", email).put("password", "secret123"),
            "X-Parse-Installation-Id" to other).getString("sessionToken")

        account.findViewById<android.view.View>(R.id.settingview_account_session_manager).performClick()
        val next = shadowOf(account).nextStartedActivity
        assertEquals(SessionManagerActivity::class.java.name, next.component?.className)
        val manager = Robolectric.buildActivity(SessionManagerActivity::class.java, next).setup().get()
        val list = manager.findViewById<RecyclerView>(R.id.list)
        var row: android.view.View? = null
        idleUntil { row = list.children.firstOrNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() == "Other Phone" }; row != null }
        drawScreen(manager, "session_manager"); assertOnScreen(row!!.findViewById(R.id.button_logout))
        assertTrue("the rows keep off the screen edge", android.graphics.Rect().also { row!!.findViewById<android.view.View>(R.id.button_logout).getGlobalVisibleRect(it) }.left > 0)
        row!!.findViewById<android.view.View>(R.id.button_logout).performClick()
        idleUntil { manager.progressDialog == null && !sessionAlive(otherToken) }
        assertTrue(sessionAlive(users.currentUser!!.sessionToken)) // this phone stays signed in
    }
}
