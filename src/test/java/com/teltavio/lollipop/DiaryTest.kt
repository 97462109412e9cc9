package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryEarnPointTutorialFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryTypingTutorialFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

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
        // Today's diary (the free one of the day), as createDiary stores it.
        serverAsMaster("classes/family_diary", JSONObject().put("camera_id", sheet.camera).put("user_id", sheet.userId).put("title", "First smile")
            .put("content", "Mia smiled at the camera.").put("image", JSONObject().put("__type", "File").put("name", "diary.jpg").put("url", "http://127.0.0.1/diary.jpg")))
        sheet.open().pickMom().binding!!.btnAiDiary.performClick()

        idleUntil { (sheet.page as? AiDiaryTypingTutorialFragment)?.view?.findViewById<View>(R.id.lav_continue_button)?.isClickable == true }
        drawView(sheet.sheet!!.dialog!!.window!!.decorView, "diary-tutorial-typing")
        assertOnScreen(sheet.page!!.requireView().findViewById(R.id.lav_continue_button))
        sheet.page!!.view!!.findViewById<View>(R.id.lav_continue_button).performClick() // after the typing demo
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
        diary.tvPoints.performClick()
        idleUntil { (sheet.page as? DiarySubscriptionFragment)?.view?.findViewById<TextView>(R.id.button_1month)?.isShown == true }
        drawView(sheet.sheet!!.dialog!!.window!!.decorView, "diary-plans")
        assertOnScreen(sheet.page!!.requireView().findViewById(R.id.button_1month))
    }
}
