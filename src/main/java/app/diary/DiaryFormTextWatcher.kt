/*
 * Shows the form's error message or its next button, depending on whether the title and content
 * fields are both filled, while the creation fragment is editing.
 */
package app.diary

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.teltavio.lollipop.databinding.AiDiaryCreationBinding
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment

class DiaryFormTextWatcher(
    private val fragment: AiDiaryCreationFragment,
    private val binding: AiDiaryCreationBinding
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        // In any other state, both views keep their current visibility.
        if (fragment.state != AiDiaryCreationFragment.CreationState.Editing) return

        // Example: title "Hi" with empty content makes hasEmpty true, so the error shows and the
        // next button hides.
        val hasEmpty = binding.etTitle.text.isEmpty() || binding.etContent.text.isEmpty()
        binding.tvErrorMessage.visibility = if (hasEmpty) View.VISIBLE else View.GONE
        binding.buttonNext.visibility = if (hasEmpty) View.GONE else View.VISIBLE
    }
}
