/*
 * Opens the family-companion sheet for a baby's camera, with a mom phrase set up, and follows the
 * mom page's saved-phrases button. With nothing saved, this lands on the empty journal, whose
 * camera button is drawn, checked for visibility and clicked. The test ends once the phrases list
 * has rows.
 */
package com.teltavio.lollipop

import com.teltavio.lollipop.ui.fragment.familycompanion.EmptyJournalFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The family-companion sheet: with no phrase saved yet, the saved-phrases button opens the empty journal, whose camera button leads back to the phrases. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class EmptyJournalTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun noSavedPhraseShowsTheEmptyJournal() {
        withMomPhrase("Phrase") {
            val sheet = CompanionSheet(signUpWithBaby("journal")).open()
            sheet.pickMom().binding!!.btnSavedPhrases.performClick()
            // The empty journal counts as ready once its camera button is shown, not merely
            // attached.
            idleUntil { (sheet.page as? EmptyJournalFragment)?.binding?.camera?.isShown == true }
            drawView(sheet.sheet!!.dialog!!.window!!.decorView, "empty-journal")
            assertOnScreen((sheet.page as EmptyJournalFragment).binding!!.camera)
            (sheet.page as EmptyJournalFragment).binding!!.camera.performClick()
            // A list with at least one child shows the phrases page was reached and filled.
            idleUntil { (sheet.page as? InspiringPhraseFragment)?.binding?.rvInspiringPhrases?.childCount ?: 0 > 0 }
        }
    }
}
