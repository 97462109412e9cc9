package com.teltavio.lollipop

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.startup.InitializationProvider
import app.homepage.actions.AiAlbumGuideDialogFragment
import app.listeners.DetectedFace
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.result.Result3
import com.teltavio.lollipop.babyalbum.AiMagicActivity
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.ui.activity.AlbumPageActivity
import com.teltavio.lollipop.ui.activity.AlbumSelectionActivity
import com.teltavio.lollipop.ui.activity.HomePageActivity
import okhttp3.OkHttpClient
import okhttp3.Request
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
import java.io.File

/**
 * The AI album from the home shell's centre button: three of the phone's photos, the baby's face, the found photos, then
 * the tag preview's Next closes the flow while their story goes up to the server in the baby's one album. A second baby,
 * picked on the album page, gets an album of its own with only the found photos left selected, and the album page
 * follows its upload to done.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AiAlbumTest {
    @After
    fun tearDown() { stopKoin() }

    /** The phone's photo library: three pictures taken today. */
    class PhoneImages : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.DATA)).apply { files.forEachIndexed { i, f -> addRow(arrayOf(i + 1L, f.name, f.lastModified() / 1000, f.path)) } }
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        companion object { val files = ArrayList<File>() }
    }

    private fun View.all(): Sequence<View> = sequenceOf(this) + (if (this is ViewGroup) (0 until childCount).asSequence().flatMap { getChildAt(it).all() } else emptySequence())
    private fun photos(activity: AiMagicActivity) = activity.findViewById<View>(R.id.recycler_view)?.all()
        ?.filter { it is ImageView && it.hasOnClickListeners() && it.isShown }?.toList().orEmpty()

    /** From the AI magic page: three photos of the baby, its face, the found photos less the first [off], then the tag preview's last Next closes the flow. */
    private fun makeAlbum(magic: AiMagicActivity, off: Int = 0) {
        idleUntil { photos(magic).size == PhoneImages.files.size }
        photos(magic).take(3).forEach { it.performClick() } // three photos of the baby
        magic.findViewById<View>(R.id.button).performClick()
        var face: View? = null // the faces found in them (the face models are a stand-in)
        idleUntil { face = magic.findViewById<View>(R.id.btn_done)?.let { magic.findViewById<ViewGroup>(R.id.recycler_view) }?.all()
            ?.firstOrNull { (it.tag as? DetectedFace)?.croppedFace != null }; face != null }
        face!!.findViewById<View>(R.id.image).performClick()
        magic.findViewById<View>(R.id.btn_done).performClick()
        idleUntil { magic.findViewById<View>(R.id.footer_button)?.isEnabled == true && photos(magic).size == PhoneImages.files.size } // the found photos, all picked
        photos(magic).take(off).forEach { it.performClick() } // the parent takes these off
        drawScreen(magic, "ai-album-found-photos" + if (off > 0) "-$off-off" else "")
        assertOnScreen(magic.findViewById(R.id.button))
        magic.findViewById<View>(R.id.button).performClick()
        idleUntil { magic.findViewById<View>(R.id.btn_next)?.isEnabled == true } // the tag preview, after the album is made
        assertOnScreen(magic.findViewById(R.id.btn_next))
        magic.findViewById<View>(R.id.btn_next).performClick() // the last Next: the preview and the flow close
        idleUntil { magic.isFinishing }
    }

    @Test
    fun centreButtonAlbumEndsWithTheBabysStoryOnTheServer() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup") // WorkManager, as at process start
        Robolectric.setupContentProvider(PhoneImages::class.java, MediaStore.AUTHORITY)
        PhoneImages.files.clear()
        fun takePhotos(shots: IntRange) = shots.forEach { i ->
            val file = File(app.cacheDir, "IMG_$i.jpg").apply { outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
            PhoneImages.files += file
            shadowOf(app.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1L)) { file.inputStream() }
        }
        takePhotos(0..2)
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "aialbum${System.nanoTime()}@example.com"
        assertEquals(Result3.Success::class, onBackground { users.signup(email, email, "secret123", "Parent") }::class)
        val babies = GlobalContext.get().get<BabyRepository>()
        onBackground { babies.createBaby(users.currentUser!!.objectId, "2025-01-01", "", 2, "Mia", "", ""); babies.refresh() }
        val babyId = onBackground { babies.getBabies() }.single().objectId

        // The AI album on (the server's lab_feature record); the centre button: the info once, the guide, the album selection.
        serverAsMaster("classes/lab_feature", JSONObject().put("user_id", users.currentUser!!.objectId)
            .put("features", JSONObject().put("album", JSONObject().put("version", 1).put("isEnabled", true))))
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btnCamera).performClick()
        val dialog = { tag: String -> home.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.view != null } }
        idleUntil { dialog("InfoDialogFragment") != null }
        dialog("InfoDialogFragment")!!.requireView().performClick()
        idleUntil { dialog(AiAlbumGuideDialogFragment::class.java.simpleName) != null }
        dialog(AiAlbumGuideDialogFragment::class.java.simpleName)!!.requireView().findViewById<View>(R.id.cl_ai_album).performClick()
        val choice = { (home.supportFragmentManager.findFragmentByTag("AlbumChoiceDialog") as? DialogFragment)?.dialog as? AlertDialog }
        idleUntil { choice()?.isShowing == true } // no album yet: make one
        choice()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val selection = Robolectric.buildActivity(AlbumSelectionActivity::class.java, awaitStarted<AlbumSelectionActivity>(home)).setup().get()
        idleUntil { selection.window.decorView.all().any { it is TextView && it.isShown && it.text == "Mia" } } // the babies, loaded
        selection.findViewById<View>(R.id.confirm_button).performClick() // Mia, who has no album yet
        makeAlbum(Robolectric.buildActivity(AiMagicActivity::class.java, awaitStarted<AiMagicActivity>(selection)).setup().get()) // Mia's
        assertOnScreen(selection.findViewById(R.id.confirm_button)) // the album selection the flow was started from

        onBackground { babies.createBaby(users.currentUser!!.objectId, "2025-06-01", "", 1, "Leo", "", ""); babies.refresh() } // a second baby
        val leo = onBackground { babies.getBabies() }.single { it.babyName == "Leo" }.objectId
        // The album page, as AlbumPageActivity.launcher opens it: Mia's upload is done, so no progress card and the + shown.
        val page = Robolectric.buildActivity(AlbumPageActivity::class.java).setup().get()
        idleUntil { page.findViewById<TextView>(R.id.tv_baby_name)?.text == "Mia" && !page.findViewById<View>(R.id.fl_progressing).isShown }
        assertOnScreen(page.findViewById(R.id.ib_add))
        assertEquals(false, page.findViewById<View>(R.id.cv_upload_progress).isShown)

        // The upload goes on: the worker files the story, puts the photos in the bucket and asks for their tags.
        val http = OkHttpClient()
        fun find(cls: String, where: JSONObject) = JSONObject(http.newCall(Request.Builder().url(AppConfig.serverUrl + "classes/$cls?where=$where")
            .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key").build()).execute().body!!.string()).getJSONArray("results")
        val album = find("album", JSONObject().put("baby_id", babyId)).let { assertEquals(1, it.length()); it.getJSONObject(0).getString("objectId") }
        assertEquals(0, find("album", JSONObject().put("user_id", users.currentUser!!.objectId).put("baby_id", "")).length()) // none without a baby
        idleUntil { find("highlight", JSONObject().put("album_id", album)).length() == 1 }
        val media = find("media", JSONObject().put("album_id", album))
        assertEquals(3, media.length())
        val key = media.getJSONObject(0).getJSONObject("original_key")
        assertEquals(200, http.newCall(Request.Builder().url(key.getString("url")).build()).execute().use { it.code })

        // From the album page's baby-name popup, Leo, who has no album, goes through the same flow into an album of his own,
        // while the album page follows his upload to done (100 %) and shows its + again.
        page.findViewById<View>(R.id.tv_baby_name).performClick()
        var row: View? = null
        idleUntil { row = shadowOf(app).latestPopupWindow?.contentView?.all()?.firstOrNull { it is TextView && it.text == "Leo" }; row != null }
        (row!!.parent as View).performClick()
        takePhotos(3..5) // six found photos, three of them taken off
        makeAlbum(Robolectric.buildActivity(AiMagicActivity::class.java, awaitStarted<AiMagicActivity>(page)).setup().get(), off = 3)
        idleUntil { page.findViewById<TextView>(R.id.tv_upload_status).text.endsWith("(100%)") && page.findViewById<View>(R.id.ib_add).isShown }
        drawScreen(page, "ai-album-page")
        assertOnScreen(page.findViewById(R.id.ib_add))
        assertEquals(false, page.findViewById<View>(R.id.cv_upload_progress).isShown)
        val leoAlbum = find("album", JSONObject().put("baby_id", leo)).let { assertEquals(1, it.length()); it.getJSONObject(0).getString("objectId") }
        assertEquals(3, find("media", JSONObject().put("album_id", leoAlbum)).length()) // only the three left selected
        assertEquals(3, find("media", JSONObject().put("album_id", album)).length()) // Mia's album keeps only her photos
    }
}
