/*
 * Runs the email and password login screen. onCreateView switches edge-to-edge off, inflates
 * sign_init_layout and gathers the required views into a LoginBinding, or throws naming the first
 * missing id. onViewCreated builds a placeholder AlertDialog and the reset-password MessageDialog.
 * It then wires the header action bar, the email and password text watchers, and the click
 * listeners for clearing, forgotten password and login; each of these is handed this fragment
 * and/or the binding. The public members (showMessageDialog, hideProgress, getUserManager,
 * emailValid, passwordValid, resetPasswordDialog) are the state those holders can reach, and
 * onDestroyView dismisses both dialogs before dropping the binding.
 */
package com.teltavio.lollipop.ui.fragment.startpage

import app.camera.dialog.ActionBarController
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import camerasettings.DismissClickListener
import com.teltavio.lollipop.R
import com.teltavio.lollipop.manager.NetworkManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.teltavio.lollipop.databinding.HeaderBinding
import com.teltavio.lollipop.databinding.LoginBinding
import app.diary.ClickDispatcher
import app.diary.MultiClickListener
import kotlinx.coroutines.Job
import app.listeners.EndTimeClickListener
import app.login.EmailTextWatcher
import app.login.PasswordTextWatcher
import login.ResetPasswordShowListener
import app.login.VisibilitySwapWatcher
import app.manager.ParsePrimaryUserManager
import app.media.EdgeToEdgeWindow
import org.koin.android.ext.android.inject
import veltenia.FragmentClickListener
import app.ui.MessageDialog

