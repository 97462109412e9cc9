/*
 * Checks the email field after every edit and shows the result on the login form. It stores the
 * outcome in the fragment's emailValid flag and tints the email check icon and label green or red.
 * It shares that flag, and passwordValid, with the password watcher, so either watcher can set the
 * button from the latest state of both fields.
 */
package app.login

import android.text.Editable
import android.text.TextWatcher
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.startpage.LoginFragment
import com.teltavio.lollipop.databinding.LoginBinding
import app.media.AppUtils

class EmailTextWatcher(
    private val fragment: LoginFragment,
    private val binding: LoginBinding,
): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        fragment.emailValid = AppUtils.isValidEmail(s.toString())
        binding.ivEmailCheck.setColorFilter(
            fragment.resources.getColor(
                if (fragment.emailValid) {
                    R.color.color_turquoise_green
                } else {
                    R.color.color_sensor_status_red
                }, fragment.requireContext().theme
            )
        )
        binding.tvEmailLabel.setTextColor(
            fragment.resources.getColor(
                if (fragment.emailValid) {
                    R.color.color_turquoise_green
                } else {
                    R.color.color_sensor_status_red
                }, fragment.requireContext().theme
            )
        )
        // The button is enabled only when both flags are true, so a valid email alone leaves it
        // disabled until the password watcher has set passwordValid.
        binding.btnLogin.isEnabled = fragment.emailValid && fragment.passwordValid
    }
}
