package com.teltavio.lollipop

import android.content.ComponentName
import android.view.View
import com.teltavio.lollipop.media.StreamingService
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.api.ServerApi
import app.camera.dialog2.CameraDialog
import app.camera.dialog.DialogHelper
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.provider.LollipopContent
import app.ui.MessageDialog
import org.robolectric.shadows.ShadowDialog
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
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class GuestLiveViewTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun guestOpensTheSharedCameraInTheGuestView() {
        val app = RuntimeEnvironment.getApplication()
        val cameraId = signUpWithNursery("owner")
        signUpParent("guest")
        // ServerApi's token provider keeps the user manager of the first Koin in this JVM (one per process in the app)
        ServerApi.SERVICE.value.currentUser = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser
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
        assertOnScreen(view.findViewById(R.id.action_back), view.findViewById(R.id.view_label_video))
        val label = android.graphics.Rect().also { view.findViewById<View>(R.id.view_label_video).getGlobalVisibleRect(it) }
        assertTrue("the video label keeps off the screen edge", label.right <= 1080 - 48) // 16dp
        view.onPlayStalled(view.player, 1) // the stream stalls: the play button shows; a tap asks for the stream again
        idleUntil { view.findViewById<View>(R.id.button_play).isShown }
        drawScreen(view, "guest-live-view-stalled")
        assertOnScreen(view.findViewById(R.id.button_play))
        view.findViewById<View>(R.id.button_play).performClick()
        assertEquals(View.GONE, view.findViewById<View>(R.id.control_panel).visibility)
    }

    /** The guest leaves one shared camera from its row's sheet in the list; their share of another camera stays. */
    @Test
    fun guestLeavesOnlyTheCameraOfTheRow() {
        val app = RuntimeEnvironment.getApplication()
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        fun pointer(className: String, id: String) = JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id)
        val cameras = listOf("owner", "owner2").map { signUpWithNursery(it) to users.currentUser!!.objectId } // two owners' cameras
        serverAsMaster("classes/camera/${cameras[1].first}", JSONObject().put("name", "Playroom"), "PUT")
        val mail = signUpParent("guest")
        val me = users.currentUser!!.objectId
        serverAsMaster("users/$me", JSONObject().put("emailVerified", true), "PUT") // the mailed link followed
        onBackground { users.fetchRemoteUser() }
        ServerApi.SERVICE.value.currentUser = users.currentUser // the server client's user, as in a fresh process
        // each owner's invite, as shareCamera records it, taken by the guest
        val shares = cameras.map { (camera, owner) -> serverAsMaster("classes/shared_user", JSONObject().put("user_id", me).put("camera_id", camera)
            .put("shared_user_mail", mail).put("owner", pointer("_User", owner)).put("camera", pointer("camera", camera))
            .put("shared_user", pointer("_User", me))).getString("objectId") }

        val stream = StreamingService.createIntent(app) // the list binds the app's streaming service
        val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.main_listview)
        val row = { list.children.firstOrNull { it.findViewById<TextView>(R.id.textview_camera_name)?.text?.toString() == "Nursery" } }
        val local = { app.contentResolver.query(LollipopContent.SharedUser.SHARED_USER_URI, null, "camera_uid=?", arrayOf(cameras[0].first), null)!!.use { it.count } }
        idleUntil { row() != null && local() == 1 } // the list has synced the guest's shares
        row()!!.findViewById<View>(R.id.imageview_audio_monitor).performClick() // a guest's row: its one-action sheet
        val sheet = ShadowDialog.getLatestDialog() as CameraDialog
        idleUntil { sheet.findViewById<View>(R.id.btn_cancel)?.getGlobalVisibleRect(android.graphics.Rect()) == true }
        drawView(sheet.window!!.decorView, "guest-leave-sheet")
        assertOnScreen(sheet.findViewById(R.id.btn_cancel)!!)
        sheet.findViewById<View>(R.id.btn_cancel)!!.performClick()
        idleUntil { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MessageDialog).positiveButton.performClick() // confirm leaving
        idleUntil { serverAsMaster("classes/shared_user/${shares[0]}").optInt("code") == 101 }
        assertEquals(cameras[1].first, serverAsMaster("classes/shared_user/${shares[1]}").optString("camera_id"))

        // the other camera left from its settings page's drop-out row: the page closes, no loading dialog left over it
        val settings = Robolectric.buildActivity(CameraSettingActivity::class.java, CameraSettingActivity.createIntent(app, cameras[1].first)).setup().get()
        idleUntil { settings.findViewById<View>(R.id.setting_item_drop_out)?.isShown == true }
        drawScreen(settings, "guest-camera-settings")
        settings.findViewById<View>(R.id.setting_item_drop_out).performClick()
        val leave = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        drawView(leave.window!!.decorView, "guest-drop-out-dialog")
        leave.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { settings.viewModel.deleteInProgress.value != null } // the leave has ended
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(DialogHelper.dialog?.isShowing != true)
        assertTrue(settings.isFinishing)
    }
}
