/*
 * Shows the sign-in screen with username and password fields, a show-password toggle, a close
 * button and a forgot-password link. Submitting checks the network, then logs in through
 * ParseUser.logInInBackground and reports progress, success, failure or no network to the host's
 * LoginListener. On success it restarts MainActivity in a cleared task. The forgot-password link
 * opens an email dialog whose valid input calls ApiClient.resetPassword and then a confirmation
 * dialog. The latest dialog is kept in one field so it can be closed later.
 */
package com.teltavio.lollipop.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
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

import com.android.volley.VolleyError
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.analytics.Analytics
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiClient
import com.teltavio.lollipop.utils.DeviceHelper
import com.teltavio.lollipop.util.DevelopOptions
import com.teltavio.lollipop.utils.DialogUtils
import com.teltavio.lollipop.utils.PreferenceUtils
import toast.ToastHolder
import com.teltavio.lollipop.widget.ConfirmDialog
import com.parse.LogInCallback
import com.parse.ParseACL
import com.parse.ParseException
import com.parse.ParseUser

import java.util.Locale

/**
 * A simple [Fragment] subclass.
 */
class LoginFragment : Fragment(), View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener {

    /**
     * Assigned in onAttach, and used as the context for network checks, dialogs, toasts and
     * intents.
     */
    private lateinit var mContext: Context
    /**
     * Set only when the host context implements LoginListener; otherwise the first callback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mListener: LoginListener
    /**
     * Holds whichever dialog was shown last; each new dialog replaces it, and onDestroy dismisses
     * it if it is still showing.
     */
    private var dialog: ConfirmDialog? = null

    private lateinit var mSubmitBtn: Button
    private lateinit var mUsername: EditText
    private lateinit var mPassword: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ParseACL().setPublicReadAccess(true)
        // Makes a new empty ParseACL the default for objects created afterwards; the true flag
        // also grants the current user access on those objects.
        ParseACL.setDefaultACL(ParseACL(), true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login_layout, container, false)

        view.findViewById<View>(R.id.close_btn).setOnClickListener(this)

        view.findViewById<CheckBox>(R.id.user_sign_cb_show_hide).setOnCheckedChangeListener(this)

        view.findViewById<View>(R.id.user_sign_tv_forget_password).setOnClickListener(this)

        mSubmitBtn = view.findViewById(R.id.user_submit_btn)
        mSubmitBtn.setOnClickListener(this)
        mSubmitBtn.text = getString(R.string.sign_signin)

        var textView: TextView = view.findViewById(R.id.user_sign_tv_forget_password)
        // OR-ing in UNDERLINE_TEXT_FLAG underlines the link while keeping the paint flags it
        // already had.
        textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        textView.setOnClickListener(this)

