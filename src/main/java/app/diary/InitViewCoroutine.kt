/*
 * Attaches click listeners to the tutorial fragment's two buttons. Each listener is built with the
 * fragment and its own integer argument.
 */
package app.diary

import app.listeners.ClickDispatcher
import app.veltenia.MultiClickListener
import com.teltavio.lollipop.databinding.AiDiaryEarnPointTutorialBinding
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryEarnPointTutorialFragment

suspend fun AiDiaryEarnPointTutorialFragment.initViewCoroutine(binding: AiDiaryEarnPointTutorialBinding) {
    binding.primaryButton.setOnClickListener(MultiClickListener(this, 9))
    binding.secondaryButton.setOnClickListener(ClickDispatcher(this, 27))
}
