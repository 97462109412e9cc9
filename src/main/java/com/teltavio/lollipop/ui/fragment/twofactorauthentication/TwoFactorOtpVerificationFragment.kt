/*
 * Lets the user enter a one-time code, check it through the activity-scoped
 * TwoFactorAuthViewModel, and go on to the next screen once the code is accepted. onViewCreated
 * loads the primary user and wires the action bar, the scroll effects, the code input and the
 * verify and resend actions. startOtpCodeTimer counts down to the view model's expiry time, then
 * moves the input to EXPIRED through updateOtpState. updateVerifyButton decides whether verify can
 * be tapped. The binding lives from onCreateView to onDestroyView, so every helper goes through
 * binding?.run and does nothing while there is no view.
 */
package com.teltavio.lollipop.ui.fragment.twofactorauthentication

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.camera.dialog.ActionBarController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import com.teltavio.lollipop.databinding.TwoFactorButtonBinding
import display.getScreenSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.GlobalLayoutListener
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.twofactor.TwoFactorAuthViewModel
import app.twofactor.actions.OtpStateChangeHandler

class TwoFactorOtpVerificationFragment : Fragment() {

    /**
     * Null before onCreateView and after onDestroyView; callbacks that arrive in that window find
     * null and skip their UI work.
     */
    var binding: TwoFactorButtonBinding? = null
    private var actionBarController: ActionBarController? = null
    /**
     * Set to an empty dialog in onViewCreated so the isShowing check in showAlert works the first
     * time; each showAlert call replaces it.
     */
    private lateinit var alertDialog: AlertDialog
    private var screenSize: Point? = null
    /**
     * Created in onStart and removed in onStop, so it only receives layout passes while the
     * fragment is started.
     */
    private lateinit var onGlobalLayoutListener: GlobalLayoutListener
    /**
     * At most one countdown runs, because startOtpCodeTimer cancels the previous job before it
     * launches a new one.
     */
    var otpTimerJob: Job? = null
    /**
     * Set when verify is tapped, so the next scroll callback is skipped once and clears it; the
     * title and background stay as they were for that one event.
     */
    private var pendingFlag = false
    /**
     * Scoped to the activity, so primaryUser and enableOtpResult are shared with the other screens
     * of the flow.
     */
    val authViewModel: TwoFactorAuthViewModel by activityViewModel()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setFragmentResult("request_key_back_state", bundleOf("bundle_key_is_back_from_next_fragment" to true))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        screenSize = requireActivity().windowManager.getScreenSize()
        return inflater.inflate(R.layout.fragment_twofactor_otp_verification, container, false).also {
            binding = TwoFactorButtonBinding.bind(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        binding?.run {
            onGlobalLayoutListener = GlobalLayoutListener(this, this@TwoFactorOtpVerificationFragment)
            root.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    override fun onStop() {
        super.onStop()
        binding?.root?.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a placeholder here; showAlert builds the dialogs that are actually shown.
        alertDialog = AlertDialog.Builder(requireContext()).create()
        // Get the primary user from parse
        val user = authViewModel.getPrimaryUserFromParseFlow()
        if (user != null) {
            authViewModel.primaryUser = user
        }

        // A missing user blocks the flow: the alert cannot be cancelled, and OK finishes the
        // activity. The re-enter notice is shown only when a user exists and the code was not
        // newly generated.
        if (user == null) {
            showAlert(
                title = getString(R.string.error_msg_sth_went_wrong),
                message = getString(R.string.common_error),
            ) {
                requireActivity().finish()
            }
        } else if (!authViewModel.enableOtpResult.isOtpNewGenerated) {
            showAlert(
                title = getString(R.string.two_factor_verify_code_re_enter_alert_title),
                message = getString(R.string.two_factor_verify_code_re_enter_alert_context),
            ) {}
        }

        binding?.run {
            otpInput.resetPosition()
            actionBarController =
                ActionBarController(requireContext(), actionBar.root).apply {
                    showLeftIcon(R.drawable.ic_nav_back)
                    setLeftActionClickListener { requireActivity().finish() }
                    showRightText(R.string.next)
                    setRightActionClickListener {
                        // Next is ignored while the service is busy; otherwise it only clicks
                        // verify when verify is enabled, so both entry points follow the same
                        // enable rule.
                        if (authViewModel.isServiceBusy.get()) {
                            return@setRightActionClickListener
                        }
                        if (btnVerify.isEnabled) {
                            btnVerify.performClick()
                        }
                    }
                    setRightTextColor(ContextCompat.getColor(requireContext(), R.color.grey400))
                }

            scrollView.setOnScrollChangeListener { v, _, scrollY, _, _ ->
                if (pendingFlag) {
                    pendingFlag = false
                    return@setOnScrollChangeListener
                }
                // The title appears once the view scrolls past the description's top minus the
                // action bar height; with tvDescription.y 300 and a bar 56 high, that is any
                // scrollY above 244.
                if (scrollY > (tvDescription.y.toInt() - actionBar.root.height)) {
                    actionBarController?.setTitleRes(R.string.title_two_factor_authentication)
                } else {
                    actionBarController?.setTitle(null)
                }
                // The gradient shows only while the content is scrolled away from the top.
                if (scrollY > 0) {
                    v.setBackgroundResource(R.drawable.background_action_bar_gradient)
                } else {
                    v.background = null
                }
            }

            tvDescription.text = getString(
                R.string.two_factor_otp_verification_description,
                authViewModel.primaryUser.email,
            )

            // Filling every box re-checks whether verify may be enabled.
            otpInput.setOnCodeFullInputtedListener {
                updateVerifyButton()
            }

            otpInput.setOnStateChangedListener(OtpStateChangeHandler(this@TwoFactorOtpVerificationFragment))

            btnVerify.setOnClickListener {
                // The progress overlay stays visible until validateOtp calls back. On true the
                // code navigates to the join step; on false it marks the input as an error and
                // shows the incorrect-code message.
                flProgressing.isVisible = true
                pendingFlag = true
                authViewModel.validateOtp(otpInput.getOtpCode()) {
                    flProgressing.isVisible = false
                    if (it) {
                        val action = TwoFactorOtpVerificationFragmentDirections.twoFactorPrepareJoinAction()
                        findNavController().navigate(action)
                    } else {
                        val errorMsg = getString(R.string.two_factor_verify_code_incorrect)
                        otpInput.setState(OtpCodeInputView.ViewState.CODE_ERROR)
                        showErrorMessage(errorMsg)
                    }
                }
            }

            tvResendCode.setOnClickListener {
                // Resend stays disabled while the request runs. On success startOtpCodeTimer
                // restarts the countdown and keeps resend disabled. On failure the countdown is
                // cancelled, resend is enabled again, and an alert is shown.
                tvResendCode.isEnabled = false
                authViewModel.sendOtp { isSuccess ->
                    if (isSuccess) {
                        flProgressing.isVisible = false
                        startOtpCodeTimer()
                    } else {
                        otpTimerJob?.cancel()
                        tvResendCode.isEnabled = true
                        showAlert(
                            title = getString(R.string.error_msg_sth_went_wrong),
                            message = getString(R.string.common_error),
                        ) {}
                    }
                }
            }
        }

        // Starts the first countdown from the expiry time already held in the view model.
        startOtpCodeTimer()
    }

    /**
     * Called by the timer and by OtpStateChangeHandler. CODE_ERROR disables resend. EXPIRED
     * enables resend and replaces the countdown label with underlined blue text. Both cases
     * re-check the verify button, and every other state is ignored.
     */
    fun updateOtpState(binding: TwoFactorButtonBinding, state: OtpCodeInputView.ViewState) {
        binding.run {
            when (state) {
                OtpCodeInputView.ViewState.CODE_ERROR -> {
                    otpInput.setState(OtpCodeInputView.ViewState.CODE_ERROR)
                    val errorMsg = getString(R.string.two_factor_verify_code_incorrect)
                    showErrorMessage(errorMsg)
                    tvResendCode.isEnabled = false
                    updateVerifyButton()
                }

                OtpCodeInputView.ViewState.EXPIRED -> {
                    val sendCodeAgainText = getString(R.string.two_factor_verify_code_resend_code)
                    otpInput.setState(OtpCodeInputView.ViewState.EXPIRED)
                    val errorMsg = getString(R.string.two_factor_verify_code_expired)
                    showErrorMessage(errorMsg)
                    tvResendCode.isEnabled = true
                    tvResendCode.text = SpannableStringBuilder(sendCodeAgainText).apply {
                        // Both spans cover the whole label, from 0 to its length.
                        setSpan(UnderlineSpan(), 0, sendCodeAgainText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        setSpan(
                            ForegroundColorSpan(resources.getColor(R.color.blue400, null)),
                            0,
                            sendCodeAgainText.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE,
                        )
                    }
                    updateVerifyButton()
                }

                else -> Unit
            }
        }
    }

    fun updateVerifyButton() {
        binding?.run {
            // With 6 boxes, 5 digits leave verify disabled; 6 digits enable it unless the code has
            // expired.
            btnVerify.isEnabled = otpInput.getOtpCode().length == otpInput.editTexts.size && otpInput.getState() != OtpCodeInputView.ViewState.EXPIRED
        }
    }

    /**
     * Hides any progress overlay and dismisses the current dialog, so only one alert is on screen.
     * setCancelable(false) means only OK closes the dialog and runs callback.
     */
    fun showAlert(title: String?, message: String, callback: () -> Unit) {
        binding?.run {
            flProgressing.isGone = true
        }
        if (alertDialog.isShowing) {
            alertDialog.dismiss()
        }
        alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> callback() }
            .setCancelable(false)
            .create()
        alertDialog.show()
    }

    fun showErrorMessage(errorMsg: String) {
        binding?.run {
            // An empty message hides the error line instead of leaving a blank gap.
            tvErrorMessage.isVisible = errorMsg.isNotEmpty()
            tvErrorMessage.text = errorMsg
        }
    }

    fun startOtpCodeTimer() {
        binding?.run {
            tvResendCode.isEnabled = false
            // Each restart clears any error or expired state on the input.
            otpInput.setState(OtpCodeInputView.ViewState.NORMAL)
            otpTimerJob?.cancel()
            // The loop runs on IO and posts each label update to Main. The job belongs to the
            // view's lifecycle, so it is cancelled when the view is destroyed.
            otpTimerJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                runCatching {
                    val resentString = getString(R.string.two_factor_verify_code_resend_code)
                    val expireTime = authViewModel.enableOtpResult.otpExpiredTime
                    while (System.currentTimeMillis() < expireTime) {
                        // Integer division rounds down: 4500 ms remaining shows as 4s. If the
                        // expiry time has already passed, the loop is skipped and the input goes
                        // straight to EXPIRED.
                        val diffSeconds = (expireTime - System.currentTimeMillis()) / 1000
                        withContext(Dispatchers.Main) {
                            tvResendCode.text = "$resentString (${diffSeconds}s)"
                        }
                        delay(1000)
                    }
                    withContext(Dispatchers.Main) {
                        // this@run is the binding captured when the timer started.
                        updateOtpState(this@run, OtpCodeInputView.ViewState.EXPIRED)
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
