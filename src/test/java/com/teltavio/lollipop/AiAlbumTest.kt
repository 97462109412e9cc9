package com.teltavio.lollipop

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.startup.InitializationProvider
import app.listeners.DetectedFace
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.result.Result3
import com.teltavio.lollipop.babyalbum.AiMagicActivity
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.provider.LollipopProvider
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
import java.io.File

/** The AI album: three of the phone's photos, the baby's face, the found photos, then their story goes up to the server. */
@RunWith(RobolectricTestRunner::class)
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

    @Test
    fun pickedPhotosBecomeAStoryOnTheServer() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup") // WorkManager, as at process start
        Robolectric.setupContentProvider(PhoneImages::class.java, MediaStore.AUTHORITY)
        PhoneImages.files.clear()
        repeat(3) { i ->
            val file = File(app.cacheDir, "IMG_$i.jpg").apply { outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
            PhoneImages.files += file
            shadowOf(app.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1L)) { file.inputStream() }
        }
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "aialbum${System.nanoTime()}@example.com"
        assertEquals(Result3.Success::class, onBackground { users.signup(email, email, "secret123", "Parent") }::class)
        val babies = GlobalContext.get().get<BabyRepository>()
        onBackground { babies.createBaby(users.currentUser!!.objectId, "2025-01-01", "", 2, "Mia", "", ""); babies.refresh() }
        val babyId = onBackground { babies.getBabies() }.single().objectId

        // As the album selection starts it for a baby without an album.
        val magic = Robolectric.buildActivity(AiMagicActivity::class.java, AiMagicActivity.createIntent(app, babyId, "Mia")).setup().get()
        idleUntil { photos(magic).size == 3 }
        photos(magic).forEach { it.performClick() } // three photos of the baby
        magic.findViewById<View>(R.id.button).performClick()
        var face: View? = null // the faces found in them (the face models are a stand-in)
        idleUntil { face = magic.findViewById<View>(R.id.btn_done)?.let { magic.findViewById<ViewGroup>(R.id.recycler_view) }?.all()
            ?.firstOrNull { (it.tag as? DetectedFace)?.croppedFace != null }; face != null }
        face!!.findViewById<View>(R.id.image).performClick()
        magic.findViewById<View>(R.id.btn_done).performClick()
        idleUntil { magic.findViewById<View>(R.id.footer_button)?.isEnabled == true && photos(magic).size == 3 } // the found photos, all picked
        magic.findViewById<View>(R.id.button).performClick()
        idleUntil { magic.findViewById<View>(R.id.btn_next)?.isEnabled == true } // the tag preview, after the album is made

        // The upload worker files the story, puts the photos in the bucket and asks for their tags.
        val http = OkHttpClient()
        fun find(cls: String, where: JSONObject) = JSONObject(http.newCall(Request.Builder().url(AppConfig.serverUrl + "classes/$cls?where=$where")
            .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key").build()).execute().body!!.string()).getJSONArray("results")
        val album = find("album", JSONObject().put("baby_id", babyId)).getJSONObject(0).getString("objectId")
        idleUntil { find("highlight", JSONObject().put("album_id", album)).length() == 1 }
        val media = find("media", JSONObject().put("album_id", album))
        assertEquals(3, media.length())
        val key = media.getJSONObject(0).getJSONObject("original_key")
        assertEquals(200, http.newCall(Request.Builder().url(key.getString("url")).build()).execute().use { it.code })
    }
}
