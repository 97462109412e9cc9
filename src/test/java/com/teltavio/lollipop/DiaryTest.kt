/*
 * Walks the family-companion sheet's AI diary for a baby's camera. Today's diary is stored first,
 * with its photo uploaded to the bucket. The typing and points tutorials then lead to the diary
 * list, where the quota reads 0, the diary's text shows, saving its picture ends in a success
 * toast, and the points counter opens the plans page. The typing tutorial is also drawn in night
 * mode to check its arrow's contrast. A second test deletes the selected diary on the server while
 * the plans page is open and expects the page, on back, to show the other diary.
 */
package com.teltavio.lollipop

import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryEarnPointTutorialFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryTypingTutorialFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** The AI diary of the family-companion sheet: tutorials, the camera's diaries with today's quota, and the diary plans page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class DiaryTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun tutorialsLeadToTheDiaryListWithItsQuotaAndPlans() = withMomPhrase("Phrase") {
        awayFromMidnight() // the diary and its quota on one day
        val sheet = CompanionSheet(signUpWithBaby("diarylist"))
        // Today's diary (the free one of the day), as createDiary stores it, its photo in the upload bucket.
        val key = "diary-${sheet.camera}.png" // a file name of its own, as the phone saves the picture under it
        // The bucket URL is serverUrl cut at "/parse" plus "/upload-bucket/" and the key; a 40x30
        // PNG is PUT there synchronously, and the response is closed.
        OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl.substringBefore("/parse") + "/upload-bucket/$key").put(ByteArrayOutputStream()
            .also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray().toRequestBody()).build()).execute().close()
        // The diary is stored before the sheet opens, so the list already holds it and today's
        // quota is already used.
        sheet.withDiary("First smile", "Mia smiled at the camera.", key)
        // pickMom returns the mom page, whose AI diary button starts the tutorials.
        sheet.open().pickMom().binding!!.btnAiDiary.performClick()

        // The continue button becomes clickable only at the end of the typing demo, so the test
        // waits for that before drawing and clicking.
        idleUntil { (sheet.page as? AiDiaryTypingTutorialFragment)?.view?.findViewById<View>(R.id.lav_continue_button)?.isClickable == true }
        drawView(sheet.sheet!!.dialog!!.window!!.decorView, "diary-tutorial-typing")
        assertOnScreen(sheet.page!!.requireView().findViewById(R.id.lav_continue_button))
        sheet.page!!.view!!.findViewById<View>(R.id.lav_continue_button).performClick() // after the typing demo
        // The points tutorial's secondary button is awaited until it has a click listener, which
        // is what moves on to the diary list.
        idleUntil { (sheet.page as? AiDiaryEarnPointTutorialFragment)?.view?.findViewById<View>(R.id.secondary_button)?.hasOnClickListeners() == true }
        drawView(sheet.sheet!!.dialog!!.window!!.decorView, "diary-tutorial-points")
        assertOnScreen(sheet.page!!.requireView().findViewById(R.id.secondary_button))
        sheet.page!!.view!!.findViewById<View>(R.id.secondary_button).performClick()

        idleUntil { (sheet.page as? DiaryFragment)?.binding?.tvPoints?.text?.toString() == "0" } // no free diary left today
        val diary = (sheet.page as DiaryFragment).binding!!
        drawView(sheet.sheet!!.dialog!!.window!!.decorView, "diary-list")
        assertOnScreen(diary.prevButton, diary.addButton)
        assertEquals("First smile", diary.titleText.text.toString())
        assertEquals("Mia smiled at the camera.", diary.contentText.text.toString())
        // The more sheet's Save: the diary's picture goes to the phone, and the page says so (DiaryImageSaver's result).
        Robolectric.setupContentProvider(VideoSummaryShareTest.PhoneVideos::class.java, MediaStore.AUTHORITY)
        idleUntil { diary.nextButton.hasOnClickListeners() } // once the diary's photo is in
        diary.nextButton.performClick()
        // The latest dialog is the more sheet: it is drawn first, then its first row is clicked to
        // save the picture.
        ShadowDialog.getLatestDialog().run { drawView(window!!.decorView, "diary-more-save"); findViewById<View>(R.id.tv_diary_detail).performClick() }
        idleUntil { ShadowToast.getTextOfLatestToast() == sheet.host.getString(R.string.save_success) }
        // Once the success toast is out, the progress overlay must be hidden again.
        assertEquals(View.GONE, diary.flProgressing.visibility)
        drawView(sheet.sheet!!.dialog!!.window!!.decorView, "diary-saved")
        // The points counter doubles as the way into the diary plans page.
        diary.tvPoints.performClick()
        idleUntil { (sheet.page as? DiarySubscriptionFragment)?.view?.findViewById<TextView>(R.id.button_1month)?.isShown == true }
        drawView(sheet.sheet!!.dialog!!.window!!.decorView, "diary-plans")
        assertOnScreen(sheet.page!!.requireView().findViewById(R.id.button_1month))

        val before = androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() // the typing tutorial in Dark: its continue arrow shows
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES)
        // A fresh sheet for the same camera navigates straight to the typing tutorial, without
        // replaying the earlier steps.
        val dark = CompanionSheet(sheet.camera).open().apply { idleUntil { page?.view != null }; nav!!.navController.navigate(R.id.aiDiaryTypingTutorialFragment) }
        var arrow: View? = null
        // The arrow is assigned inside the wait's condition, so after the wait it holds the last
        // view found, which is the shown one.
        idleUntil { arrow = (dark.page as? AiDiaryTypingTutorialFragment)?.view?.findViewById(R.id.lav_continue_button); arrow?.isShown == true }
        val shot = drawView(dark.sheet!!.dialog!!.window!!.decorView, "diary-tutorial-typing-dark")
        // The arrow's centre in window pixels: for x 100 and width 48, the x is 100 + 24 = 124.
        val at = IntArray(2).also { arrow!!.getLocationInWindow(it) }.let { (x, y) -> listOf(x + arrow!!.width / 2, y + arrow!!.height / 2) }
        // The centre pixel is compared with one 2 px inside the arrow's left edge on the same row
        // (124 - 24 + 2 = 102); a contrast ratio of at least 3 means the arrow stands out from its
        // own background.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(shot.getPixel(at[0], at[1]), shot.getPixel(at[0] - arrow!!.width / 2 + 2, at[1])) >= 3)
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(before)
    }

    @Test
    fun diaryRemovedWhileThePlansPageIsOpenLeavesTheOtherShownOnBack() {
        val sheet = CompanionSheet(signUpWithNursery("diaryback"))
        // associateWith maps each title to the objectId the server returns, so the diary picked in
        // the list can be deleted by its title.
        val ids = listOf("Older", "Newer").associateWith { serverAsMaster("classes/family_diary", org.json.JSONObject().put("camera_id", sheet.camera)
            .put("user_id", "family").put("title", it).put("content", "A day with Mia.")
            .put("image", org.json.JSONObject().put("__type", "File").put("name", "d.jpg").put("url", "http://127.0.0.1/d.jpg"))).getString("objectId") }
        sheet.open().toDiary()
        val diary = { (sheet.page as? DiaryFragment)?.binding }
        // The wait needs both the second row laid out and a numeric points value, so the list and
        // the quota have loaded.
        idleUntil { diary()?.recyclerView?.findViewHolderForAdapterPosition(1) != null && diary()!!.tvPoints.text.toString().toIntOrNull() != null }
        diary()!!.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_diary_item).performClick() // the second diary
        // The title is read after the tap, so whichever diary sits at position 1 becomes the
        // picked one.
        val picked = diary()!!.titleText.text.toString()
        diary()!!.tvPoints.performClick() // the plans page
        idleUntil { sheet.page is DiarySubscriptionFragment }
        serverAsMaster("classes/family_diary/" + ids.getValue(picked), org.json.JSONObject(), "DELETE") // the family removes it meanwhile
        sheet.nav!!.navController.popBackStack()
        // On back, the page must show the one title that is not the picked one; single() fails if
        // the titles were not distinct.
        idleUntil { diary()?.titleText?.text?.toString() == ids.keys.single { it != picked } }
    }
}
