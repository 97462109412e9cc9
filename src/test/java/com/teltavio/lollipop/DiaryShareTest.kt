/*
 * Checks the diary page's share flow against the local test server. A small PNG is first uploaded
 * to the upload bucket under the key the diary points to; the diary is then created, and its page
 * is opened. The share button's outcome is read from the activity's started intents: a chooser
 * wrapping an ACTION_SEND whose stream is the file provider URI of a picture written to the cache.
 * Finally, the more button's sheet must show its save row.
 */
package com.teltavio.lollipop

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.TextView
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

/** The diary page's share button: the diary is drawn into a picture and handed to the system's share sheet. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class DiaryShareTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun diaryIsSharedAsAPicture() {
        val sheet = CompanionSheet(signUpWithBaby("share"))
        val key = "diary/${sheet.camera}/photo.png" // the diary's photo in the upload bucket, as the upload left it
        // A 40x30 bitmap compressed to PNG gives real image bytes, so the diary's photo can be
        // decoded once downloaded.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl.substringBefore("/parse") + "/upload-bucket/$key")
            .put(png.toByteArray().toRequestBody()).build()).execute().close()
        val host = sheet.withDiary("First smile", "Mia smiled.", key).open().toDiary().host
        idleUntil { (sheet.page as? DiaryFragment)?.binding?.prevButton?.hasOnClickListeners() == true } // once the diary's photo is in
        (sheet.page as DiaryFragment).binding!!.prevButton.performClick() // share

        drawView(ShadowDialog.getLatestDialog().window!!.decorView, "diary-share") // the picture being made
        // peekNextStartedActivity does not consume the intent, so nextStartedActivity on the next
        // line still returns the same chooser.
        idleUntil { shadowOf(host).peekNextStartedActivity() != null }
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("content://com.teltavio.lollipop.fileprovider/shared_images/shared_diary.png",
            send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
        // The cached file must be non-empty, which shows the diary was actually drawn and written
        // before the URI was handed out.
        assertTrue(File(host.cacheDir, "shared_images/shared_diary.png").length() > 0)

        // The more button's sheet: its first row saves the diary's picture to the phone (DownloadDiaryAction).
        (sheet.page as DiaryFragment).binding!!.nextButton.performClick()
        val save = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_diary_detail)
        drawView(ShadowDialog.getLatestDialog().window!!.decorView, "diary-more")
        // The sheet's first row reads the "saving" string.
        assertEquals(host.getString(R.string.saving), save.text.toString())
    }
}
