package com.teltavio.lollipop

import android.provider.MediaStore
import android.view.View
import app.homepage.actions.AiAlbumVideoDialogFragment
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.ui.activity.AlbumSelectionActivity
import dialog.MsgDialogFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** A photo the camera stored for the baby shows on the gallery tab; its detail page saves it to the phone and deletes it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class GalleryTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun photoShowsOpensSavesAndDeletes() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(VideoSummaryShareTest.PhoneVideos::class.java, MediaStore.AUTHORITY) // the phone's media store
        val cameraId = signUpWithBaby("gallery")
        // The camera's photo: its file in the upload bucket, its record in the photo class.
        val url = AppConfig.serverUrl.replace("/parse/", "/upload-bucket/gallery/$cameraId.jpg")
        OkHttpClient().newCall(Request.Builder().url(url).put(ByteArray(64) { 0xFF.toByte() }.toRequestBody()).build()).execute().close()
        val photo = JSONObject().put("camera_id", cameraId).put("favorite", false).put("delete_flag", false)
            .put("photo_file", JSONObject().put("__type", "File").put("name", "gallery/$cameraId.jpg").put("url", url))
        val photoId = serverAsMaster("classes/photo", photo).getString("objectId")
        val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId // the AI album on, no album yet
        serverAsMaster("classes/lab_feature", JSONObject().put("user_id", me).put("features", JSONObject().put("album", JSONObject().put("version", 1).put("isEnabled", true))))

        val detail = openFirstGalleryTile()
        idleUntil { detail.view != null && detail.requireDialog().window!!.decorView.width > 0 } // once its window is laid out
        drawView(detail.requireDialog().window!!.decorView, "gallery-detail")
        assertOnScreen(detail.requireView().findViewById(R.id.imageview_baby_gallery_detail_action_bar_close),
            detail.requireView().findViewById(R.id.imageview_baby_gallery_detail_action_bar_more))
        detail.requireView().findViewById<View>(R.id.imageview_baby_gallery_detail_action_bar_more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        menu.menu.performIdentifierAction(R.id.menu_save_to_cellphone_detail, 0)
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.main_toast_download_finish) }
        assertEquals(64L, VideoSummaryShareTest.PhoneVideos.files.single().length()) // the photo's bytes are on the phone

        menu.menu.performIdentifierAction(R.id.menu_baby_gallery_detail_delete, 0) // asks first
        idleUntil { detail.childFragmentManager.findFragmentByTag("dialog_tag_delete") != null }
        val ask = (detail.childFragmentManager.findFragmentByTag("dialog_tag_delete") as MsgDialogFragment).requireDialog()
        drawView(ask.window!!.decorView, "gallery-delete-ask"); ask.findViewById<View>(R.id._id_btn_ok).performClick()
        idleUntil { serverAsMaster("classes/photo/$photoId").optBoolean("delete_flag") }

        val main = detail.requireActivity() // the AI album row, the feature on: with no album its tap shows the guide video
        idleUntil { main.findViewById<View>(R.id.ll_ai_album).visibility == View.VISIBLE }
        drawScreen(main, "gallery-ai-album")
        assertOnScreen(main.findViewById(R.id.ll_ai_album))
        main.findViewById<View>(R.id.ll_ai_album).performClick()
        val video = { main.supportFragmentManager.findFragmentByTag("NewAIAlbumVideoDialogFragment") as AiAlbumVideoDialogFragment? }
        idleUntil { video()?.binding != null && video()!!.requireDialog().window!!.decorView.width > 0 }
        drawView(video()!!.requireDialog().window!!.decorView, "ai-album-video")
        assertOnScreen(video()!!.binding!!.closeImage, video()!!.binding!!.actionButton)
        video()!!.binding!!.closeImage.performClick()
        idleUntil { video() == null }
        serverAsMaster("classes/album", JSONObject().put("user_id", me)) // with an album, the tap opens the albums
        main.findViewById<View>(R.id.ll_ai_album).performClick()
        awaitStarted<AlbumSelectionActivity>(main)
    }
}
