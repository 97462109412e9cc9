package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import app.diary.DiaryStatusDialogFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RobolectricTestRunner

/** With today's free diary used, a new diary is refused: the diary page's limit dialog, and the server's answer 1005. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiaryDailyQuotaTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun usedDailyQuotaShowsTheLimitDialog() {
        awayFromMidnight() // the diary and the quota checks on one day
        val sheet = CompanionSheet(signUpWithBaby("daily")).withDiary("Today", "Mia slept.", "d.jpg").open().toDiary()
        idleUntil { (sheet.page as? DiaryFragment)?.binding?.let { it.tvPoints.text.toString() == "0" && it.titleText.text.toString() == "Today" } == true }
        (sheet.page as DiaryFragment).binding!!.addButton.performClick()
        val limit = { sheet.page!!.childFragmentManager.findFragmentByTag("DiaryDialogFragment") as? DiaryStatusDialogFragment }
        idleUntil { limit()?.dialog?.isShowing == true }
        assertEquals(DiaryStatusDialogFragment.NOT_SUBSCRIBED, limit()!!.status)
        drawView(limit()!!.dialog!!.window!!.decorView, "diary_limit"); assertOnScreen(limit()!!.dialog!!.findViewById(R.id.btn_ok))
        sheet.shell.recreate() // a rotation: the system makes the limit dialog again, with its status
        idleUntil { limit()?.dialog?.isShowing == true }
        assertEquals(DiaryStatusDialogFragment.NOT_SUBSCRIBED, limit()!!.status)
        assertOnScreen(limit()!!.dialog!!.findViewById(R.id.btn_ok))

        // The server keeps the same rule: createDiary answers 1005 and the creation page says so.
        limit()!!.dismiss()
        sheet.nav!!.navController.navigate(R.id.aiDiaryCreationFragment, bundleOf("ui_state" to AiDiaryCreationFragment.CreationState.Selecting,
            "image_path" to "", "image_key" to "diary/${sheet.camera}/photo.jpg"))
        val creation = { sheet.page as? AiDiaryCreationFragment }
        idleUntil { creation()?.view != null }
        creation()!!.binding!!.buttonNext.performClick()
        idleUntil { creation()!!.reachDailyPointQuotaDialog.isShowing }
        assertEquals(sheet.host.getString(R.string.diary_reach_daily_point_quota),
            creation()!!.reachDailyPointQuotaDialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
