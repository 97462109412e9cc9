package app.diary

import app.util2.TextTypingAnimator
import com.teltavio.lollipop.databinding.AiDiaryCreationBinding
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment.CreationState

suspend fun AiDiaryCreationFragment.startAnimationCoroutine(binding : AiDiaryCreationBinding) {
    // Cleared first so the title types in from empty.
    binding.etTitle.setText("")
    TextTypingAnimator.animate(binding.etTitle, diaryData.title, frameIntervalMs)
    binding.etTitle.hint = diaryData.title
    com.bumptech.glide.f_2.R(pauseMs)

    TextTypingAnimator.animate(binding.etContent, diaryData.content, frameIntervalMs)
    binding.etContent.hint = diaryData.content

    // Editing is set only after both fields finish, so the text watchers ignore the animated text.
    renderState(binding, CreationState.Editing)
}
