package login

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.login.ResetPasswordAction
import app.media.AppUtils
import app.ui.MessageDialog
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.startpage.LoginFragment
import kotlinx.coroutines.launch

/**
 * When the reset-password dialog shows, its confirm button is wired: an invalid e-mail keeps the
 * dialog open with an error, a valid one closes it and asks the server to reset the password.
 */
class ResetPasswordShowListener(
    private val dialog: MessageDialog,
    private val editText: EditText,
    private val btnShowIcon: TextView,
    private val btnHideIcon: TextView,
    private val fragment: LoginFragment
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        editText.setText("")
        btnShowIcon.visibility = TextView.INVISIBLE
        btnHideIcon.visibility = TextView.VISIBLE
        dialog.positiveButton?.setOnClickListener {
            val email = editText.text.toString().trim().lowercase()
            if (!AppUtils.isValidEmail(email)) {
                editText.error = fragment.getString(R.string.sign_email_not_valid)
                return@setOnClickListener
            }
            dialog.dismiss()
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                ResetPasswordAction(fragment, email)()
            }
        }
    }
}
