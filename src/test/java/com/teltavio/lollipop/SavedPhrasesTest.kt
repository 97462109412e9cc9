package com.teltavio.lollipop

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.diary.DiarySheetFragment
import app.diary.subscription.FamilyCompanionViewModel
import app.ixvabex.LocaleAwareViewHolder
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.PhraseDetailFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.SavedPhrasesFragment
import org.json.JSONArray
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

/** The family-companion sheet: a phrase the user saved (held by the server) is in their saved phrases and opens in detail. */
@RunWith(RobolectricTestRunner::class)
class SavedPhrasesTest {
    private var phraseId: String? = null // the test's phrase leaves the server's shared phrase list again

    @After
    fun tearDown() { phraseId?.let { serverAsMaster("classes/inspire_phrase/$it", JSONObject(), "DELETE") }; stopKoin() }

    @Test
    fun savedPhraseOpensInDetail() {
        val camera = signUpWithBaby("saved")
        val userId = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        val text = "Saved phrase ${System.nanoTime()}"
        phraseId = serverAsMaster("classes/inspire_phrase", JSONObject().put("role", "mom").put("baby_days_lower", 0).put("baby_days_upper", 10000)
            .put("lang_en", text).put("lang_zh_tw", text).put("visible", true)).getString("objectId")
        serverAsMaster("classes/like_phrase", JSONObject().put("phrase_id", phraseId).put("camera_id", camera)
            .put("users", JSONArray().put(userId)).put("roles", JSONArray().put("mom"))
            .put("saved_at", JSONObject().put("__type", "Date").put("iso", java.time.Instant.now().toString())))

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.getViewModel<FamilyCompanionViewModel> { parametersOf(camera, userId) } // as CameraActivity makes it
        DiarySheetFragment().show(host.supportFragmentManager, "AiCompanionBottomSheetFragment")
        val page = { ((host.supportFragmentManager.findFragmentByTag("AiCompanionBottomSheetFragment") as? DiarySheetFragment)
            ?.childFragmentManager?.primaryNavigationFragment as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment }
        var members: RecyclerView? = null
        idleUntil { members = page()?.view?.findViewById(R.id.recycler_view); (members?.childCount ?: 0) == 4 }
        members!!.getChildAt(0).performClick() // mom
        idleUntil { (page() as? InspiringPhraseFragment)?.binding?.rvInspiringPhrases?.childCount ?: 0 > 0 }
        (page() as InspiringPhraseFragment).binding!!.btnSavedPhrases.performClick()

        var saved: RecyclerView? = null
        idleUntil { saved = (page() as? SavedPhrasesFragment)?.view?.findViewById(R.id.phrase_list); (saved?.childCount ?: 0) > 0 }
        val row = saved!!.getChildViewHolder(saved!!.getChildAt(0)) as LocaleAwareViewHolder
        assertEquals(text, row.binding.tvPhrase.text.toString())
        row.binding.buttonDelete.performClick() // the row's open button (MultiClickListener 9: onPhraseClicked)
        var detail: RecyclerView? = null
        idleUntil { detail = (page() as? PhraseDetailFragment)?.view?.findViewById(R.id.recycler_view); (detail?.childCount ?: 0) > 0 }
        assertEquals(text, detail!!.getChildAt(0).findViewById<TextView>(R.id.tv_phrase).text.toString())
    }
}
