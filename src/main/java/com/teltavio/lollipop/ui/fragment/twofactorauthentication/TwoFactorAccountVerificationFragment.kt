/*
 * Asks the signed-in user to confirm their account password before two-factor settings change: a
 * new password when the shared view model's isInitial is true, the current one otherwise. The
 * activity-scoped TwoFactorAuthViewModel carries primaryUser and enteredPassword between this
 * screen and the other fragments in the flow, and its repository supplies the current user and the
 * password-reset call. onViewCreated builds the action bar, the styled labels and the listeners.
 * Both Next controls go through onNextClicked, which shows a confirmation dialog before it checks
 * anything. Every alert goes through showAlertDialog, which keeps at most one open, and the global
 * layout listener is attached only between onStart and onStop.
 */
package com.teltavio.lollipop.ui.fragment.twofactorauthentication

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import app.camera.dialog.ActionBarController
import app.melvavex.ActionClickListener
import app.twofactor.actions.NoOpAction
import app.twofactor.actions.PasswordInputWatcher
import actions.ScrollChangeListener
import login.ConfirmClickListener
import login.GlobalLayoutListener
import app.media.DisplayUtils
import media.showMessageDialog
import app.twofactor.TwoFactorAuthViewModel
import util.toast
import dialog.MsgDialogFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import com.teltavio.lollipop.databinding.TwoFactorAccountBinding

class TwoFactorAccountVerificationFragment : Fragment(), MsgDialogFragment.MsgListener {

    /**
     * Holds the view binding only between onCreateView and onDestroyView, so the fragment does not
     * keep an old view hierarchy alive while it sits on the back stack.
     */
    private var _binding: TwoFactorAccountBinding? = null
    /**
     * A new instance is made in each onStart; the same instance must be kept so that onStop can
     * unregister it.
     */
    private lateinit var onGlobalLayoutListener: GlobalLayoutListener

    /**
     * Must be initialised before the first showAlertDialog call, because that method reads
     * isShowing on the current dialog; each new alert replaces it.
     */
    private lateinit var alertDialog: AlertDialog

    /**
     * Throws when read before onCreateView or after onDestroyView; callbacks that can run outside
     * that window use _binding with a null check instead.
     */
    val binding get() = _binding!!
    var actionBarController: ActionBarController? = null
    private lateinit var screenSize: Point

    /**
     * Chooses the branch in onNextClicked: true validates as a reset password and navigates to the
     * country-code step, false stores the password and hands off to ActionClickListener.
     */
    private var isResetMode = false

