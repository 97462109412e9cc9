/*
 * Requests a password reset for one email via the activity's account repository, then shows an
 * alert dialog on success or a service-error toast otherwise.
 */
package app.settings

import app.media.AlertDialogFactory
import toast.ToastHolder
import com.teltavio.lollipop.R
import com.teltavio.lollipop.usersettings.SessionManagerActivity

internal class PasswordResetSender(
    private val activity: SessionManagerActivity,
    private val email: String,
) {

    suspend fun send() {
        val result = activity.accountRepository.resetPassword(email)
        // Only a boolean comes back, so the toast carries no detail about why the reset failed.
        if (result) {
            val message = activity.resources.getString(R.string.reset_password_success_alert_subtitle)
            AlertDialogFactory.show(activity, message)
        } else {
            ToastHolder.show(activity, R.string.msg_service_error_please_try_later)
        }
    }

}
