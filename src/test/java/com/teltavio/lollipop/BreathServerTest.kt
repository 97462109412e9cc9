/*
 * Checks that the live view's breathing widget follows state held on the server. The test
 * registers the app's content provider and signs up. It then creates a camera through the
 * repository and writes the camera's free plan and a breath_server row with master-key REST calls.
 * Finally it opens CameraActivity with the intent from tapCameraInList and waits for a checked
 * switch in the widget list. The server writes must come before the activity opens.
 */
package com.teltavio.lollipop

import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.manager.ParsePrimaryUserManager
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.provider.LollipopProvider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The breathing widget of the live view shows the breath detection state that the server's breath_server holds. */
@RunWith(RobolectricTestRunner::class)
class BreathServerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() { stopKoin() }

    @Test
    fun breathingWidgetShowsTheBreathStateTheServerHolds() {
        // Registers LollipopProvider under the authority string the app reads from its own
        // resources.
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        val email = "bws${System.nanoTime()}@example.com"
        assertTrue(onBackground { GlobalContext.get().get<ParsePrimaryUserManager>().signup(email, email, "secret123", "Parent") } is Result3.Success)
        // The remainder keeps the name short, with at most four digits. For example, 123456789 %
        // 10000 gives 6789. The name is what picks the camera out of the list later.
        val name = "Crib ${System.nanoTime() % 10000}" // bound as camera set-up does, in its free trial with breathing
        val created = onBackground { GlobalContext.get().get<CameraRepository>().createCameraV2(name, "UTC", "Lollipop-B5E6", "hash$email", "Lollipop", "").get() }
        // The body goes into the message, so a failed creation shows the server's reply.
        assertEquals("createCameraV2: ${created.body}", 200, created.code)
        // This objectId keys both master writes below.
        val id = created.body!!.result.objectId
        // Master-key writes go past the signed-up user's permissions, setting the camera's plan
        // and its breath row directly.
        master("PUT", "classes/camera/$id", """{"freePlan":{"expiredAt":"2099-01-01T00:00:00.000Z","breathing":true}}""")
        master("POST", "classes/breath_server", """{"camera_id":"$id","breath_on":true}""")
        val camera = Robolectric.buildActivity(CameraActivity::class.java, tapCameraInList(app, name)).setup().get()
        val widgets = camera.findViewById<RecyclerView>(R.id.widget_list)
        // The check needs some row's switch_btn to be checked. Rows without that switch give null
        // and are skipped.
        idleUntil { widgets.children.any { it.findViewById<SwitchCompat>(R.id.switch_btn)?.isChecked == true } }
    }

    /**
     * Sends one REST request with the application id and master-key headers, closes the response
     * through use, and fails on any unsuccessful status.
     */
    private fun master(method: String, path: String, body: String) = OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl + path)
        .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
        .method(method, body.toRequestBody("application/json".toMediaType())).build()).execute().use { assertTrue(it.isSuccessful) }
}