    /**
     * Scoped to the host activity, so fragments in the same activity share this instance along
     * with its primaryUser and enteredPassword.
     */
    val viewModel: TwoFactorAuthViewModel by activityViewModel()

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered in onAttach so it is already listening when the next fragment publishes its
        // result during back navigation; the view may not exist yet, hence the null-safe binding.
        setFragmentResultListener("request_key_back_state") { _, bundle ->
            if (bundle.getBoolean("bundle_key_is_back_from_next_fragment")) {
                // Back From Next Fragment
                _binding?.let { it.tietPassword.setText("") }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val wm = requireActivity().windowManager
        screenSize = DisplayUtils.getScreenSize(wm)
        _binding = TwoFactorAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views while the fragment instance itself may live on in the back stack.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        _binding?.let {
            // Gets the binding and this fragment, so the listener can reach both views and
            // fragment when the layout changes.
            onGlobalLayoutListener = GlobalLayoutListener(it, this)
            it.root.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onStart, so no layout callbacks reach a stopped fragment.
        _binding?.root?.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before anything below can call showAlertDialog, which would otherwise read an
        // uninitialised lateinit.
        alertDialog = AlertDialog.Builder(requireContext())
            .create()

        // run returns the assignment's Unit, which is non-null, so the elvis branch runs only when
        // currentUser is null; pressing OK on that alert closes the whole activity.
        viewModel.repository.currentUser?.run {
            viewModel.primaryUser = this
        } ?: showAlertDialog(
            getString(R.string.account_check),
            getString(R.string.common_error)
        ) {
            requireActivity().finish()
        }

        _binding?.apply {
            // Kept in a public property rather than a local variable; its right-hand text and
            // twoFacNextBtn both lead to onNextClicked.
            actionBarController =
                ActionBarController(requireContext(), binding.twoFacActionBar.actionBar)

            actionBarController!!.apply {
                showLeftIcon(R.drawable.ic_baseline_arrow_back_ios_24)
                setLeftActionClickListener {
                    // Back to Previous Fragment
                    requireActivity().onBackPressed()
                }

                showRightText(R.string.next_button)
                setRightActionClickListener {
                    onNextClicked()
                }
                setRightTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            }

            scrollView.setOnScrollChangeListener(ScrollChangeListener(binding, this@TwoFactorAccountVerificationFragment))

            // The clear icon starts hidden; PasswordInputWatcher, attached below with the binding,
            // follows later edits to the password.
            ivClearPwd.visibility = View.GONE
            val forgetPassword = getString(R.string.common_forget_password)
            // The underline and the sky-blue colour both run from 0 to the full length, so the
            // whole label reads as a link; INCLUSIVE_INCLUSIVE also stretches them over text
            // inserted at either end.
            twoFacForgetPasswordTv.text = SpannableStringBuilder(forgetPassword).apply {
                setSpan(UnderlineSpan(), 0, forgetPassword.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.skyBlue, null)),
                    0,
                    forgetPassword.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            twoFacPasswordTitleTv.text =
                if (viewModel.isInitial) getString(R.string.two_factor_auth_password_enter_new)
                else getString(R.string.two_factor_auth_password_enter_current)

            twoFacUsernameEt.run {
                // The username is shown for reference only and cannot be edited.
                isEnabled = false
                setText(viewModel.primaryUser.userName)
            }

            tietPassword.run {
                // The field takes focus first so that showSoftInput has a focused view to open the
                // keyboard for.
                requestFocus()
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(this, 0)
                addTextChangedListener(PasswordInputWatcher(binding))
            }

            ivClearPwd.setOnClickListener {
                binding.tietPassword.setText("")
            }

            twoFacForgetPasswordTv.setOnClickListener {
                // The message is empty, so only the title shows, and the reset request is sent
                // only after OK is pressed.
                showAlertDialog(title = getString(R.string.two_factor_auth_message_reset_password),
                    message = "",
                    onConfirm = {
                        lifecycleScope.launch {
                            // Runs in a coroutine on the fragment's lifecycleScope; a true result
                            // shows the success message dialog, and false shows the generic error
                            // toast.
                            if (viewModel.repository.resetPassword(viewModel.primaryUser.email)) {
                                val message =
                                    resources.getString(R.string.forget_password_success_alert_subtitle)
                                requireActivity().showMessageDialog(message)
                            } else {
                                requireActivity().toast(R.string.common_error)
                            }
                        }
                    }
                )
            }

            twoFacNextBtn.setOnClickListener {
                onNextClicked()
            }
        }
    }

    /**
     * Called by both the action-bar Next text and twoFacNextBtn.
     */
    private fun onNextClicked() {
        showAlertDialog(
            title = getString(R.string.two_factor_auth_reset_password_confirm_title),
            message = getString(R.string.two_factor_auth_reset_password_confirm_description)
        ) {
            if (isResetMode) {
                // isResetPassword = true applies the reset-password check; on success the primary
                // user's email and the flags true and false go to the country-code destination.
                if (binding.tietPassword.isPasswordValid(isResetPassword = true)) {
                    findNavController().navigate(
                        TwoFactorAccountVerificationFragmentDirections.actionTwoFactorAuthenticationToTwoFactorCountryCode(
                            viewModel.primaryUser.email,
                            true,
                            false
                        )
                    )
                } else {
                    // A failed check leaves the user on this screen with a red tip.
                    binding.twoFacTipTv.apply {
                        text = getString(R.string.two_factor_auth_password_required)
                        setTextColor(Color.RED)
                    }
                }
            } else {
                if (binding.tietPassword.isPasswordValid()) {
                    // Stored in the activity-scoped view model before the handoff, so code that
                    // runs after it can read the entered password.
                    viewModel.enteredPassword = binding.tietPassword.text.toString()
                    // The server checks the password: turning on goes on to the Two-Factor
                    // Authentication Page, turning off closes the activity.
                    ActionClickListener(11, this@TwoFactorAccountVerificationFragment, binding).onClick(binding.root)
                }
            }
        }
    }

    /**
     * Every parameter has a default, and NoOpAction makes OK simply close the dialog.
     */
    fun showAlertDialog(
        title: String? = null,
        message: String = "",
        onConfirm: () -> Unit = NoOpAction
    ) {
        // Hides the progress overlay so it does not stay on screen behind the dialog; skipped once
        // the view is gone.
        _binding?.let { it.flProgressing.visibility = View.GONE }
        with(alertDialog) {
            // Checks the previous dialog, so at most one alert is on screen at a time.
            if (isShowing) {
                dismiss()
            }
            // Not cancelable, so back presses and outside taps do not close it; only OK does, and
            // ConfirmClickListener then runs onConfirm.
            alertDialog = AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, ConfirmClickListener(onConfirm))
                .setCancelable(false)
                .create()
            alertDialog.show()
        }
    }

    /**
     * Only "dialog_tag_reset_password" does anything, and any other tag is ignored; it runs the
     * same reset request and feedback as the forget-password link.
     */
    override fun onMsgConfirmed(tag: String) {
        when (tag) {
            "dialog_tag_reset_password" -> {
                lifecycleScope.launch {
                    if (viewModel.repository.resetPassword(viewModel.primaryUser.email)) {
                        val message = resources.getString(R.string.forget_password_success_alert_subtitle)
                        requireActivity().showMessageDialog(message)
                    } else {
                        requireActivity().toast(R.string.common_error)
                    }
                }
            }
        }
    }
}
