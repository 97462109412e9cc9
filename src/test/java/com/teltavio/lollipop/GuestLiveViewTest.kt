package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.seltavio.SeltaVioActivity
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A camera shared with the user opens from the live-view list in the guest view, titled with the camera's name. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp")
class GuestLiveViewTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun guestOpensTheSharedCameraInTheGuestView() {
        val app = RuntimeEnvironment.getApplication()
        val cameraId = signUpWithNursery("owner")
        signUpParent("guest")
        // The owner's share, as the server records it once the guest accepts (seeded with the master key).
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val share = JSONObject().put("user_id", users.currentUser!!.objectId).put("camera_id", cameraId)
        assertTrue(serverAsMaster("classes/shared_user", share).has("objectId"))

        val next = tapCameraInList(app, "Nursery")
        assertEquals(SeltaVioActivity::class.java.name, next.component?.className)
        val view = Robolectric.buildActivity(SeltaVioActivity::class.java, next).setup().get()
        idleUntil { view.findViewById<TextView>(R.id.action_bar_title).text.toString() == "Nursery" }
        assertTrue(view.findViewById<View>(R.id.layout_video_frame).isShown)
        drawScreen(view, "guest-live-view")
        assertOnScreen(view.findViewById(R.id.action_back))
    }
}
