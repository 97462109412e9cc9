package app.diary

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.ui.fragment.familycompanion.EmptyJournalFragment

/**
 * Pops back when the user leaves the empty-journal screen.
 */
class EmptyJournalBackHandler(
  private val fragment: EmptyJournalFragment
) : (OnBackPressedCallback) -> Unit {
  /**
   * Every back press pops the nav stack; the callback is left enabled.
   */
  override fun invoke(callback: OnBackPressedCallback) {
    fragment.findNavController().popBackStack()
  }
}
