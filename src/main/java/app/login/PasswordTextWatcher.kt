/*
 * Does for the password field what the email watcher does for email. After each edit it stores
 * AppUtils.isValidPassword's result in the fragment's passwordValid flag. It tints the password
 * icon and label green or red, and enables the login button only when emailValid is also true.
 */
package app.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.startpage.LoginFragment
import com.teltavio.lollipop.databinding.LoginBinding
import app.media.AppUtils

class PasswordTextWatcher(
    private val fragment: LoginFragment,
    private val binding: LoginBinding,
): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        fragment.passwordValid = AppUtils.isValidPassword(s.toString())
        binding.ivPasswordCheck.setColorFilter(
            fragment.resources.getColor(
                if (fragment.passwordValid) {
                    R.color.color_turquoise_green
                } else {
                    R.color.color_sensor_status_red
                }, fragment.requireContext().theme
            )
        )
        binding.tvPasswordLabel.setTextColor(
            fragment.resources.getColor(
                if (fragment.passwordValid) {
                    R.color.color_turquoise_green
                } else {
                    R.color.color_sensor_status_red
                }, fragment.requireContext().theme
            )
        )
        binding.btnLogin.isEnabled = fragment.emailValid && fragment.passwordValid
        // Depends only on whether the field is empty, not on validity: a one-character invalid
        // password still shows the clear icon.
        binding.ivClearPwd.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
    }

}
