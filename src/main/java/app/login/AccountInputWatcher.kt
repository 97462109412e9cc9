/*
 * Checks the account text as an e-mail on every edit, stores the verdict in the fragment's
 * isPending flag and recolours the check icon and hint to match. The sign-up button is enabled
 * only when this flag and isSubmitting, which the password watcher sets, are both true.
 */
package app.login

import android.text.Editable
import android.text.TextWatcher
import com.teltavio.lollipop.databinding.FragmentSignUpBinding
import app.media.AppUtils
import com.teltavio.lollipop.ui.fragment.startpage.SignUpFragment
import com.teltavio.lollipop.R

// Validates the account field and updates its hint and the sign-up button.
class AccountInputWatcher(private val fragment: SignUpFragment, private val binding: FragmentSignUpBinding) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        fragment.isPending = AppUtils.isValidEmail(s.toString())

        binding.ivAccountCheck.setColorFilter(fragment.resources.getColor(
            if (fragment.isPending) R.color.account_input_watcher else R.color.account_input_watcher_2,
            fragment.requireContext().theme)
        )
        binding.tvAccountHint.setTextColor(fragment.resources.getColor(
            if (fragment.isPending) R.color.account_input_watcher else R.color.account_input_watcher_2,
            fragment.requireContext().theme)
        )

        // Recomputed on each edit, so the button reflects the latest verdict from either watcher.
        binding.btnSignUp.isEnabled = fragment.isPending && fragment.isSubmitting
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
