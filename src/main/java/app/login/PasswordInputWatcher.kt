/*
 * Checks the password text on every edit, stores the verdict in the fragment's isSubmitting flag
 * and recolours the password check icon and hint to match. The sign-up button needs both this flag
 * and isPending from the account watcher. The clear icon shows only while the field holds any
 * text.
 */
package app.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.teltavio.lollipop.databinding.FragmentSignUpBinding
import app.media.AppUtils
import com.teltavio.lollipop.ui.fragment.startpage.SignUpFragment
import com.teltavio.lollipop.R

// Validates the password field and updates its hint, the sign-up button and the clear icon.
class PasswordInputWatcher(private val fragment: SignUpFragment, private val binding: FragmentSignUpBinding) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        fragment.isSubmitting = AppUtils.isValidPassword(s.toString())

        binding.ivAccountCheckPwd.setColorFilter(fragment.resources.getColor(
            if (fragment.isSubmitting) R.color.account_input_watcher else R.color.account_input_watcher_2,
            fragment.requireContext().theme)
        )
        binding.tvPasswordHint.setTextColor(fragment.resources.getColor(
            if (fragment.isSubmitting) R.color.account_input_watcher else R.color.account_input_watcher_2,
            fragment.requireContext().theme)
        )

        binding.btnSignUp.isEnabled = fragment.isPending && fragment.isSubmitting
        // Visibility depends only on length, so an invalid but non-empty password still shows the
        // clear icon.
        binding.ivClearPwd.visibility = if (s.isNotEmpty())  View.VISIBLE else View.GONE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