        mUsername = view.findViewById(R.id.user_sign_et_email)
        mUsername.onFocusChangeListener = this
        // The autofill API exists only from Android O, hence the version check;
        // YES_EXCLUDE_DESCENDANTS makes the field itself autofillable but not its children.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mUsername.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES_EXCLUDE_DESCENDANTS
        }

        mPassword = view.findViewById(R.id.user_sign_et_password)
        mPassword.onFocusChangeListener = this
        // Lets the keyboard's send action submit the form through onEditorAction.
        mPassword.setOnEditorActionListener(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPassword.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES_EXCLUDE_DESCENDANTS
        }

        return view
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // Choose transformation method to show/hide password.
        val selectionStart = mPassword.selectionStart
        // Unchecked masks the password; checked shows it as plain text.
        mPassword.transformationMethod = if (!isChecked)  PasswordTransformationMethod.getInstance() else  HideReturnsTransformationMethod.getInstance()
        mPassword.setSelection(selectionStart)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.mContext = context

        // Contexts that don't implement LoginListener leave mListener uninitialized.
        if (context is LoginListener) {
            mListener = context
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears any pending toast once the screen stops being in the foreground.
        ToastHolder.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()

        // A local copy lets Kotlin smart-cast the mutable property to non-null.
        val mDialog = dialog
        if (mDialog != null && mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.close_btn -> {
                mListener.onClose()
            }
            R.id.user_sign_tv_forget_password -> {
                showForgotPasswordDialog()
            }
            R.id.user_submit_btn -> {
                val username = mUsername.text.toString().lowercase(Locale.getDefault())
                val password = mPassword.text.toString()
                logIn(username, password)
            }
        }
    }

    private fun logIn(username: String, password: String) {

        // Checked before any progress is shown, so with no network the listener is told at once
        // and no login is attempted.
        if (!DeviceHelper.isNetworkAvailable(mContext)) {
            mListener.onNoNetwork()
            return
        }

        mListener.showProgress(R.string.sign_signin_dialog_title)

        // The thread only starts logInInBackground, which is asynchronous itself; the result
        // arrives later in the LogInCallback.
        Thread(object: Runnable {
            override fun run() {
                ParseUser.logInInBackground(username, password, object: LogInCallback {
                    override fun done(user: ParseUser?, e: ParseException?) {

                        // Progress is hidden first, on both success and failure.
                        mListener.hideProgress()

                        Log.i(TAG, "done")

                        // A non-null user means the login succeeded; the else branch relies on
                        // Parse passing a non-null exception, because e!! throws if both are null.
                        if (user != null) {

                            Analytics.getInstance().logLogin(mContext, true)

                            DevelopOptions.onLoggedIn()

                            mListener.onLoginSuccess(user)

                            val intent: Intent = Intent(mContext, MainActivity::class.java)
                            intent.putExtra("MainActivity.intent_type", 3)
                            // CLEAR_TASK with NEW_TASK removes the existing task, so MainActivity
                            // becomes its only activity and Back cannot return to this screen.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)

                            mListener.finish()

                        } else {
                            Analytics.getInstance().logLogin(mContext, false)
                            mListener.onLoginFailed(e!!)
                        }
                    }
                })
            }
        }).start()
    }

    /**
     * show forget password dialog
     */
    private fun showForgotPasswordDialog() {

        // Returns early rather than show a dialog on an activity that is already finishing.
        if (mContext is Activity && (mContext as Activity).isFinishing) {
            return
        }

        val builder = DialogUtils.createBuilder(mContext)
        builder.setTitle(R.string.sign_forgot_password_dialog_header)

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewLayout = inflater.inflate(R.layout.dialog_with_text_edit_text_and_error_message, null, false)
        val textView = viewLayout.findViewById<TextView>(R.id.text)
        textView.setText(R.string.sign_forgot_password_dialog_body)
        val editText = viewLayout.findViewById<EditText>(R.id.edit_text)
        editText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        builder.setView(viewLayout)
        // The positive button gets no listener here; its real handler is attached in onShow so
        // that invalid input can leave the dialog open.
        builder.setPositiveButton(R.string.dialog_send, null)


        val errorTextView = viewLayout.findViewById<TextView>(R.id.error_text)
        // The error text is filled in now but only made visible after a failed validation.
        errorTextView.setText(R.string.sign_email_not_valid)

        editText.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Once an error has been shown, the next edit swaps the body text back in and
                // hides the error.
                if (errorTextView.visibility != View.INVISIBLE) {
                    textView.visibility = View.VISIBLE
                    errorTextView.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}

        })

        builder.setNegativeButton(R.string.dialog_cancel, CancelClickListener)

        val dialog = builder.create()
        // The dialog closes only through its buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener(object: DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface?) {
                dialog.getPositiveButton().setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        val username = editText.text.toString().lowercase(Locale.getDefault())
                        // The address must be non-empty and pass PreferenceUtils.isValidEmail;
                        // only then is the reset sent and the dialog dismissed.
                        if (!TextUtils.isEmpty(username) && PreferenceUtils.isValidEmail(username)) {
                            // Close dialog
                            sendResetPassword(username)
                            dialog.dismiss()
                        } else {
                            // Invalid input swaps the body text for the error message and keeps
                            // the dialog open.
                            textView.visibility = View.INVISIBLE
                            errorTextView.visibility = View.VISIBLE
                        }
                    }
                })
            }
        })
        dialog.show()
        // Stored so onDestroy and dismissDialog can close it later.
        this.dialog = dialog
    }

    private fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    /**
     * show reset password sent dialog
     */
    private fun showResetPasswordSent() {
        // Closes any dialog still showing before the confirmation takes its place in the field.
        dismissDialog()
        val builder = DialogUtils.createMessageBuilder(mContext, resources.getString(R.string.sign_notify_reset_password_dialog_body))
        // activity?.getString gives null once the fragment is detached; the OK button dismisses
        // the dialog.
        val dialog = builder.setPositiveButtonText(activity?.getString(R.string.dialog_ok), DismissClickListener).create()
        dialog.show()
        this.dialog = dialog
    }

    private fun sendResetPassword(email: String) {
        if (!DeviceHelper.isNetworkAvailable(mContext)) {
            mListener.onNoNetwork()
            return
        }

        // Runs asynchronously: success shows the confirmation dialog, and an error shows only a
        // toast, after the forgot-password dialog has already been dismissed.
        ApiClient.getInstance(mContext).resetPassword(email, object: ParseResultCallback {
            override fun onSuccess(apiType: String, result: Any) {
                Log.d(TAG, "apiType:" + apiType + ", result: " + result.toString())
                showResetPasswordSent()
            }

            override fun onError(apiType: String, error: VolleyError) {
                Log.d(TAG, "apiType:" + apiType + ", error: " + error)
                ToastHolder.showToast(mContext, R.string.edit_info_reset_password_fail)
            }
        })
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Each time a field gains focus, the keyboard is requested with SHOW_IMPLICIT, which
            // is a request rather than a forced show.
            val inputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onEditorAction(view: TextView?, action: Int, Keyevent: KeyEvent?): Boolean {
        // Returns true for every action, so all editor actions on the password field are consumed,
        // not just send.
        var onEditorAction = true
        if (action == EditorInfo.IME_ACTION_SEND) {
            // Goes through onClick with the submit button so the keyboard path reads the fields
            // the same way as a tap.
            onClick(mSubmitBtn)
        }

        return onEditorAction
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "LoginFragment"

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance() = LoginFragment().apply {
            arguments = Bundle().apply {
            }
        }

        fun getTag() = TAG
    }

    /**
     * Stateless singletons shared by every dialog; cancel also fires the dialog's cancel listener
     * before dismissing, while the object below only dismisses.
     */
    private object CancelClickListener: DialogInterface.OnClickListener
    {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    private object DismissClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
