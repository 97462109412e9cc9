/*
 * Enables the remove dialog's confirm button only while the typed text is exactly "REMOVE DATA".
 */
package app.melvavex

import android.text.Editable
import android.text.TextWatcher
import com.teltavio.lollipop.databinding.BabyRemoveBinding

class ConfirmTextWatcher(val binding: BabyRemoveBinding) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The check runs on every edit and is case-sensitive, so lowercase text or a trailing
        // space leaves the button disabled.
        binding.confirmButton.isEnabled = (s.toString() == "REMOVE DATA")
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
