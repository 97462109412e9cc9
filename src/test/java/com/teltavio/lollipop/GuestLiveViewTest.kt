package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import app.manager.ParsePrimaryUserManager
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.seltavio.SeltaVioActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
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

/** A camera shared with the user opens from the live-view list in the guest view, titled with the camera's name. */
@RunWith(RobolectricTestRunner::class)
class GuestLiveViewTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun guestOpensTheSharedCameraInTheGuestView() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val owner = "owner${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(owner, owner, "secret123", "Parent") } is Result3.Success)
        val name = "Shared ${System.nanoTime() % 10000}"
        val created = onBackground {
            GlobalContext.get().get<CameraRepository>().createCameraV2(name, "UTC", "Lollipop-E5F6", "hash$owner", "Lollipop", "").get()
        }
        assertEquals(200, created.code)
        val guest = "guest${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(guest, guest, "secret123", "Grandma") } is Result3.Success)
        // The owner's share, as the server records it once the guest accepts (seeded with the master key).
        val share = JSONObject().put("user_id", users.currentUser!!.objectId).put("camera_id", created.body!!.result.objectId)
        val seeded = OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl + "classes/shared_user")
            .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
            .post(share.toString().toRequestBody("application/json".toMediaType())).build()).execute()
        assertEquals(201, seeded.use { it.code })

        val next = tapCameraInList(app, name)
        assertEquals(SeltaVioActivity::class.java.name, next.component?.className)
        val view = Robolectric.buildActivity(SeltaVioActivity::class.java, next).setup().get()
        idleUntil { view.findViewById<TextView>(R.id.action_bar_title).text.toString() == name }
        assertTrue(view.findViewById<View>(R.id.layout_video_frame).isShown)
    }
}
