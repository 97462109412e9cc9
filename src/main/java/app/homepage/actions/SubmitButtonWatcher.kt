/*
 * Enables the dialog's submit button only while the text passes AppUtils.isValidEmail, rechecked
 * after each edit; the watcher runs only on changes, so TextInputDialog sets the initial state
 * itself.
 */
package app.homepage.actions

import android.text.Editable
import android.text.TextWatcher
import app.media.AppUtils
import com.teltavio.lollipop.databinding.TextInputDialogBinding

internal class SubmitButtonWatcher(private val binding: TextInputDialogBinding) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        binding.submitButton.isEnabled = AppUtils.isValidEmail(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
