/*
 * Saves a phrase by writing a like_phrase record on the server, then drives the companion sheet to
 * the saved list and on to the phrase's detail. The phrase is created within withMomPhrase, looked
 * up by its English text, and linked to this user's camera with the mom role. After the
 * saved-phrases tap, the test waits for the list's first row, checks its text and views, and taps
 * its open button. The detail page's first row must then show the same text.
 */
package com.teltavio.lollipop

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ixvabex.LocaleAwareViewHolder
import com.teltavio.lollipop.ui.fragment.familycompanion.PhraseDetailFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.SavedPhrasesFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The family-companion sheet: a phrase the user saved (held by the server) is in their saved phrases and opens in detail. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SavedPhrasesTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun savedPhraseOpensInDetail() {
        val sheet = CompanionSheet(signUpWithBaby("saved"))
        val text = "Saved phrase ${System.nanoTime()}"
        withMomPhrase(text) {
            // The text includes nanoTime, so the where query matches only this run's phrase.
            val where = java.net.URLEncoder.encode(JSONObject().put("lang_en", text).toString(), "UTF-8")
            val phraseId = serverAsMaster("classes/inspire_phrase?where=$where").getJSONArray("results").getJSONObject(0).getString("objectId")
            // saved_at is sent as a Parse Date object holding the current instant as ISO text.
            serverAsMaster("classes/like_phrase", JSONObject().put("phrase_id", phraseId).put("camera_id", sheet.camera)
                .put("users", JSONArray().put(sheet.userId)).put("roles", JSONArray().put("mom"))
                .put("saved_at", JSONObject().put("__type", "Date").put("iso", java.time.Instant.now().toString())))
            sheet.open().pickMom().binding!!.btnSavedPhrases.performClick()

            var saved: RecyclerView? = null
            // saved is assigned inside the wait so the list found on the last poll can be used
            // afterwards. A child count above zero means at least one row is bound.
            idleUntil { saved = (sheet.page as? SavedPhrasesFragment)?.view?.findViewById(R.id.phrase_list); (saved?.childCount ?: 0) > 0 }
            // The fresh user has only this one saved record, so the first row is the phrase.
            val row = saved!!.getChildViewHolder(saved!!.getChildAt(0)) as LocaleAwareViewHolder
            assertEquals(text, row.binding.tvPhrase.text.toString())
            drawView(sheet.sheet!!.dialog!!.window!!.decorView, "saved-phrases")
            assertOnScreen(row.binding.ivHeart, row.binding.tvDays, row.binding.tvDaysCounter, row.binding.buttonDelete, row.binding.buttonShare)
            // The button with the buttonDelete id carries the "view" label, and it opens the
            // phrase.
            assertEquals(sheet.host.getString(R.string.view), row.binding.buttonDelete.text.toString()) // it opens the phrase
            row.binding.buttonDelete.performClick() // the row's open button (MultiClickListener 9: onPhraseClicked)
            var detail: RecyclerView? = null
            idleUntil { detail = (sheet.page as? PhraseDetailFragment)?.view?.findViewById(R.id.recycler_view); (detail?.childCount ?: 0) > 0 }
            assertEquals(text, detail!!.getChildAt(0).findViewById<TextView>(R.id.tv_phrase).text.toString())
            drawView(sheet.sheet!!.dialog!!.window!!.decorView, "phrase-detail")
            assertOnScreen(detail!!.getChildAt(0).findViewById(R.id.tv_phrase))
        }
    }
}
