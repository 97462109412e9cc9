/*
 * Closes the activity's progress dialog, then shows the given message in a message dialog.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.purchase.CarePageActivity

class ErrorReporter(private val activity: CarePageActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.dismissProgressDialog()
        activity.showMessageDialog(message, true)
    }
}
