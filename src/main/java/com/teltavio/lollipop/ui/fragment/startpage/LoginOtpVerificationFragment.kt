/*
 * Runs the one-time-code step of sign-in. It reads the email, expiry time, code object id and a
 * "newly generated" flag from its arguments, counts down to the expiry time, and enables the
 * verify button only while a full code is entered and the input is not expired. Verify and resend
 * taps pass the fragment and its binding to OtpLoginAction and LoginOtpSubmitCoroutine, and
 * code-input state changes go through OtpStateCallback. The companion's handleOtpState applies
 * error and expiry states to the views. The binding exists only between onCreateView and
 * onDestroyView, so the helpers read it through a null check and do nothing without a view.
 */
package com.teltavio.lollipop.ui.fragment.startpage

import app.camera.dialog.ActionBarController
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import com.teltavio.lollipop.databinding.LoginButtonBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.manager.ParsePrimaryUserManager
import org.koin.android.ext.android.inject
import app.media.EdgeToEdgeWindow
import app.login.LoginOtpSubmitCoroutine
import app.login.OtpLoginAction
import app.login.OtpStateCallback

class LoginOtpVerificationFragment : Fragment() {

    private val injectedDependency: ParsePrimaryUserManager by inject()
    /**
     * Public read-only access to the manager that Koin injects lazily.
     */
    val parsePrimaryUserManager: ParsePrimaryUserManager
        get() = injectedDependency
    /**
     * Set in onCreateView and cleared in onDestroyView, so any caller outside the view lifetime
     * sees null.
     */
    var binding: LoginButtonBinding? = null
    private var toolbar: ActionBarController? = null
    /**
     * Must be assigned before showAlertDialog runs, because that method reads isShowing first;
     * onViewCreated assigns an empty dialog for this.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * Created in onStart and removed in onStop with the same instance; removal only works if this
     * exact object was registered.
     */
    private lateinit var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Kept so that a restarted countdown cancels the running one instead of running two loops.
     */
    var otpTimerJob: Job? = null
    /**
     * Previous keyboard state, so the scroll happens only when the keyboard goes from hidden to
     * shown.
     */
    private var isKeyboardVisible = false

    var userEmail: String = ""
    /**
     * Absolute time in epoch milliseconds, compared with System.currentTimeMillis; with 0 the
     * countdown loop never runs and the input goes straight to EXPIRED.
     */
    var otpExpiredTime: Long = 0L
    var otpObjectId = ""
    var isOtpNewlyGenerated = false


    fun updateVerifyButtonState() {
        binding?.apply {
            // With six code boxes, "12345" leaves the button disabled, "123456" in NORMAL state
            // enables it, and the same six digits in EXPIRED state keep it disabled.
            verifyButton.isEnabled = otpInput.getOtpCode().length == otpInput.editTexts.size &&
                    otpInput.getState() != OtpCodeInputView.ViewState.EXPIRED
        }
    }

