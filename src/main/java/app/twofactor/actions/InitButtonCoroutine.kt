/*
 * Resends the two-factor enable OTP for the verification fragment and updates its screen based on
 * the result. On failure or idle, an alert is shown whose callback finishes the activity. On
 * success, the code input is reset and the countdown restarts.
 */
package app.twofactor.actions

import androidx.core.view.isVisible
import kotlinx.coroutines.CoroutineScope
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment
import app.result.Result3
import com.teltavio.lollipop.databinding.TwoFactorButtonBinding

// Runs the view model request with the progress overlay shown, then handles its result.
suspend fun CoroutineScope.initButtonCoroutine(
    fragment: TwoFactorOtpVerificationFragment,
    buttonBinding: TwoFactorButtonBinding
) {
    with(fragment) {
        // Because binding is nullable, both overlay toggles are skipped when the fragment has no
        // view.
        binding?.flProgressing?.isVisible = true

        when (authViewModel.resendEnable2faOtp()) {
            is Result3.Failure -> {
                val title = getString(R.string.email_failed_title)
                val message = getString(R.string.common_error)
                showAlert(title, message) { requireActivity().finish() }
            }

            is Result3.Idle -> {
                val message: String = getString(R.string.common_network_not_available)
                showAlert(null, message) { requireActivity().finish() }
            }

            is Result3.Success -> {
                // Success discards the previous entry by setting the input back to NORMAL with its
                // position reset to 0.
                buttonBinding.otpInput.apply {
                    setState(OtpCodeInputView.ViewState.NORMAL)
                    setPosition(0)
                }

                // Verify stays disabled under the countdown label, and the error text is cleared
                // before startOtpCodeTimer runs.
                buttonBinding.btnVerify.apply {
                    text = getString(R.string.resend_otp_code_countdown)
                    isEnabled = false
                }

                showErrorMessage("")

                startOtpCodeTimer()
            }
        }

        binding?.flProgressing?.isVisible = false
    }
}
