package app.diary

import android.text.Editable
import android.text.TextWatcher
import com.teltavio.lollipop.databinding.RemoveBabyInfoBinding

/**
 * A text watcher for the confirm text input field.
 */
class ConfirmTextWatcher(
    private val binding: RemoveBabyInfoBinding
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Needs an exact, case-sensitive match; lowercase or extra spaces keep the remove button
        // disabled.
        binding.removeButton.isEnabled = s.toString() == "REMOVE DATA"
    }

    override fun afterTextChanged(s: Editable?) {
        // Do nothing
    }
}