class LoginFragment : Fragment() {
    /**
     * Resolved lazily through Koin on first access.
     */
    val networkManager: NetworkManager by inject()
    /**
     * Injected through Koin and exposed to outside holders only through getUserManager.
     */
    private val viewModel: ParsePrimaryUserManager by inject()
    /**
     * Non-null only between a successful onCreateView and onDestroyView.
     */
    var binding: LoginBinding? = null
    /**
     * Holds a never-shown placeholder from onViewCreated, so the isShowing checks in
     * showErrorDialog and onDestroyView do not hit an uninitialised lateinit; calling
     * showErrorDialog before onViewCreated throws.
     */
    private lateinit var alertDialog: AlertDialog // for showErrorDialog
    /**
     * Built again each time onViewCreated runs; onDestroyView dismisses it if it is showing.
     */
    lateinit var resetPasswordDialog: MessageDialog
    /**
     * Both flags start false when the fragment is created. onDestroyView does not reset them, so
     * they keep their values across view recreation.
     */
    var emailValid = false
    var passwordValid = false
    private var isLoginPending = false
    private var isResetPending = false
    private var coroutineJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false, while the start page passes true, so the login window leaves edge-to-edge
        // mode.
        EdgeToEdgeWindow.setEdgeToEdge(requireActivity().window, false)
        // Look up every required view; the id of the first missing one is reported
        val view = inflater.inflate(R.layout.sign_init_layout, container, false)
        // As on the start page, id tracks the view being looked up so the exception can name it; a
        // missing header reports R.id.header.
        var id = R.id.header
        val headerView = view.findViewById<View>(id)
        if (headerView != null) {
            // The header is an included layout, so it is wrapped with HeaderBinding.bind rather
            // than stored as a plain view.
            val header = HeaderBinding.bind(headerView)
            id = R.id.flProgressing
            val flProgressing = view.findViewById<FrameLayout>(id)
            if (flProgressing != null) {
                id = R.id.ivClearPwd
                val ivClearPwd = view.findViewById<ImageView>(id)
                if (ivClearPwd != null) {
                    id = R.id.ivClearEmail
                    val ivClearUserId = view.findViewById<ImageView>(id)
                    if (ivClearUserId != null) {
                        id = R.id.ivTogglePwd
                        val ivTogglePwd = view.findViewById<ImageView>(id)
                        if (ivTogglePwd != null) {
                            id = R.id.btnLogin
                            val btnLogin = view.findViewById<MaterialButton>(id)
                            if (btnLogin != null) {
                                // The cast happens before the scrollView check, so a layout whose
                                // root is not a ConstraintLayout fails here with
                                // ClassCastException.
                                val root = view as ConstraintLayout
                                id = R.id.scrollView
                                // scrollView, tilEmail, tilPassword, tvAccount and tvTitle are
                                // only checked for presence and are not kept in the binding.
                                if (view.findViewById<ScrollView>(id) != null) {
                                    id = R.id.etEmail
                                    val etEmail = view.findViewById<TextInputEditText>(id)
                                    if (etEmail != null) {
                                        id = R.id.etPassword
                                        val etPassword = view.findViewById<TextInputEditText>(id)
                                        if (etPassword != null) {
                                            id = R.id.tilEmail
                                            if (view.findViewById<TextInputLayout>(id) != null) {
                                                id = R.id.tilPassword
                                                if (view.findViewById<TextInputLayout>(id) != null) {
                                                    id = R.id.tvAccount
                                                    if (view.findViewById<TextView>(id) != null) {
                                                        id = R.id.tvAccountWarningMsg
                                                        val tvAccountWarningMsg = view.findViewById<TextView>(id)
                                                        if (tvAccountWarningMsg != null) {
                                                            id = R.id.tv_forgot_password
                                                            val tvForgetPassword = view.findViewById<TextView>(id)
                                                            if (tvForgetPassword != null) {
                                                                id = R.id.tvPwdWarningMsg
                                                                val tvPwdWarningMsg = view.findViewById<TextView>(id)
                                                                if (tvPwdWarningMsg != null) {
                                                                    id = R.id.tvTitle
                                                                    if (view.findViewById<TextView>(id) != null) {
                                                                        binding = LoginBinding(
                                                                            root,
                                                                            header,
                                                                            flProgressing,
                                                                            ivClearPwd,
                                                                            ivClearUserId,
                                                                            ivTogglePwd,
                                                                            btnLogin,
                                                                            etEmail,
                                                                            etPassword,
                                                                            tvAccountWarningMsg,
                                                                            tvForgetPassword,
                                                                            tvPwdWarningMsg
                                                                        )
                                                                        return root
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        // Any missing view aborts view creation with the resource name of the id that failed.
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Hides the progress overlay and replaces any dialog that is showing, so at most one of these
     * dialogs is visible at a time.
     */
    private fun showErrorDialog(msg: String) {
        binding?.flProgressing?.visibility = View.GONE
        if (alertDialog.isShowing) {
            alertDialog.dismiss()
        }
        // Not cancelable, so Back cannot close it; only the OK button dismisses it.
        alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(null)
            .setMessage(msg)
            .setPositiveButton(R.string.btn_ok) { dialog, _ -> dialog.dismiss() }
            .setCancelable(false)
            .create()
        alertDialog.show()
    }

    /**
     * Public entry point; it shares the same single-dialog behaviour as showErrorDialog.
     */
    fun showMessageDialog(msg: String) = showErrorDialog(msg)

    fun getUserManager(): ParsePrimaryUserManager = viewModel

    /**
     * Safe call, so this does nothing once the view is destroyed.
     */
    fun hideProgress() {
        binding?.flProgressing?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both dialogs are dismissed here so that neither outlives the view it was opened from.
        if (resetPasswordDialog.isShowing) {
            resetPasswordDialog.dismiss()
        }
        if (alertDialog.isShowing) {
            alertDialog.dismiss()
        }
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A placeholder that is never shown; it only gives showErrorDialog and onDestroyView
        // something to check before the first real error.
        alertDialog = AlertDialog.Builder(requireContext()).create()
        val context = requireContext()
        val builder = MessageDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent, because the dialog receives it as its custom view instead
        // of attaching it here.
        val dialogView = inflater.inflate(R.layout.dialog_init_setting_input_password, null, false)
        builder.negativeText = context.getText(R.string.common_forget_password) as String
        val btnShowIcon = dialogView.findViewById<View>(R.id.ivShowPass) as TextView
        btnShowIcon.setText(R.string.fw_icon_toggle_on)
        val btnHideIcon = dialogView.findViewById<View>(R.id.ivHidePass) as TextView
        btnHideIcon.setText(R.string.fw_icon_toggle_off)
        val editText = dialogView.findViewById<View>(R.id.etPass) as EditText
        // Uses plain text with the email-address variation rather than a password variation, so
        // the typed characters are not masked by the input type.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // The hide icon is passed first and the show icon second; ResetPasswordShowListener below
        // takes them in the opposite order.
        editText.addTextChangedListener(
            VisibilitySwapWatcher(
                btnHideIcon,
                btnShowIcon
            )
        )
        builder.customView = dialogView
        // No click listener is passed here; the dialog, edit text and both icons are handed to
        // ResetPasswordShowListener when the dialog is shown.
        builder.setPositiveButton(R.string.btn_confirm, null)
        builder.setNegativeButton(
            R.string.btn_clear, DismissClickListener.INSTANCE_H
        )
        val dialog = builder.create()
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener(
            ResetPasswordShowListener(
                dialog,
                editText,
                btnShowIcon,
                btnHideIcon,
                this
            )
        )
        resetPasswordDialog = dialog
         // With a null binding, none of the header, watchers or click listeners are wired.
         binding?.let{ bd ->
             val actionBar = ActionBarController(requireContext(), bd.header.root)
             actionBar.showLeftIcon(R.drawable.logo_toolbar)
             actionBar.setLeftActionClickListener(FragmentClickListener(this, 19))

             // The clear-password icon starts hidden.
             bd.ivClearPwd.visibility = View.GONE
             // Both watchers receive the fragment and the binding, so they can read and update the
             // same views and flags.
             bd.etEmail.addTextChangedListener(EmailTextWatcher(this, bd))
             bd.etPassword.addTextChangedListener(PasswordTextWatcher(this, bd))
             bd.ivClearPwd.setOnClickListener(
                 ClickDispatcher(bd, 1))
             val msg = getString(R.string.common_forget_password)
             val sBuilder = SpannableStringBuilder(msg)
             // The spans cover the whole label from 0 to msg.length; for a 15-character string
             // that is 0..15, so the full text is underlined and coloured.
             sBuilder.setSpan(UnderlineSpan(), 0, msg.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
             sBuilder.setSpan(
                 ForegroundColorSpan(resources.getColor(R.color.foreground, null)),
                 0, msg.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
             )
                     bd.tvForgetPassword.text = sBuilder
             bd.tvForgetPassword.setOnClickListener(
                 MultiClickListener(this, 10))
             // The login button listener gets the fragment and the binding, so it can reach
             // hideProgress, showMessageDialog and the progress overlay.
             bd.btnLogin.setOnClickListener(
                 EndTimeClickListener(
                     this,
                     bd,
                     9
                 )
             )
         }
    }
    companion object {
        @JvmField
        val DEFAULT_FLAG = 0
        @JvmField
        val DEFAULT_VALUE = 0
    }

}
