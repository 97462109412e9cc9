/*
 * Resends the login OTP through ResendLoginV2OtpFlow, using the fragment's e-mail and its current
 * OTP id and expiry, then acts on the Result3 outcome. Failure and Idle each show a dialog whose
 * action navigates back. Success stores the new OTP id, expiry and newly-generated flag on the
 * fragment, resets the code input and verify button, and restarts the countdown timer. The
 * progress layout is shown before the request and hidden after whichever branch ran.
 */
package app.login

import android.view.View
import com.teltavio.lollipop.databinding.LoginButtonBinding
import app.result.Result3
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment

// Requests a new login OTP and updates the verification screen with the result.
class LoginOtpSubmitCoroutine(private val fragment: LoginOtpVerificationFragment, private val loginButton: LoginButtonBinding) {
    @JvmName("invoke")
    suspend operator fun invoke() {
        fragment.binding?.progressLayout?.visibility = View.VISIBLE

        val result = app.manager.ResendLoginV2OtpFlow(fragment.parsePrimaryUserManager, fragment.userEmail, fragment.otpObjectId, fragment.otpExpiredTime).execute()

        when (result) {
            is Result3.Failure -> {
                val tapError = fragment.getString(R.string.login_otp_submit_coroutine_text)
                val userOtpError = fragment.getString(R.string.common_error)
                fragment.showAlertDialog(tapError, userOtpError, LoginOtpErrorCallback(fragment))
            }
            is Result3.Idle -> {
                val loginOtpNetworkError = fragment.getString(R.string.common_network_not_available)
                fragment.showAlertDialog(null, loginOtpNetworkError, LoginOtpNetworkErrorCallback(fragment))
            }
            is Result3.Success -> {
                // These values are written back so that the next resend sends the latest id and
                // expiry.
                fragment.otpObjectId = result.data.result.otpObjectId
                fragment.otpExpiredTime = result.data.result.otpExpiredTime
                fragment.isOtpNewlyGenerated = result.data.result.isOtpNewGenerated

                // When the server reports that the existing code was kept, the user is told so in
                // a dialog whose action does nothing.
                if (!fragment.isOtpNewlyGenerated) {
                    val otpExistingTitle = fragment.getString(R.string.login_otp_submit_coroutine_text_3)
                    val otpExistingMessage = fragment.getString(R.string.login_otp_submit_coroutine_text_2)
                    fragment.showAlertDialog(otpExistingTitle, otpExistingMessage, NoOpAction2)
                }

                // The input returns to the normal state at its first position, and the verify
                // button starts out disabled.
                loginButton.otpInput.setState(OtpCodeInputView.ViewState.NORMAL)
                loginButton.otpInput.setPosition(0)
                loginButton.verifyButton.text = fragment.getString(R.string.login_otp_submit_coroutine_text_4)
                loginButton.verifyButton.isEnabled = false

                // Reset error message
                fragment.showErrorMessage("")

                fragment.startOtpCodeTimer()
            }
        }

        fragment.binding?.progressLayout?.visibility = View.GONE
    }
}
