package com.teltavio.lollipop

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.diary.DiarySheetFragment
import app.diary.subscription.FamilyCompanionViewModel
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The family-companion sheet of a camera's live view: pick a member, then like an inspiring phrase. */
@RunWith(RobolectricTestRunner::class)
class FamilyCompanionTest {
    private var phraseId: String? = null // the test's phrase leaves the server's shared phrase list again

    @After
    fun tearDown() { phraseId?.let { master("classes/inspire_phrase/$it", delete = true) }; stopKoin() }

    private fun master(path: String, body: JSONObject? = null, delete: Boolean = false): JSONObject = OkHttpClient().newCall(Request.Builder()
        .url(AppConfig.serverUrl + path).header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
        .apply { if (body != null) post(body.toString().toRequestBody("application/json".toMediaType())); if (delete) delete() }.build())
        .execute().use { JSONObject(it.body!!.string()) }

    @Test
    fun memberPicksMomAndLikesAPhrase() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "diary${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
        val userId = users.currentUser!!.objectId
        val camera = onBackground { GlobalContext.get().get<CameraRepository>()
            .createCameraV2("Nursery", "UTC", "Lollipop-D1", "hash$email", "Lollipop", "").get() }.body!!.result.objectId
        val babies = GlobalContext.get().get<BabyRepository>()
        onBackground { babies.createBaby(userId, LocalDate.now().minusDays(30).toString(), "", 2, "Mia", camera, ""); babies.refresh() }
        val text = "Phrase ${System.nanoTime()}" // the server's phrase list (written by the server side)
        phraseId = master("classes/inspire_phrase", JSONObject().put("role", "mom").put("baby_days_lower", 0).put("baby_days_upper", 10000)
            .put("lang_en", text).put("lang_zh_tw", text).put("visible", true)).getString("objectId")

        // CameraActivity makes the sheet's view model for its camera; the live view's AI companion button shows the sheet.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.getViewModel<FamilyCompanionViewModel> { parametersOf(camera, userId) }
        DiarySheetFragment().show(host.supportFragmentManager, "AiCompanionBottomSheetFragment")
        val page = { ((host.supportFragmentManager.findFragmentByTag("AiCompanionBottomSheetFragment") as? DiarySheetFragment)
            ?.childFragmentManager?.primaryNavigationFragment as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment }
        var members: RecyclerView? = null
        idleUntil { members = page()?.view?.findViewById(R.id.recycler_view); (members?.childCount ?: 0) == 4 }
        assertEquals(host.getString(R.string.mom), members!!.getChildAt(0).findViewById<TextView>(R.id.tv_role).text.toString())
        members!!.getChildAt(0).performClick()

        var cards: RecyclerView? = null
        idleUntil { cards = (page() as? InspiringPhraseFragment)?.binding?.rvInspiringPhrases; (cards?.childCount ?: 0) > 0 }
        val card = cards!!.getChildAt(0)
        assertEquals(text, card.findViewById<TextView>(R.id.tv_phrase).text.toString())
        card.findViewById<android.view.View>(R.id.ib_like).performClick()
        val where = JSONObject().put("camera_id", camera).toString()
        idleUntil { master("classes/like_phrase?where=" + java.net.URLEncoder.encode(where, "UTF-8")).getJSONArray("results").length() == 1 }
        val like = master("classes/like_phrase?where=" + java.net.URLEncoder.encode(where, "UTF-8")).getJSONArray("results").getJSONObject(0)
        assertEquals(userId, like.getJSONArray("users").getString(0))
        assertEquals("mom", like.getJSONArray("roles").getString(0))
    }
}
