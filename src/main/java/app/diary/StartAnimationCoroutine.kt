/*
 * Types the diary title into the creation form, pauses, then types the content. When both
 * animations finish, it switches the form to the Editing state.
 */
package app.diary

import app.util2.typingAnimation
import com.teltavio.lollipop.databinding.AiDiaryCreationBinding
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment.CreationState
import kotlinx.coroutines.delay

suspend fun AiDiaryCreationFragment.startAnimationCoroutine(binding : AiDiaryCreationBinding) {
    binding.etTitle.setText("")
    binding.etTitle.typingAnimation(diaryData.title, frameIntervalMs)
    // The hint keeps the full title visible if the field is later cleared.
    binding.etTitle.hint = diaryData.title
    delay(pauseMs)

    binding.etContent.typingAnimation(diaryData.content, frameIntervalMs)
    binding.etContent.hint = diaryData.content

    renderState(binding, CreationState.Editing)
}
