/*
 * Receives the result of a reCAPTCHA challenge for the contact form, holding the form fields
 * captured when it was created.
 */
package camerasettings

import app.camerasettings.plans.RecaptchaDialogFragment
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity

class SubscriptionTokenCallback(
    val activity: SubscriptionContactUsActivity,
    val name: String,
    val email: String,
    val subject: String,
    val message: String
) : RecaptchaDialogFragment.RecaptchaCallback {

    override fun onSuccess(token: String) {
        // Submits the mail with the token, and the final flag always equals activity.isFromAlbum.
        if(!activity.isFromAlbum)
            activity.viewModel.submitMail(activity, name, email, subject, message, token,false)
        else
            activity.viewModel.submitMail(activity, name, email, subject, message, token,true)
    }

    /**
     * Error and expiry are handled alike: the message is shown and the progress dialog is closed.
     */
    override fun onError(error: String) {
        SubscriptionContactUsActivity.showAlert(activity,error)
        SubscriptionContactUsActivity.dismissProgressDialog(activity)
    }

    override fun onExpired(res: String) {
        SubscriptionContactUsActivity.showAlert(activity,res)
        SubscriptionContactUsActivity.dismissProgressDialog(activity)
    }
}
