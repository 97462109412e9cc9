/*
 * Walks through creating a diary from start to end on a 360x640dp screen. The diary page's create
 * button opens a photo-source dialog. The camera choice asks for the camera permission and then
 * sends a capture intent. The gallery choice sends a GET_CONTENT intent, answered with a content
 * URI that the shadow content resolver serves as a small JPEG. On the creation page that follows,
 * the next button generates a diary and later saves it. The test compares the record stored on the
 * server with what the page shows, and checks the empty-title error along the way. Koin is stopped
 * after each test so that the next test can start it again.
 */
package com.teltavio.lollipop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment.CreationState
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.URLEncoder

/** The AI diary: a photo picked from the gallery is uploaded, createDiary writes the diary, and once saved it shows in the list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AiDiaryCreationTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun pickedPhotoBecomesTheNewDiary() {
        awayFromMidnight() // the new diary and its quota on one day
        val sheet = CompanionSheet(signUpWithBaby("aidiary")).open().toDiary()
        val host = sheet.host
        idleUntil { (sheet.page as? DiaryFragment)?.binding?.tvPoints?.text?.toString() == "1" } // today's free diary
        (sheet.page as DiaryFragment).binding!!.btnCreate.performClick()
        drawView(ShadowDialog.getLatestDialog().window!!.decorView, "diary-photo-source")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // take a photo: the camera permission first
        // The condition passes on either a permission request or a started activity, so the wait
        // ends whichever one the fragment does first; the assertion below then requires that it
        // was the permission request.
        idleUntil { shadowOf(host).lastRequestedPermission != null || shadowOf(host).peekNextStartedActivityForResult() != null }
        val ask = shadowOf(host).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), ask?.requestedPermissions?.toList())
        // The grant goes in through onRequestPermissionsResult with the request code the shadow
        // recorded; the capture intent is expected only after this.
        host.onRequestPermissionsResult(ask!!.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // nextStartedActivityForResult takes the camera intent off the queue, so the later read
        // after the gallery choice returns the picker intent rather than this one.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(host).nextStartedActivityForResult.intent.action) // then the camera
        (sheet.page as DiaryFragment).binding!!.btnCreate.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1) // from the gallery

        val photo = Uri.parse("content://media/external/images/media/7")
        // An 8x8 ARGB bitmap compressed to JPEG at quality 90 gives the URI real image bytes, so
        // whatever the page opens through the resolver can be decoded.
        shadowOf(host.contentResolver).registerInputStream(photo, ByteArrayOutputStream()
            .also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray().inputStream())
        val picker = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // receiveResult returns RESULT_OK with the URI as the intent's data to the activity that
        // asked, which is how the gallery pick reaches the diary code.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))

        // A lambda reads sheet.page again on each call, because the page changes as the sheet
        // navigates; a reference captured once would keep the old page.
        val creation = { sheet.page as? AiDiaryCreationFragment }
        idleUntil { creation()?.view != null } // the photo is up (DiaryCreationCallback)
        drawView(sheet.sheet!!.dialog!!.window!!.decorView, "ai-diary-selecting")
        assertOnScreen(creation()!!.binding!!.ibBack, creation()!!.binding!!.buttonNext)
        creation()!!.binding!!.buttonNext.performClick() // generate
        // Reaching Editing means generation is done and the title and content fields hold the
        // generated text, so they can be checked against the server record.
        idleUntil { creation()?.state == CreationState.Editing }
        // The filter is the JSON {"camera_id": camera}, URL-encoded for the query string; the
        // first result is the record that gets compared.
        val where = URLEncoder.encode(JSONObject().put("camera_id", sheet.camera).toString(), "UTF-8")
        val stored = serverAsMaster("classes/family_diary?where=$where").getJSONArray("results").getJSONObject(0)
        // The image name must begin with diary/<camera>/, so the uploaded photo is filed under
        // this camera.
        assertTrue(stored.getJSONObject("image").getString("name").startsWith("diary/${sheet.camera}/"))
        assertEquals(stored.getString("title"), creation()!!.binding!!.etTitle.text.toString())
        creation()!!.binding!!.etTitle.setText("") // an empty title: the page says what is missing and hides save
        drawView(sheet.sheet!!.dialog!!.window!!.decorView, "ai-diary-empty-title")
        assertEquals(host.getString(R.string.ai_diary_empty_field_error), creation()!!.binding!!.tvErrorMessage.text.toString())
        assertOnScreen(creation()!!.binding!!.tvErrorMessage)
        // The stored title is put back before saving, so the list can then be matched against the
        // server record.
        creation()!!.binding!!.etTitle.setText(stored.getString("title"))
        creation()!!.binding!!.buttonNext.performClick() // save

        // the list shows it at once, the points (getTodayDiaryQuota) a moment later
        idleUntil { (sheet.page as? DiaryFragment)?.binding?.run { titleText.text.toString() == stored.getString("title") && tvPoints.text.isNotEmpty() } == true }
        assertEquals(stored.getString("content"), (sheet.page as DiaryFragment).binding!!.contentText.text.toString())
        // The points go from "1" to "0", so saving used up today's free diary.
        assertEquals("0", (sheet.page as DiaryFragment).binding!!.tvPoints.text.toString())
    }
}
