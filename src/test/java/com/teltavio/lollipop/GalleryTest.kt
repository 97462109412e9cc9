package com.teltavio.lollipop

import android.content.ComponentName
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import app.api.ServerApi
import app.homepage.actions.AiAlbumVideoDialogFragment
import app.manager.ParsePrimaryUserManager
import app.melvavex.MelvaVexDetailFragment
import app.melvavex.MelvaVexFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.photo.album.PhotoExifService
import com.teltavio.lollipop.provider.LollipopContent.BabyPhoto
import com.teltavio.lollipop.provider.LollipopProvider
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Photos the camera stored for the baby show on the gallery tab; a tile tapped once after the detail page closed opens its photo, which the page saves to the phone and deletes. */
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
        repeat(2) { serverAsMaster("classes/photo", photo) } // two photos, one row of tiles
        val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId // the AI album on, no album yet
        serverAsMaster("classes/lab_feature", JSONObject().put("user_id", me).put("features", JSONObject().put("album", JSONObject().put("version", 1).put("isEnabled", true))))

        val first = openFirstGalleryTile()
        val main = first.requireActivity() // a tile tapped once after the page closed opens that tile's photo
        val tap = { tile: Int -> val photo = (main.findViewById<View>(tile).tag as MelvaVexFragment.MelvaVexItem).gallery
            main.findViewById<View>(tile).performClick(); shadowOf(Looper.getMainLooper()).idle()
            val page = main.supportFragmentManager.findFragmentByTag("MelvaVexDetailDF") as MelvaVexDetailFragment?
            assertEquals(photo, page?.selectedGallery) // the page is up, on the tapped photo
            assertEquals(page!!.galleries.indexOf(photo), page.requireView().findViewById<ViewPager>(R.id.viewpager_baby_gallery_detail).currentItem)
            page }
        idleUntil { first.view != null }
        first.requireView().findViewById<View>(R.id.imageview_baby_gallery_detail_action_bar_close).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("MelvaVexDetailDF") == null }
        val detail = tap(R.id.gallery_2)
        val photoId = detail.selectedGallery!!.objectId
        idleUntil { detail.requireDialog().window!!.decorView.width > 0 } // once its window is laid out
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
        idleUntil { main.supportFragmentManager.findFragmentByTag("MelvaVexDetailDF") == null } // the delete closed the page
        tap(R.id.gallery_1).requireView().findViewById<View>(R.id.imageview_baby_gallery_detail_action_bar_close).performClick()

        // the AI album row, the feature on: with no album its tap shows the guide video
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

    @Test
    fun aiAlbumVideoMadeAgainByARotationStillOpensTheAlbums() {
        val app = RuntimeEnvironment.getApplication()
        signUpWithBaby("galleryrot")
        val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId // the AI album on, no album yet
        serverAsMaster("classes/lab_feature", JSONObject().put("user_id", me).put("features", JSONObject().put("album", JSONObject().put("version", 1).put("isEnabled", true))))
        val stream = StreamingService.createIntent(app) // the camera shell binds the app's streaming service
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java),
            Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream))
        val shell = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app)).setup()
        shell.get().findViewById<BottomNavigationView>(R.id.bottom_navigation_view_main).selectedItemId = R.id.menu_gallery
        idleUntil { shell.get().findViewById<View>(R.id.ll_ai_album)?.visibility == View.VISIBLE }
        shell.get().findViewById<View>(R.id.ll_ai_album).performClick()
        val video = { shell.get().supportFragmentManager.findFragmentByTag("NewAIAlbumVideoDialogFragment") as AiAlbumVideoDialogFragment? }
        idleUntil { video()?.binding != null }
        shell.recreate() // a rotation: the system makes the guide video again
        idleUntil { video()?.binding != null && video()!!.requireDialog().window!!.decorView.width > 0 }
        drawView(video()!!.requireDialog().window!!.decorView, "ai-album-video-recreated")
        video()!!.binding!!.actionButton.performClick() // its try button still opens the albums
        awaitStarted<AlbumSelectionActivity>(shell.get())
    }

    @Test
    fun babyAgeCountsTheDaysIntoAShortMonth() {
        // the gallery's baby row: born 31 January, on 1 March 2024 (February has 29 days) the baby is one month and one day old
        val march1 = java.util.Calendar.getInstance().apply { set(2024, java.util.Calendar.MARCH, 1, 12, 0, 0) }.timeInMillis
        assertEquals("0y 1m 1d", app.util.formatBabyAge("2024-01-31", march1))
    }

    @Test
    fun photoTypesOfAFailedBatchAreReadAgain() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        // A photo the service has just marked "cute" (4) from its EXIF comment, its pgtype 2 not yet on the server.
        val row = app.contentResolver.insert(BabyPhoto.CONTENT_URI, ContentValues().apply { put("uid", "p1"); put("photo_type", 4) })!!
        // The user's session has ended, so the server refuses the batch.
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        onBackground { users.userStore.saveAsMainUser(ParsePrimaryUser(objectId = "u1", sessionToken = "r:ended")); users.getCurrentUserFromDB() }
        val before = ServerApi.SERVICE.value.currentUser
        ServerApi.SERVICE.value.currentUser = users.currentUser // the first Koin's in this JVM: the app's calls go out as this user
        val service = Robolectric.buildService(PhotoExifService::class.java).create().get()
        fun field(name: String) = PhotoExifService::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("pendingUids").set(service, mutableListOf("p1"))
        field("photoTypes").set(service, hashMapOf<String, Any>("p1" to hashMapOf("pgtype" to 2)))
        PhotoExifService::class.java.getDeclaredMethod("uploadPhotoTypes").apply { isAccessible = true }.invoke(service)
        idleUntil { BabyPhoto.restoreById(app, row.lastPathSegment!!.toLong())!!.photoType == 0 } // back to unread, so the next run sends it
        ServerApi.SERVICE.value.currentUser = before
    }
}
