/*
 * Asks the fragment's user manager to reset the password for the given email. It checks the
 * network first and stops with a dialog if none is available. The progress overlay appears only
 * after that check and is hidden on either outcome. Success shows a confirmation dialog. Failure
 * shows a long generic error snackbar on the fragment's root view.
 */
package app.login

import android.view.View
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.startpage.LoginFragment
import com.google.android.material.snackbar.Snackbar

class ResetPasswordAction(
    private val fragment: LoginFragment,
    private val email: String,
) {
    suspend operator fun invoke() {
        if (!fragment.networkManager.isNetworkValidated()) {
            fragment.showMessageDialog(fragment.getString(R.string.common_network_not_available))
            return
        }
        fragment.binding?.flProgressing?.visibility = View.VISIBLE

        val userManager = fragment.getUserManager()
        // resetPassword only returns a Boolean, so a failure cannot be told apart by cause and
        // always shows the same generic error.
        val isSuccess = userManager.resetPassword(email)
        if (isSuccess) {
            fragment.hideProgress()
            fragment.showMessageDialog(fragment.getString(R.string.login_reset_password_success_alert_subtitle))
        } else {
            fragment.hideProgress()
            fragment.binding?.run {
                Snackbar.make(root, R.string.common_error, Snackbar.LENGTH_LONG).show()
            }
        }
    }
}
