/*
 * Decides where the saved-phrases button leads. The suspend function asks the view model for saved
 * phrases, then navigates to the empty journal screen when there are none and to the saved phrases
 * list otherwise.
 */
package app.diary

import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** Starts updateInspiringPhraseButton in the view's scope, for the saved-phrases button. */
fun InspiringPhraseFragment.launchInspiringPhraseButton() =
    viewLifecycleOwner.lifecycleScope.launch { updateInspiringPhraseButton() }

suspend fun InspiringPhraseFragment.updateInspiringPhraseButton() {
    val savedPhrase = viewModel.getUserPhrasesForSavedPhrase()
    // Both routes use this fragment's navigation controller, so the fragment must still be in its
    // nav host when the lookup finishes.
    if (savedPhrase.isEmpty()) {
        NavHostFragment.findNavController(this).navigate(
            R.id.action_inspiringPhraseFragment_to_emptyJournalFragment,
            null,
            null
        )
    } else {
        NavHostFragment.findNavController(this).navigate(
            R.id.action_inspiringPhraseFragment_to_savedPhrasesFragment,
            null,
            null
        )
    }
}
