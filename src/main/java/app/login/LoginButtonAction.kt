/*
 * Runs the first login step when the login button is pressed. It hides the keyboard, shows the
 * progress overlay and checks the network. It then sends the lowercased email and the password to
 * loginV2Coroutine on the IO dispatcher. Failures are mapped to message dialogs by error code. A
 * success with a session token fetches the remote user and replaces the login task with the home
 * page. A success without a token hands the credentials and OTP details to the OTP verification
 * screen.
 */
package app.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import app.manager.loginV2Coroutine
import app.result.Result3
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.teltavio.lollipop.ui.fragment.startpage.LoginFragment
import com.teltavio.lollipop.databinding.LoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginButtonAction(
    private val fragment: LoginFragment,
    private val binding: LoginBinding,
) {
    /**
     * Views are touched both before and after the IO block, so this must be called from the main
     * thread; withContext returns to the caller's dispatcher once the login call finishes.
     */
    suspend operator fun invoke() {
        val view = binding.root
        val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the root view's window token to close the soft keyboard before any dialog or
        // navigation.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        fragment.binding?.flProgressing?.visibility = View.VISIBLE
        if (!fragment.networkManager.isNetworkValidated()) {
            fragment.showMessageDialog(fragment.getString(R.string.common_network_not_available))
            return
        }
        val result = withContext(Dispatchers.IO) {
            val userManager = fragment.getUserManager()

            // The email is lowercased here and again for the OTP arguments, so the login call and
            // the OTP step use the same form of the address.
            val email = binding.etEmail.text.toString().lowercase()
            val password = binding.etPassword.text.toString()

            userManager.loginV2Coroutine(email, password)
        }
        fragment.hideProgress()
        when (result) {
            is Result3.Failure -> {
                // Codes 1001 and 1231 show the same generic error as any unlisted code. Only code
                // 101 gets specific text, which is chosen by matching the server's message.
                when (result.errorCode) {
                    1001, 1231 -> {
                        fragment.showMessageDialog(fragment.getString(R.string.common_error))
                    }
                    101 -> {
                        if (result.errorMessage.contains("Your account is locked")) {
                            fragment.showMessageDialog(fragment.getString(R.string.common_account_locked))
                        } else {
                            fragment.showMessageDialog(fragment.getString(R.string.login_password_incorrect_alert_subtitle))
                        }
                    }
                    else -> {
                        fragment.showMessageDialog(fragment.getString(R.string.common_error))
                    }
                }
            }
            is Result3.Success -> {
                // 登入成功
                val loginResultV2 = result.data
                // An empty session token means the account still needs an OTP step. The entered
                // credentials and the server's OTP id, expiry time and new-code flag go to the
                // verification screen, which finishes the login.
                if (loginResultV2.result.sessionToken.isEmpty()) {
                    // OTP is needed
                    fragment.findNavController().navigate(
                        R.id.action_startPageLoginFragment_to_loginOtpVerificationFragment,
                        bundleOf(
                            "arg_user_email" to binding.etEmail.text.toString().lowercase(),
                            "arg_user_password" to binding.etPassword.text.toString(),
                            "arg_otp_object_id" to loginResultV2.result.otpObjectId,
                            "arg_otp_expired_time" to loginResultV2.result.otpExpiredTime,
                            "arg_is_otp_new_generated" to loginResultV2.result.isOtpNewGenerated
                        ),
                        null
                    )
                } else {
                    // CLEAR_TASK with NEW_TASK makes the home page the root of a fresh task, so
                    // pressing back cannot return to the login screens.
                    val intent = Intent(fragment.requireContext(), HomePageActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK

                    // fetchRemoteUser is given the new session token before the home page starts
                    // and the current activity finishes.
                    fragment.getUserManager()
                        .fetchRemoteUser(loginResultV2.result.sessionToken)

                    fragment.requireActivity().apply {
                        startActivity(intent)
                        finish()
                    }
                }
            }
            is Result3.Idle -> fragment.showMessageDialog(fragment.getString(R.string.common_network_not_available))
            else -> {}
        }
    }
}
