/*
 * Starts the enable-two-factor flow through the view model with the typed password, then reacts to
 * the result on the account screen. Failure codes and messages are mapped to a state.
 * Wrong-password states show an alert whose callback clears and refocuses the field. One state
 * reveals the inline error text. Token-invalid and over-limit states show alerts whose callback
 * closes the activity, and any other state changes nothing. An Idle result shows a network alert
 * and leaves the screen open. Success moves to the next destination, and the progress overlay is
 * hidden once any branch has run.
 */
package app.twofactor.actions

import android.view.View
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorAccountVerificationFragment
import com.teltavio.lollipop.databinding.TwoFactorAccountBinding
import app.result.Result3
import state.SignalStateProcess
import androidx.navigation.fragment.NavHostFragment

internal class PasswordVerifyAction(
  private val fragment: TwoFactorAccountVerificationFragment,
  private val accountBinding: TwoFactorAccountBinding,
) {
  /**
   * Suspends until the view model returns a result, so it must run inside a coroutine.
   */
  suspend operator fun invoke() {
    with(fragment) {
      // start enable 2fa process.
      val response = viewModel.startEnable2faFlow(
        accountBinding.tietPassword.text.toString()
      )
      // Handle response.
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
              // Shows the server's message, and the callback ends the activity, so the flow cannot
              // continue.
              showAlertDialog(message = response.errorMessage) {
                requireActivity().finish()
              }
              accountBinding.tvErrorText.visibility = View.GONE
            }
            SignalStateProcess.FAILED_OVER_LIMIT -> {
              // Uses a local message instead of the server's, and its callback also ends the
              // activity.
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
          // Unlike disabling, success here keeps the activity and moves to the next step through
          // the navigation graph.
          val graphController = NavHostFragment.findNavController(this)
          graphController.navigate(R.id.action_account_verification_success, null, null)
        }
      }

      // hide progressing progress bar
      binding?.flProgressing?.visibility = View.GONE
    }
  }
}
