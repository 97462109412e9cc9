/*
 * Completes an OTP login. It shows the progress layout and sends the user's email, the OTP expiry
 * time and the entered code to finishLoginV2Coroutine, then acts on the result. A wrong or expired
 * code switches the OTP input into an error or expired state. Parameter and status errors show a
 * dialog that navigates back. Every failure is also reported as an otp_login_error event. On
 * success the OTP countdown is cancelled and the home page opens in a fresh task. The progress
 * layout is hidden after whichever result arrives.
 */
package app.login

import app.manager.finishLoginV2Coroutine
import telemetry.PlaybackEventReporter
import android.content.Intent
import android.view.View
import androidx.navigation.fragment.findNavController
import app.result.Result3
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment
import com.teltavio.lollipop.databinding.LoginButtonBinding
import errors.ApiError
import org.json.JSONObject

class OtpLoginAction(
    private val fragment: LoginOtpVerificationFragment,
    private val binding: LoginButtonBinding
) {
    suspend operator fun invoke() {
        fragment.binding?.progressLayout?.visibility = View.VISIBLE
        // The expiry time kept from the first login step is sent together with the email and the
        // entered code.
        val result = fragment.parsePrimaryUserManager.finishLoginV2Coroutine(
            fragment.userEmail,
            fragment.otpExpiredTime,
            binding.otpInput.getOtpCode(),
        )

        when (result) {
            is Result3.Failure -> {
                // Errors not listed here fall into the empty else branch, so they change no view
                // and are only reported below.
                when (ApiError.fromCode(result.errorCode)) {
                    // Handle user input errors
                    ApiError.InvalidOtpCode -> {
                        LoginOtpVerificationFragment.handleOtpState(fragment, binding, OtpCodeInputView.ViewState.CODE_ERROR)
                    }
                    ApiError.ExpiredOtpCode -> {
                        LoginOtpVerificationFragment.handleOtpState(fragment, binding, OtpCodeInputView.ViewState.EXPIRED)
                    }
                    // These errors show the client-bug message, and the dialog's callback
                    // navigates up and away from the OTP screen.
                    ApiError.ImproperParameter, ApiError.InsufficientStatus, ApiError.InvalidParameter, ApiError.OtpNotEnabled, ApiError.OtpAlreadyEnabled, ApiError.InvalidOtpRequest, ApiError.CommonError -> {
                        fragment.showAlertDialog(fragment.getString(R.string.common_message_client_bug), fragment.getString(R.string.common_error)) {
                            fragment.findNavController().navigateUp()
                        }
                    }
                    else -> {}
                }

                // report error
                val eventLogger = PlaybackEventReporter.getInstance(fragment.requireContext())
                val event = JSONObject()
                event.put("errorCode", result.errorCode)
                event.put("message", ApiError.fromCode(result.errorCode).name)
                event.put("email", fragment.userEmail)
                // Without an installation the field is set to the text "empty", so the event
                // always carries an installationId key.
                val installation = fragment.parsePrimaryUserManager.installation
                installation?.let { event.put("installationId", it.installationId) }
                    ?: event.put("installationId", "empty")
                // The reporter gets a null first argument, the event name, and the JSON object
                // built above.
                eventLogger.sendEvent(null, "otp_login_error", event)
            }
            is Result3.Idle -> {
                // An Idle result is treated as no network, and the dialog's callback leaves the
                // OTP screen.
                fragment.showAlertDialog(null, fragment.getString(R.string.common_network_not_available)) {
                    fragment.findNavController().navigateUp()
                }
            }
            is Result3.Success -> {
                // Stops the OTP countdown job before the activity is finished.
                fragment.otpTimerJob?.cancel()
                val intent = Intent(fragment.requireContext(), HomePageActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                fragment.requireActivity().apply {
                    startActivity(intent)
                    finish()
                }
            }
        }
        // Runs after every branch, including success, where the activity has already been asked to
        // finish.
        fragment.binding?.progressLayout?.visibility = View.GONE
    }
}
