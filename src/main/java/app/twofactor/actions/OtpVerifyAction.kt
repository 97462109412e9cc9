/*
 * Shows the progress overlay, then submits the entered OTP code with the expiry time kept from the
 * earlier enable step to finish enabling OTP. The failure code is matched against OtpError, and an
 * unknown code falls back to CommonError. General errors show an alert whose callback closes the
 * activity. Expired or wrong codes only change the input view's state, so the user stays on the
 * screen and can retry. An Idle result also closes the activity after an alert. Success cancels
 * the countdown job and navigates to the success destination.
 */
package app.twofactor.actions

import android.view.View
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment
import com.teltavio.lollipop.databinding.TwoFactorButtonBinding
import errors.OtpError
import app.manager.finishEnableOtpCoroutine
import app.result.Result3
import androidx.navigation.fragment.NavHostFragment

internal class OtpVerifyAction(
  private val fragment: TwoFactorOtpVerificationFragment,
  private val buttonBinding: TwoFactorButtonBinding,
) {
  suspend operator fun invoke() {
    with(fragment) {
      // show progress bar
      binding?.flProgressing?.visibility = View.VISIBLE

      val response = authViewModel.run {
        // enableOtpResult must already hold the earlier enable response, because its
        // otpExpiredTime is sent with the code.
        repository.finishEnableOtpCoroutine(buttonBinding.otpInput.getOtpCode(), enableOtpResult.otpExpiredTime)
      }

      // Handle response.
      when (response) {
        is Result3.Failure -> {
          // For example, an error code that no OtpError value carries is handled as CommonError.
          when (OtpError.values().firstOrNull { it.errorCode == response.errorCode } ?: OtpError.CommonError) {
            OtpError.CommonError,
            OtpError.ImproperParameter,
            OtpError.InsufficientStatus,
            OtpError.InvalidParameter,
            OtpError.OtpNotEnabled,
            OtpError.OtpAlreadyEnabled -> {
              showAlert(getString(R.string.mini_title_update_time_warning),
                getString(R.string.common_error)) {
                requireActivity().finish()
              }
            }
            OtpError.ExpiredOtpCode -> {
              // Marks the code as expired in the input view and keeps the screen open for another
              // attempt.
              updateOtpState(buttonBinding, OtpCodeInputView.ViewState.EXPIRED)
            }
            OtpError.InvalidOtpCode -> {
              updateOtpState(buttonBinding, OtpCodeInputView.ViewState.CODE_ERROR)
            }
          }
        }
        is Result3.Idle ->
          showAlert(null, getString(R.string.common_network_not_available)) {
            requireActivity().finish()
          }
        is Result3.Success -> {
          // stop schedule timer
          otpTimerJob?.cancel()

          // Navigation happens only after the timer job is cancelled, so the countdown stops
          // before the screen is left.
          val graphController = NavHostFragment.findNavController(this)
          graphController.navigate(R.id.action_otp_verification_success, null, null)
        }
      }

      // The overlay is hidden in every branch, including after navigation.
      binding?.flProgressing?.visibility = View.GONE
    }
  }
}
