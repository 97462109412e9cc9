/*
 * Shows a sign-up form, checks the email and password locally, then registers a ParseUser on a
 * worker thread and, on success, opens CameraSetupActivity and asks the host to finish. The host
 * context is stored as a LoginListener in onAttach, and every outcome goes through it: close, no
 * network, progress display, success and Parse errors. Validation messages appear one at a time in
 * messageDialog, which is dismissed before each new attempt and when the fragment is destroyed.
 * The email is lowercased with Locale.ROOT and used as both the username and the email.
 */
package com.teltavio.lollipop.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.utils.DeviceHelper
import com.teltavio.lollipop.utils.DevelopOptions
import com.teltavio.lollipop.utils.DialogUtils
import com.teltavio.lollipop.utils.LinkUtils
import com.teltavio.lollipop.utils.PreferenceUtils
import com.teltavio.lollipop.utils.WebPageIntents
import com.teltavio.lollipop.analytics.Analytics
import com.parse.ParseUser
import java.util.Locale

class SingupFragment : Fragment(),
        View.OnClickListener,
        View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener {

    /**
     * Set in onAttach and used for dialogs, system services and intents, so it is only valid once
     * the fragment is attached.
     */
    private lateinit var mContext: Context
    /**
     * Assigned in onAttach only when the host context implements LoginListener.
     */
    private lateinit var mListener: LoginListener
    private lateinit var mUsername: EditText
    private lateinit var mPassword: EditText
    private lateinit var mSubmitBtn: Button

    // Dialog showing validation messages during sign up.
    private var messageDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_signup_layout, container, false)

        val close = v.findViewById<View>(R.id.close_btn)
        close.setOnClickListener(this)

        val checkbox = v.findViewById<CheckBox>(R.id.user_sign_cb_show_hide)
        checkbox.setOnCheckedChangeListener(this)

        val tos = v.findViewById<View>(R.id.user_sign_terms_of_service)
        tos.setOnClickListener(this)

        mSubmitBtn = v.findViewById(R.id.user_submit_btn)
        mSubmitBtn.setOnClickListener(this)
        mSubmitBtn.text = getString(R.string.sign_accept_and_signup)

        // Make 'terms and policy' underlined
        val tc = v.findViewById<TextView>(R.id.user_sign_terms_of_service)
        tc.paintFlags = tc.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tc.setOnClickListener(this)

        val pp = v.findViewById<TextView>(R.id.user_sign_privacy_policy)
        pp.paintFlags = pp.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        pp.setOnClickListener(this)

        // username and password
        mUsername = v.findViewById(R.id.user_sign_et_email)
        // Focusing either field raises the soft keyboard through onFocusChange.
        mUsername.onFocusChangeListener = this
        mPassword = v.findViewById(R.id.user_sign_et_password)
        mPassword.onFocusChangeListener = this
        // Lets the keyboard's Send action submit the form through onEditorAction.
        mPassword.setOnEditorActionListener(this)
        mPassword.setHint(R.string.sign_signup_hint_password)

        return v
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Changing the transformation method can move the caret, so its position is saved here and
        // restored afterwards.
        val position = mPassword.selectionStart

        // Unchecked masks the password; checked shows it as plain text.
        mPassword.transformationMethod = if (!isChecked)
            PasswordTransformationMethod.getInstance() as TransformationMethod?
        else
            HideReturnsTransformationMethod.getInstance() as TransformationMethod?

        mPassword.setSelection(position)
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        if (ctx is LoginListener) {
            mListener = ctx
        }

        mContext = ctx
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any open validation dialog so it does not outlive the fragment.
        dismissMessageDialog()
    }

    override fun onClick(v: View?) {
        // A null view has no id and matches no branch, so nothing happens.
        when (v?.id) {
            R.id.close_btn -> mListener.onCloseClicked()

            R.id.user_sign_privacy_policy -> openPrivacyPolicy()

            R.id.user_sign_terms_of_service -> openTermsOfService()

            R.id.user_submit_btn -> {
                // Locale.ROOT keeps lowercasing the same on every device locale, for example with
                // the Turkish dotted i.
                attemptSignup(mUsername.text.toString().toLowerCase(Locale.ROOT),
                        mPassword.text.toString())
            }
        }
    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    private fun dismissMessageDialog() {
        messageDialog?.let {
            if (it.isShowing) { it.dismiss() }
        }
    }

    /**
     * When we get an error
     */
    private fun showMessageDialog(message: String): Dialog {
        // The OK button closes the dialog through DismissListener, and callers keep the returned
        // dialog in messageDialog.
        val dlg = DialogUtils.getAlertDialogBuilder(mContext, message).setPositiveButton(activity?.getString(R.string.dialog_ok),
                DismissListener).create()
        dlg.show()
        return dlg
    }

    private fun attemptSignup(username: String, password: String) {

        val ctx = mContext

        if (!DeviceHelper.isNetworkAvailable(ctx)) {
            mListener.onNetworkUnavailable()
            return
        }

        // Clears the previous message so only one validation dialog is on screen.
        dismissMessageDialog()

        if (!PreferenceUtils.isValidEmail(username)) {
            messageDialog = showMessageDialog(getString(R.string.sign_email_not_valid))
            return
        }

        // Runs before isValidPassword so a short password gets the length message rather than the
        // character message.
        if (password.length < 6) {
            messageDialog = showMessageDialog(getString(R.string.sign_password_too_short))
            return
        }

        if (!PreferenceUtils.isValidPassword(password)) {
            messageDialog = showMessageDialog(getString(R.string.sign_password_legal_chars))
            return
        }

        // Shown before the worker thread starts and dismissed first thing in the sign-up callback,
        // whatever the result.
        mListener.showProgressDialog(R.string.sign_signup_dialog_title)

        Thread {
            val u = ParseUser()
            u.username = username

            try {
                u.password = password
            } catch (e: Exception) {
                e.printStackTrace()
            }

            u.email = username
            // Converts the default locale to hyphen form, e.g. "en_US" becomes "en-US", and stores
            // it in the user's "language" field.
            val language = Locale.getDefault().toString().replace("_", "-")
            u.put("language", language)

            // A null exception in the callback means the account was created.
            u.signUpInBackground { e ->
                mListener.dismissProgressDialog()
                if (e == null) {
                    Analytics.getInstance().trackSignUp(mContext, true)
                    DevelopOptions.onUserSignedUp()
                    mListener.onSignupSuccess(u)

                    val setupIntent = Intent(mContext, CameraSetupActivity::class.java)

                    // The setup_type extra is 1 when shouldAddCamera returns true, otherwise 6.
                    if (PreferenceUtils.shouldAddCamera(mContext)) {
                        setupIntent.putExtra("CameraSetupActivity.setup_type", 1)
                    } else {
                        setupIntent.putExtra("CameraSetupActivity.setup_type", 6)
                    }

                    // Starts camera setup before the host finishes the login screen.
                    mContext.startActivity(setupIntent)
                    mListener.finish()
                } else {
                    Analytics.getInstance().trackSignUp(mContext, false)
                    // Records the failed sign-up and passes the Parse error to the host to handle.
                    mListener.onParseError(e)
                }
            }
        }.start()
    }

    private fun openTermsOfService() {
        // LinkUtils resolves the link string, and the page opens in a web-page activity titled
        // with the terms text.
        val url = LinkUtils.getLink(mContext, getString(R.string.settings_terms_and_policy_link))
        val title = getString(R.string.settings_terms_of_service)

        startActivity(WebPageIntents.createIntent(mContext, url, title))
    }

    private fun openPrivacyPolicy() {
        val url = LinkUtils.getLink(mContext, getString(R.string.settings_privacy_link))
        val title = getString(R.string.settings_privacy_policy)

        startActivity(WebPageIntents.createIntent(mContext, url, title))
    }

    /**
     * OnFocusChange puts up the soft keyboard.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        if (hasFocus) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, and only when focus is
            // gained.
            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Send information
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Send takes the same path as tapping the submit button. The method returns true for every
        // action id, so each editor action is consumed.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            onClick(mSubmitBtn)
        }

        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * newInstance gives each fragment an empty arguments bundle.
     */
    companion object SingupFragmentFactory {
        val logTag = "SingupFragment"

        fun newInstance(): SingupFragment {
            val fragment = SingupFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
