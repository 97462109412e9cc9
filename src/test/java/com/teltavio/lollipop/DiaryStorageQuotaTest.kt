/*
 * Fills a camera's diary storage through the server and checks both ways a new diary is refused.
 * Thirty diaries are created as the family, and the diary page is opened while today's free diary
 * is still unused. The add button must then show the BLOCKED status dialog with its message. Next,
 * the creation page is opened directly with a photo key, and its next button must bring up the
 * total-storage-quota dialog with its text.
 */
package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import app.diary.DiaryStatusDialogFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** With the camera's diary storage full, the diary page says the list is full, and asking the server for a new AI diary
 * shows the storage-quota dialog (server answer 1004). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class DiaryStorageQuotaTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun fullDiaryStorageShowsTheQuotaDialog() {
        val cameraId = signUpWithNursery("quota")
        val sheet = CompanionSheet(cameraId)
        // Each diary is written with master rights as user "family", with its image as a File
        // pointer object (__type File), so it counts against the camera without belonging to the
        // signed-up user.
        repeat(30) { serverAsMaster("classes/family_diary", JSONObject().put("camera_id", cameraId).put("user_id", "family").put("title", "Diary $it").put("content", "A day with Mia.")
            .put("image", JSONObject().put("__type", "File").put("name", "d.jpg").put("url", "http://127.0.0.1/d.jpg"))) } // the diaries it keeps, by the family

        sheet.open().toDiary() // today's own diary still free: the full list is what stops a new one
        // A points value of "1" means today's free diary is still available, so the refusal can
        // only come from the full list.
        idleUntil { (sheet.page as? DiaryFragment)?.binding?.let { it.tvPoints.text.toString() == "1" && it.titleText.text.isNotEmpty() } == true }
        (sheet.page as DiaryFragment).binding!!.addButton.performClick()
        // The lambda looks the fragment up again on every call, so each wait and assertion sees
        // the dialog fragment currently attached.
        val full = { sheet.page!!.childFragmentManager.findFragmentByTag("DiaryDialogFragment") as? DiaryStatusDialogFragment }
        idleUntil { full()?.dialog?.isShowing == true }
        assertEquals(DiaryStatusDialogFragment.BLOCKED, full()!!.status)
        val fullText = ArrayList<View>().also { full()!!.dialog!!.window!!.decorView.findViewsWithText(it,
            sheet.host.getString(R.string.diary_blocked_message), View.FIND_VIEWS_WITH_TEXT) }
        drawView(full()!!.dialog!!.window!!.decorView, "diary-list-full")
        assertOnScreen(fullText.single(), full()!!.dialog!!.findViewById(R.id.btn_ok))
        full()!!.dismiss()
        // The diary page once its photo is up (DiaryCreationCallback).
        sheet.nav!!.navController.navigate(R.id.aiDiaryCreationFragment, bundleOf("ui_state" to AiDiaryCreationFragment.CreationState.Selecting,
            "image_path" to "", "image_key" to "diary/$cameraId/photo.jpg"))
        // The creation page is taken from the nav host's primary navigation fragment, which is the
        // destination just navigated to.
        val creation = { sheet.nav!!.childFragmentManager.primaryNavigationFragment as? AiDiaryCreationFragment }
        idleUntil { creation()?.view != null }
        // The next button is found by id on the fragment's view and clicked; the quota check
        // happens on the server.
        creation()!!.requireView().findViewById<View>(R.id.button_next).performClick()
        idleUntil { creation()!!.reachTotalStorageQuotaDialog.isShowing }
        assertEquals(sheet.host.getString(R.string.diary_reach_total_storage_quota),
            creation()!!.reachTotalStorageQuotaDialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
