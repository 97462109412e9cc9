/*
 * Shows a non-cancelable alert naming the baby when the event's flag is true. A false flag or a
 * null take() shows nothing.
 */
package app.diary

import androidx.appcompat.app.AlertDialog
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import app.media.OneShot

class SubscriptionAlertCallback(private val fragment: DiaryFragment) : (OneShot<Pair<Boolean, String>>) -> Unit {
    override fun invoke(event: OneShot<Pair<Boolean, String>>) {
        event.take()?.let { (hasSuscription, babyName) ->
            if (hasSuscription) {
                // The baby name is formatted into the message string, and only the OK button
                // closes the dialog.
                AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                    .setMessage(String.format(fragment.getString(R.string.subscription_billing_issue_alert_message), babyName))
                    .setPositiveButton(R.string.OK) { dialog, _ -> dialog.dismiss() }
                    .setCancelable(false)
                    .create()
                    .show()
            }
        }
    }
}
