package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.diary.DiarySheetFragment
import app.diary.subscription.FamilyCompanionViewModel
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryEarnPointTutorialFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryTypingTutorialFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The AI diary of the family-companion sheet: tutorials, the camera's diaries with today's quota, and the diary plans page. */
@RunWith(RobolectricTestRunner::class)
class DiaryTest {
    private var phraseId: String? = null // the test's phrase leaves the server's shared phrase list again

    @After
    fun tearDown() { phraseId?.let { serverAsMaster("classes/inspire_phrase/$it", JSONObject(), "DELETE") }; stopKoin() }

    @Test
    fun tutorialsLeadToTheDiaryListWithItsQuotaAndPlans() {
        val camera = signUpWithBaby("diarylist")
        val userId = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        phraseId = serverAsMaster("classes/inspire_phrase", JSONObject().put("role", "mom").put("baby_days_lower", 0).put("baby_days_upper", 10000)
            .put("lang_en", "Phrase").put("lang_zh_tw", "Phrase").put("visible", true)).getString("objectId")
        // Today's diary (the free one of the day), as createDiary stores it.
        serverAsMaster("classes/family_diary", JSONObject().put("camera_id", camera).put("user_id", userId).put("title", "First smile")
            .put("content", "Mia smiled at the camera.").put("image", JSONObject().put("__type", "File").put("name", "diary.jpg").put("url", "http://127.0.0.1/diary.jpg")))

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.getViewModel<FamilyCompanionViewModel> { parametersOf(camera, userId) } // as CameraActivity makes it
        DiarySheetFragment().show(host.supportFragmentManager, "AiCompanionBottomSheetFragment")
        val page = { ((host.supportFragmentManager.findFragmentByTag("AiCompanionBottomSheetFragment") as? DiarySheetFragment)
            ?.childFragmentManager?.primaryNavigationFragment as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment }
        idleUntil { (page()?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)?.childCount ?: 0) == 4 }
        page()!!.view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view).getChildAt(0).performClick() // mom
        idleUntil { (page() as? InspiringPhraseFragment)?.binding?.rvInspiringPhrases?.childCount ?: 0 > 0 }
        (page() as InspiringPhraseFragment).binding!!.btnAiDiary.performClick()

        idleUntil { (page() as? AiDiaryTypingTutorialFragment)?.view?.findViewById<View>(R.id.lav_continue_button)?.isClickable == true }
        page()!!.view!!.findViewById<View>(R.id.lav_continue_button).performClick() // after the typing demo
        idleUntil { (page() as? AiDiaryEarnPointTutorialFragment)?.view?.findViewById<View>(R.id.secondary_button)?.hasOnClickListeners() == true }
        page()!!.view!!.findViewById<View>(R.id.secondary_button).performClick()

        idleUntil { (page() as? DiaryFragment)?.binding?.tvPoints?.text?.toString() == "0" } // no free diary left today
        val diary = (page() as DiaryFragment).binding!!
        assertEquals("First smile", diary.titleText.text.toString())
        assertEquals("Mia smiled at the camera.", diary.contentText.text.toString())
        diary.tvPoints.performClick()
        idleUntil { (page() as? DiarySubscriptionFragment)?.view?.findViewById<TextView>(R.id.button_1month)?.isShown == true }
    }
}
