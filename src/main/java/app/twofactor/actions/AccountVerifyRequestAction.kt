/*
 * Asks the repository to disable two-factor authentication, sending the primary user's name and
 * the typed password, then updates the account screen from the result. Failures are mapped to a
 * state. Wrong-password states show an alert whose callback clears and refocuses the password
 * field. One state shows the inline error text instead. Token-invalid and over-limit states show
 * alerts whose callback closes the activity. An Idle result shows a network alert, success closes
 * the activity, and the progress overlay is hidden at the end whatever the result.
 */
package app.twofactor.actions

import android.view.View
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorAccountVerificationFragment
import com.teltavio.lollipop.databinding.TwoFactorAccountBinding
import app.manager.disable2fa
import app.result.Result3
import state.SignalStateProcess

internal class AccountVerifyRequestAction(
  private val fragment: TwoFactorAccountVerificationFragment,
  private val accountBinding: TwoFactorAccountBinding,
) {
  /**
   * Suspends while the request runs, so it must be called from a coroutine.
   */
  suspend operator fun invoke() {
    with(fragment) {
      // start to disable 2fa process.
      val response = with(viewModel) {
        // The password is read from the field when the call is made, not when the action was
        // built.
        repository.disable2fa(
          primaryUser.userName, accountBinding.tietPassword.text.toString()
        )
      }

      when (response) {
        is Result3.Failure -> {
          // map the server error code and message to a state
          when (SignalStateProcess.fromError(response.errorCode, response.errorMessage)) {
            SignalStateProcess.PASSWORD_INCORRECT_1,
            SignalStateProcess.PASSWORD_INCORRECT_2,
            SignalStateProcess.PASSWORD_INCORRECT_5 -> {
              // Hides the inline error so only the dialog reports the wrong password.
              accountBinding.tvErrorText.visibility = View.GONE
              showAlertDialog(getString(R.string.mini_title_update_time_warning),
                getString(R.string.common_error)) {
                accountBinding.tietPassword.setText("")
                accountBinding.tietPassword.requestFocus()
              }
            }
            // This is the only state that shows the inline error text, and it opens no dialog.
            SignalStateProcess.PASSWORD_DISPLAY_IN_EN -> accountBinding.tvErrorText.visibility =
              View.VISIBLE
            SignalStateProcess.MAILACCOUNT_TOKEN_INVALID -> {
              // Shows the server's own error message rather than a local string.
              showAlertDialog(message = response.errorMessage) {
                requireActivity().finish()
              }
              accountBinding.tvErrorText.visibility = View.GONE
            }
            SignalStateProcess.FAILED_OVER_LIMIT -> {
              showAlertDialog(message = getString(R.string.two_factor_already_turn_on_error_message)) {
                requireActivity().finish()
              }
              accountBinding.tvErrorText.visibility = View.GONE
            }
            else -> {
              // do nothing
            }
          }
        }
        is Result3.Idle ->
          showAlertDialog(null, getString(R.string.common_network_not_available))
        is Result3.Success -> {
          // Success closes the screen without any confirmation dialog.
          requireActivity().finish()
        }
      }

      // hide progressing progress bar
      binding?.flProgressing?.visibility = View.GONE
    }
  }
}
