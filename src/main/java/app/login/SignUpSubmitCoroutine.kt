/*
 * Runs the sign-up flow: it hides the soft keyboard, shows the progress overlay, checks the
 * network, then runs SignUpRequestCoroutine on the IO dispatcher. On Failure, error codes 202 and
 * 125 each get their own message, and any other code is shown with its raw code and message. Idle
 * is shown as no network. Success starts HomePageActivity as a fresh task and finishes the current
 * activity.
 */
package app.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.teltavio.lollipop.databinding.FragmentSignUpBinding
import app.result.Result3
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.teltavio.lollipop.ui.fragment.startpage.SignUpFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Hides the keyboard, signs the user up and opens the home page on success.
class SignUpSubmitCoroutine(private val fragment: SignUpFragment, private val signUpBinding: FragmentSignUpBinding) {
    @JvmName("invoke")
    suspend operator fun invoke() {
        (fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(signUpBinding.root.windowToken, 0)
        fragment.binding?.flProgressing?.visibility = View.VISIBLE

        val networkManager = fragment.networkManager
        // Without a validated network the request is never sent, and an error dialog appears
        // instead.
        if (!networkManager.isNetworkValidated()) {
            val connectionFailureTryAgain = fragment.getString(R.string.common_network_not_available)
            fragment.showErrorDialog(connectionFailureTryAgain)
            return
        }

        // The repository call runs off the main thread, and execution resumes on the caller's
        // context for the UI work below.
        val signUpResult: Result3<ParsePrimaryUser> = withContext(Dispatchers.IO) {
            SignUpRequestCoroutine(fragment, signUpBinding)()
        }

        fragment.binding?.flProgressing?.visibility = View.GONE

        when (signUpResult) {
            is Result3.Failure -> {
                when(signUpResult.errorCode) {
                    202 -> {
                        val loginRegisteredUserMessage = fragment.getString(R.string.sign_up_submit_coroutine_text_2)
                        fragment.showErrorDialog(loginRegisteredUserMessage)
                    }
                    125 -> {
                        val msg = fragment.getString(R.string.sign_up_submit_coroutine_text)
                        fragment.showErrorDialog(msg)
                    }

                    else -> {
                        // The fallback text shows the server's numeric code and message directly.
                        fragment.showErrorDialog("login error: ${signUpResult.errorCode}: ${signUpResult.errorMessage}")
                    }
                }
            }
            is Result3.Idle -> {
                val connectionFailureTryAgain = fragment.getString(R.string.common_network_not_available)
                fragment.showErrorDialog(connectionFailureTryAgain)
            }
            is Result3.Success -> {
                val intent = Intent(fragment.requireContext(), HomePageActivity::class.java)
                // NEW_TASK combined with CLEAR_TASK removes every existing activity in the task,
                // so pressing back does not return to sign-up.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                fragment.requireActivity().apply {
                    startActivity(intent)
                    finish()
                }
            }
        }
    }
}
