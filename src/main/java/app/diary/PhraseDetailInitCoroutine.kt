/*
 * Prepares the phrase detail page: the action button gets a ClickActionDebouncerWith3Param bound
 * to the fragment, then the fragment sets up its list from the binding.
 */
package app.diary

import com.teltavio.lollipop.databinding.PhraseDetailBinding
import com.teltavio.lollipop.ui.fragment.familycompanion.PhraseDetailFragment

suspend fun phraseDetailInitCoroutine(fragment: PhraseDetailFragment, binding: PhraseDetailBinding) {
    binding.actionButton.setOnClickListener(ClickActionDebouncerWith3Param(fragment))
    fragment.initRecycleView(binding)
}
