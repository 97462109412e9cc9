/*
 * Watches the password field. Any edit hides the inline error text. After each change, the verify
 * button is enabled only when the input has six or more characters, and the clear icon shows
 * whenever the field has text.
 */
package app.twofactor.actions

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.teltavio.lollipop.databinding.TwoFactorAccountBinding

class PasswordInputWatcher(
  private val binding: TwoFactorAccountBinding
) : TextWatcher {
  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    binding.tvErrorText.visibility = View.GONE
  }

  override fun afterTextChanged(s: Editable) {
    // For example, 5 characters keep the button disabled and 6 enable it.
    binding.verifyButton.isEnabled = s.isNotEmpty() && s.length >= 6
    binding.ivClearPwd.visibility = with(s) {
      if (isNotEmpty()) {
        View.VISIBLE
      } else {
        View.GONE
      }
    }
  }
}
