/*
 * Tests ManualAddPhotosActivity against the media provider AiAlbumTest.PhoneImages, which is
 * loaded with one 64x64 JPEG written to the cache directory. That photo's bytes are served through
 * the content resolver for image id 1. The first test grants full photo access, signs up with a
 * baby, and creates and fetches an album. It then picks the photo, confirms it, and polls the
 * server until one media row is filed under that album. The second test answers the permission
 * request with selected-photos access only, and checks that the photo is still listed and that
 * select-all enables the upload button. PhoneImages.files is shared across tests, so each test
 * clears and refills it.
 */
package com.teltavio.lollipop

import android.Manifest
import android.content.ContentUris
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.startup.InitializationProvider
import app.manager.ParsePrimaryUserManager
import app.repository.AlbumRepository
import app.repository.BabyRepository
import com.teltavio.lollipop.babyalbum.ManualAddPhotosActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URLEncoder

/** The album timeline's "add photos": a photo picked from the phone goes up into the baby's album. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class ManualAddPhotosTest {
    /**
     * Clearing Koin here lets each test's application start build its own graph.
     */
    @After
    fun tearDown() { stopKoin() }

    /**
     * Walks a view and all its descendants lazily, parents before children. For example, a list
     * with two rows, each holding an image, yields list, row1, image1, row2, image2.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + (if (this is ViewGroup) (0 until childCount).asSequence().flatMap { getChildAt(it).all() } else emptySequence())

    @Test
    fun pickedPhotoIsAddedToTheAlbum() {
        // Both tests repeat this setup, because the provider list and the permissions do not carry
        // over between tests.
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup") // WorkManager, as at process start
        // Registering under MediaStore.AUTHORITY sends the page's MediaStore queries to this
        // provider.
        Robolectric.setupContentProvider(AiAlbumTest.PhoneImages::class.java, MediaStore.AUTHORITY) // the phone's photo library: one picture
        // use closes the file stream after the JPEG is compressed at quality 90.
        val photo = File(app.cacheDir, "IMG_0.jpg").apply { outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // The list is shared between tests, so clearing it first leaves exactly this one photo.
        AiAlbumTest.PhoneImages.files.apply { clear(); add(photo) }
        // Whenever the app opens the content Uri with id 1, it gets a fresh stream of the photo
        // file.
        shadowOf(app.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1L)) { photo.inputStream() }
        // The permission is granted before the page opens, so the page can list photos without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        signUpWithBaby("manualadd")
        val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        // single() fails unless exactly one baby exists, so the baby id the page gets is
        // unambiguous.
        val babyId = onBackground { GlobalContext.get().get<BabyRepository>().getBabies() }.single().objectId
        // The album is created with master access and its new objectId is kept, so the uploaded
        // media can later be looked up by album_id.
        val album = serverAsMaster("classes/album", JSONObject().put("user_id", me).put("baby_id", babyId).put("utc_hour_offset", 0)
            .put("story_months", JSONArray())).getString("objectId")
        // This must run before the page opens, so the repository already holds the album the
        // upload is filed into.
        onBackground { GlobalContext.get().get<AlbumRepository>().fetchAlbums() } // as the album page holds them

        // The timeline's add button (ClickDispatcher2 28) names the baby.
        val intent = android.content.Intent(app, ManualAddPhotosActivity::class.java).putExtra("extra_key_baby_id", babyId)
        val page = Robolectric.buildActivity(ManualAddPhotosActivity::class.java, intent).setup().get()
        // This keeps clickable, shown image views other than the select-all mark. It is a lambda
        // so that each call sees the rows the list has bound at that moment.
        val photos = { page.findViewById<View>(R.id.recycler_view)?.all()?.filter { it is ImageView && it.id != R.id.selectionCheckbox && it.hasOnClickListeners() && it.isShown }?.toList().orEmpty() }
        idleUntil { photos().size == 1 }
        photos().single().performClick()
        drawScreen(page, "manual-add-photos")
        org.junit.Assert.assertNotNull(page.findViewById<ImageView>(R.id.selectionCheckbox).drawable) // the date's select-all mark shows
        assertOnScreen(photos().single(), page.findViewById(R.id.button))
        // Confirming the selection moves on to the tag preview.
        page.findViewById<View>(R.id.button).performClick()
        idleUntil { page.findViewById<View>(R.id.btn_next)?.isEnabled == true } // the tag preview, with the upload queued
        drawScreen(page, "manual-add-tags"); assertOnScreen(page.findViewById(R.id.btn_next))

        // The filter is a JSON where clause on album_id, URL-encoded for the query string.
        val where = URLEncoder.encode(JSONObject().put("album_id", album).toString(), "UTF-8")
        // The server is polled on each wait step until the worker's upload appears as exactly one
        // media row.
        idleUntil { serverAsMaster("classes/media?where=$where").getJSONArray("results").length() == 1 } // the upload worker filed it
    }

    /** Android 14's "selected photos only" answer to the photo permission: the picked photos are listed, not the settings dialog. */
    @Test
    fun selectedPhotosAccessListsThePhotos() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        Robolectric.setupContentProvider(AiAlbumTest.PhoneImages::class.java, MediaStore.AUTHORITY) // the photo the user selected
        val photo = File(app.cacheDir, "IMG_1.jpg").apply { outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        AiAlbumTest.PhoneImages.files.apply { clear(); add(photo) }
        shadowOf(app.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1L)) { photo.inputStream() }
        signUpWithBaby("selectedonly")
        // last() takes the most recently returned baby, without requiring that only one exists.
        val babyId = onBackground { GlobalContext.get().get<BabyRepository>().getBabies() }.last().objectId

        val intent = android.content.Intent(app, ManualAddPhotosActivity::class.java).putExtra("extra_key_baby_id", babyId)
        val page = Robolectric.buildActivity(ManualAddPhotosActivity::class.java, intent).setup().get()
        // No photo permission is granted in this test, so the page asks for one, and the test
        // waits until that request is recorded.
        idleUntil { shadowOf(page).lastRequestedPermission != null }
        val ask = shadowOf(page).lastRequestedPermission!!
        // The grant goes in before the result is delivered, so any later permission check by the
        // page sees it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        // Robolectric does not answer the request itself, so the test calls the callback with
        // results parallel to the requested permissions. For example, a request for
        // READ_MEDIA_IMAGES and READ_MEDIA_VISUAL_USER_SELECTED gets DENIED, GRANTED.
        page.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, ask.requestedPermissions.map {
            if (it == Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) android.content.pm.PackageManager.PERMISSION_GRANTED
            else android.content.pm.PackageManager.PERMISSION_DENIED }.toIntArray())
        val photos = { page.findViewById<View>(R.id.recycler_view)?.all()?.filter { it is ImageView && it.id != R.id.selectionCheckbox && it.hasOnClickListeners() && it.isShown }?.toList().orEmpty() }
        idleUntil { photos().size == 1 }
        org.junit.Assert.assertEquals(1, photos().size)

        // There is a single date with a single photo, so the header's select-all picks just that
        // one.
        page.findViewById<View>(R.id.selectionCheckbox).performClick() // the date header's select-all picks the date's photo
        idleUntil { photos().size == 1 } // the date's rows redrawn
        org.junit.Assert.assertTrue(page.findViewById<View>(R.id.button).isEnabled) // one photo to upload
        drawScreen(page, "manual-add-select-all")
    }
}
