/*
 * A String callback that shows the message in a modal alert over SubscriptionInfoActivity, then
 * clears that activity's progress dialog.
 */
package app.camerasettings.plans

import androidx.appcompat.app.AlertDialog
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.SubscriptionInfoActivity

class SubscriptionErrorHandler(
    private val activity: SubscriptionInfoActivity
    ) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.run {
            // The back key and outside taps do not close this alert; only the positive button
            // does.
            AlertDialog.Builder(this, R.style.DialogTheme_Alert_SnoozeDialogFragment)
                .setMessage(message)
                .setPositiveButton(R.string.camera_angle_error_dialog_positive) { dialog, _ -> dialog.dismiss() }
                .setCancelable(false)
                .create()
                .show()
            dismissProgressDialog()
        }
    }

}
