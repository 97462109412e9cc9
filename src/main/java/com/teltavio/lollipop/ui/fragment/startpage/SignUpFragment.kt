/*
 * Sign-up screen that takes an account and password, styles the terms-of-service and
 * privacy-policy phrases in a consent line, and submits the credentials. The text watchers get the
 * fragment and binding, and the spans get the fragment, so they can reach its state. A tap on the
 * sign-up button shows a progress overlay and starts one coroutine, kept in inputValidator. That
 * coroutine calls signUp and then either moves on to the user-data page or reports the failure
 * through showErrorDialog. The binding exists only between onCreateView and onDestroyView, so
 * later code reads it through null-safe calls.
 */
package com.teltavio.lollipop.ui.fragment.startpage

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.camera.dialog.ActionBarController
import app.login.AccountInputWatcher
import app.login.PasswordInputWatcher
import app.login.PrivacyPolicySpan
import app.login.TermsOfServiceSpan
import app.login.signUp
import app.manager.ParsePrimaryUserManager
import app.media.EdgeToEdgeWindow
import com.teltavio.lollipop.R
import com.teltavio.lollipop.manager.NetworkManager
import com.teltavio.lollipop.databinding.FragmentSignUpBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class SignUpFragment : Fragment() {
    val userRepository: ParsePrimaryUserManager by inject()
    val networkManager: NetworkManager by inject()
    /**
     * Set in onCreateView and cleared in onDestroyView; the sign-up coroutine and the error dialog
     * read it with ?. because they may finish after the view is gone.
     */
    var binding: FragmentSignUpBinding? = null

    /**
     * Starts as an empty dialog made in onViewCreated, so showErrorDialog can always check
     * isShowing; each error replaces it with a new dialog.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * Holds the latest sign-up coroutine; while it is active, more taps on the sign-up button are
     * ignored.
     */
    var inputValidator: Job? = null
    /**
     * Emptied along with the binding in onDestroyView.
     */
    internal val cachedResults = linkedMapOf<String, Any>()

    /** Whether the password is valid (set by PasswordInputWatcher); a running inputValidator blocks a second submit. */
    internal var isSubmitting = false
    internal var isPending = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EdgeToEdgeWindow.configure(requireActivity().window, false)
        binding = FragmentSignUpBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        cachedResults.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        alertDialog = AlertDialog.Builder(requireContext()).create()

        binding?.let { binding ->
            // actionBar setting
            val actionBar = ActionBarController(requireContext(), binding.titleBar.root)
            actionBar.showLeftIcon(R.drawable.icon_arrow_back_white)
            actionBar.setLeftActionClickListener {
                findNavController().navigateUp()
            }

            // etAccount
            binding.etAccount.addTextChangedListener(AccountInputWatcher(this, binding))
            // etPassword
            binding.etPassword.addTextChangedListener(PasswordInputWatcher(this, binding))
            binding.ivClearPwd.apply {
                visibility = View.GONE
                setOnClickListener {
                    binding.etPassword.setText("")
                }
            }

            // privacy policy
            val termsOfService = getString(R.string.common_terms_of_service)
            val privacyPolicyText = getString(R.string.common_privacy_policy)
            val string = getString(R.string.provide_and_confirm, termsOfService, privacyPolicyText)

            // Spans go on the first occurrence of each phrase in the formatted sentence, so
            // R.string.provide_and_confirm must contain both phrases; a missing phrase makes
            // indexOf return -1 and gives an invalid span range. For example, a 5-character phrase
            // at index 25 gets the range 25 until 30.
            val termsOfServiceStartIndex =
                string.indexOf(termsOfService, startIndex = 0, ignoreCase = false)
            val termsOfServiceEndIndex = termsOfServiceStartIndex + termsOfService.length

            val privacyPolicyStartIndex =
                string.indexOf(privacyPolicyText, startIndex = 0, ignoreCase = false)
            val privacyPolicyEndIndex = privacyPolicyStartIndex + privacyPolicyText.length

            binding.tvPolicy.run {
                val spannableString = SpannableStringBuilder(string).apply {
                    // Exclusive bounds keep text inserted at a phrase's edges from taking its
                    // styling; each phrase gets underline, bold and its own click span over one
                    // range.
                    val flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    setSpan(
                        UnderlineSpan(),
                        termsOfServiceStartIndex,
                        termsOfServiceEndIndex,
                        flag
                    )
                    setSpan(
                        StyleSpan(Typeface.BOLD),
                        termsOfServiceStartIndex,
                        termsOfServiceEndIndex,
                        flag
                    )
                    setSpan(
                        TermsOfServiceSpan(this@SignUpFragment),
                        termsOfServiceStartIndex, termsOfServiceEndIndex,
                        flag
                    )
                    setSpan(
                        UnderlineSpan(),
                        privacyPolicyStartIndex,
                        privacyPolicyEndIndex,
                        flag
                    )
                    setSpan(
                        StyleSpan(Typeface.BOLD),
                        privacyPolicyStartIndex,
                        privacyPolicyEndIndex,
                        flag
                    )
                    setSpan(
                        PrivacyPolicySpan(this@SignUpFragment),
                        privacyPolicyStartIndex,
                        privacyPolicyEndIndex,
                        flag
                    )
                }
                text = spannableString
            }
            // Without a movement method, a TextView does not pass taps on to clickable spans in
            // its text.
            binding.tvPolicy.movementMethod = LinkMovementMethod.getInstance()

            binding.tvPolicy.setLinkTextColor(
                resources.getColor(
                    R.color.administrator_item_text,
                    requireContext().theme
                )
            )

            // sign up
            binding.btnSignUp.setOnClickListener {
                if (inputValidator?.isActive == true) return@setOnClickListener

                // Null editable text is sent as an empty string.
                val accountValue = binding.etAccount.text?.toString() ?: ""
                val passwordValue = binding.etPassword.text?.toString() ?: ""

                // The overlay is hidden on success below or by showErrorDialog on failure; on
                // cancellation neither of these runs, so it stays visible.
                binding.flProgressing.visibility = View.VISIBLE

                // lifecycleScope follows the fragment, not its view, so the coroutine can outlive
                // the view; this is why it reads binding through ?. below.
                inputValidator = lifecycleScope.launch {
                    try {
                        userRepository.signUp(accountValue, passwordValue)

                        // proceed to next page
                        this@SignUpFragment.binding?.flProgressing?.visibility = View.GONE
                        findNavController().navigate(R.id.action_signUpFragment_to_completeUserDataFragment)
                    } catch (error: CancellationException) {
                        // Rethrown so that cancelling the job ends the coroutine instead of
                        // showing an error dialog.
                        throw error
                    } catch (error: Exception) {
                        showErrorDialog(this@SignUpFragment, error.message)
                    }
                }
            }
        }
    }

    /**
     * Instance entry point that forwards to the companion version with this fragment.
     */
    fun showErrorDialog(errorMessage: String?) = showErrorDialog(this, errorMessage)

    private companion object {
        @JvmStatic
        fun showErrorDialog(signUpFragment: SignUpFragment, errorMessage: String?) {
            // The OK button does nothing beyond the dismissal AlertDialog performs on a button
            // click.
            val onOkClicked: () -> Unit = {}

            signUpFragment.binding?.flProgressing?.visibility = View.GONE
            // Closes any earlier error dialog so only one is on screen; this relies on
            // onViewCreated having initialized alertDialog.
            if (signUpFragment.alertDialog.isShowing) {
                signUpFragment.alertDialog.dismiss()
            }

            // Not cancelable, so back presses and outside taps leave it open and only OK closes
            // it; storing it in the field lets the next error dismiss it.
            signUpFragment.alertDialog = AlertDialog.Builder(signUpFragment.requireContext())
                .setTitle(null)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.login_fail_ok_btn) { _, _ -> onOkClicked() }
                .setCancelable(false)
                .create()
            signUpFragment.alertDialog.show()
        }
    }
}
