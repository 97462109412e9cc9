/*
 * Tracks edits to the diary form during the Editing state and toggles its error message and next
 * button to match.
 */
package app.diary

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.teltavio.lollipop.databinding.AiDiaryCreationBinding
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment

class DiaryTextWatcher(
    private val fragment: AiDiaryCreationFragment,
    private val binding: AiDiaryCreationBinding
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        // Edits made in other states leave both views as they are.
        if (fragment.state != AiDiaryCreationFragment.CreationState.Editing) return

        // The next button shows only when both fields hold text. If either is empty, the error
        // shows instead.
        val hasEmpty = binding.etTitle.text.isEmpty() || binding.etContent.text.isEmpty()
        binding.tvErrorMessage.visibility = if (hasEmpty) View.VISIBLE else View.GONE
        binding.buttonNext.visibility = if (hasEmpty) View.GONE else View.VISIBLE
    }
}
