package app.diary

import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment

/**
 * Chooses the destination by whether any saved phrase exists. With none, the list opens without
 * its add button.
 */
suspend fun InspiringPhraseFragment.updateInspiringPhraseButton() {
    val savedPhrase = viewModel.getUserPhrasesForSavedPhrase()
    if (savedPhrase.isEmpty()) {
        com.bumptech.glide.g_2.z(this).navigate(
            R.id.to_phrase_list_without_add_btn,
            null,
            null
        )
    } else {
        com.bumptech.glide.g_2.z(this).navigate(
            R.id.to_phrase_list_with_add_btn,
            null,
            null
        )
    }
}