    fun showAlertDialog(title: String?, message: String, onConfirm: () -> Unit) {
        binding?.progressLayout?.visibility = View.GONE
        // Dismissing any open dialog first keeps only one on screen; the new one is not
        // cancelable, so only OK closes it and runs onConfirm.
        if (alertDialog.isShowing) {
            alertDialog.dismiss()
        }
        alertDialog =
            AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ -> onConfirm() }
                .setCancelable(false)
                .create()
        alertDialog.show()
    }

    fun showErrorMessage(message: String) {
        binding?.apply {
            // An empty message hides the label, so showErrorMessage("") clears a shown error.
            errorMessage.visibility = if (message.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            errorMessage.text = message
        }

    }

    fun startOtpCodeTimer() {
        binding?.let { binding ->
            binding.resendText.isEnabled = false
            binding.otpInput.setState(OtpCodeInputView.ViewState.NORMAL)

            // Cancel the previous timer job if it exists
            otpTimerJob?.cancel()

            // Launch a new job using lifecycleScope
            otpTimerJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // A cancelled job throws inside delay or withContext; runCatching absorbs that,
                // and the jump out of the block skips the EXPIRED step, so cancelling the timer
                // never marks the code expired.
                runCatching {
                    val currentString = getString(R.string.two_factor_verify_code_resend_code)

                    while (System.currentTimeMillis() < otpExpiredTime) {
                        // Integer division truncates, so 59,999 ms left shows as 59s.
                        val expiredSecond =
                            (otpExpiredTime - System.currentTimeMillis()) / 1000
                        // Views may only be touched on the main thread, while the loop itself runs
                        // on the IO dispatcher.
                        withContext(Dispatchers.Main) {
                            binding.resendText.text = "$currentString (${expiredSecond}s)"

                        }
                        // delay is cancellable, so a cancel stops the loop within one tick.
                        delay(1000) // Wait for 1 second
                    }

                    // When time is up, update UI accordingly on the main dispatcher
                    withContext(Dispatchers.Main) {
                        Companion.handleOtpState(
                            this@LoginOtpVerificationFragment,
                            binding,
                            OtpCodeInputView.ViewState.EXPIRED
                        )
                    }
                }
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        userEmail = arguments?.getString(LoginOtpVerificationFragment.KEY_USER_EMAIL) ?: ""
        val userPassword = arguments?.getString(LoginOtpVerificationFragment.KEY_USER_PASSWORD)
        // getLong returns 0 for a missing key, so ?: only matters when there are no arguments at
        // all.
        otpExpiredTime = arguments?.getLong(LoginOtpVerificationFragment.KEY_OTP_EXPIRED_TIME) ?: 0L
        otpObjectId = arguments?.getString(LoginOtpVerificationFragment.KEY_OTP_OBJECT_ID) ?: ""
        // A missing flag counts as false, which triggers the re-enter dialog in onViewCreated.
        isOtpNewlyGenerated = arguments?.getBoolean(LoginOtpVerificationFragment.KEY_IS_OTP_NEW_GENERATED) ?: false

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        EdgeToEdgeWindow.setEdgeToEdge(requireActivity().window, false)
        val root = inflater.inflate(R.layout.fragment_login_otp_verification, container, false)
        binding = LoginButtonBinding.bind(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        binding?.let { binding ->
            onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                // The window insets report whether the soft keyboard is shown
                val keyboardVisible = ViewCompat.getRootWindowInsets(binding.root)
                    ?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
                // Checking the transition avoids scrolling again on every layout pass while the
                // keyboard stays open.
                if (keyboardVisible && !isKeyboardVisible) {
                    binding.scrollView.smoothScrollTo(0, binding.otpInput.bottom)
                }
                isKeyboardVisible = keyboardVisible
            }
            binding.root.viewTreeObserver.addOnGlobalLayoutListener(
                onGlobalLayoutListener
            )
        }
    }

    override fun onStop() {
        super.onStop()
        binding?.let { binding ->
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Placeholder dialog so the lateinit field is set before showAlertDialog checks it.
        alertDialog = AlertDialog.Builder(requireContext()).create()
        if (!isOtpNewlyGenerated) {
            // The code was not newly generated, so ask the user to re-enter the existing one
            showAlertDialog(
                getString(R.string.two_factor_verify_code_re_enter_alert_title),
                getString(R.string.two_factor_verify_code_re_enter_alert_context),
            ) {

            }
        }

        binding?.apply {
            otpInput.resetPosition()
            // The qualified this targets the fragment's controller field, not the toolbar view
            // from the binding.
            this@LoginOtpVerificationFragment.toolbar = ActionBarController(requireContext(), toolbar.root).apply {
                showLeftIcon(R.drawable.baseline_arrow_back_24)
                setLeftActionClickListener {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
                showRightText(R.string.send)
                // The right action only restarts the countdown from the current expiry time; it
                // sends no request itself.
                setRightActionClickListener {
                    startOtpCodeTimer()
                }
                setRightTextColor(ContextCompat.getColor(requireContext(), R.color.labelEditDisabled))
            }

            scrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            }

            emailText.text = getString(R.string.otp_recipient_email, userEmail)
            // The entered code is ignored here; a full input only triggers a recheck of the verify
            // button.
            otpInput.setOnCodeFullInputtedListener { otpCode ->
                updateVerifyButtonState()
            }

            otpInput.setOnStateChangedListener(OtpStateCallback(this@LoginOtpVerificationFragment))


            // Runs in the fragment's lifecycleScope rather than the view's, so the job is tied to
            // the fragment and not to the view.
            verifyButton.setOnClickListener {
                // Finishes the log-in with the entered code; success opens the home page.
                lifecycleScope.launch { OtpLoginAction(this@LoginOtpVerificationFragment, this@apply)() }
            }

            resendText.setOnClickListener {
                // Asks the server for a new code and restarts the countdown.
                lifecycleScope.launch { LoginOtpSubmitCoroutine(this@LoginOtpVerificationFragment, this@apply)() }
            }
        }

        // Starts the countdown on every view creation, using the expiry time taken from the
        // arguments.
        startOtpCodeTimer()
    }

    companion object {
        // Argument bundle keys
        private const val KEY_USER_EMAIL = "arg_user_email"
        private const val KEY_USER_PASSWORD = "arg_user_password"
        private const val KEY_OTP_EXPIRED_TIME = "arg_otp_expired_time"
        private const val KEY_OTP_OBJECT_ID = "arg_otp_object_id"
        private const val KEY_IS_OTP_NEW_GENERATED = "arg_is_otp_new_generated"

        @JvmStatic
        fun handleOtpState(
            fragment: LoginOtpVerificationFragment,
            binding: LoginButtonBinding,
            state: OtpCodeInputView.ViewState
        ) {
            // Only CODE_ERROR and EXPIRED change the views; any other state, such as NORMAL, is
            // ignored here.
            when (state) {
                OtpCodeInputView.ViewState.CODE_ERROR -> {
                    binding.otpInput.setState(OtpCodeInputView.ViewState.CODE_ERROR)
                    val incorrectMessage = fragment.getString(R.string.two_factor_verify_code_incorrect)
                    fragment.showErrorMessage(incorrectMessage)
                    // After a wrong code, resend stays disabled while the current code is still
                    // valid.
                    binding.resendText.isEnabled = false
                    fragment.updateVerifyButtonState()
                }
                OtpCodeInputView.ViewState.EXPIRED -> {
                    val resendString = fragment.getString(R.string.two_factor_verify_code_resend_code)
                    binding.otpInput.setState(OtpCodeInputView.ViewState.EXPIRED)
                    val expiredMessage = fragment.getString(R.string.two_factor_verify_code_expired)
                    fragment.showErrorMessage(expiredMessage)
                    // After expiry, resend becomes the only way forward, so it is enabled and
                    // restyled as a link.
                    binding.resendText.isEnabled = true
                    // Underlined, colored "resend" link once the code has expired
                    binding.resendText.text = SpannableStringBuilder(resendString).apply {
                        // Both spans cover the whole resend string, from 0 to its length.
                        setSpan(UnderlineSpan(), 0, resendString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        setSpan(
                            ForegroundColorSpan(fragment.resources.getColor(R.color.accent, null)),
                            0,
                            resendString.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    // Called after setState so the button check sees EXPIRED and disables verify.
                    fragment.updateVerifyButtonState()
                }
                else -> {
                }
            }
        }
    }


}
