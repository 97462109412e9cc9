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

    /**
     * Both branches send the same feedback and token. Only the final flag differs, mirroring
     * isFromAlbum.
     */
    override fun onToken(token: String) {
        if(!activity.isFromAlbum)
            activity.viewModel.submitFeedback(activity, name, email, subject, message, token,false)
        else
            activity.viewModel.submitFeedback(activity, name, email, subject, message, token,true)
    }

    /**
     * Errors and failures are handled alike: show the message, then drop the progress dialog so
     * the screen is not left waiting.
     */
    override fun onError(error: String) {
        SubscriptionContactUsActivity.showAlert(activity,error)
        SubscriptionContactUsActivity.dismissProgressDialog(activity)
    }

    override fun onFailure(res: String) {
        SubscriptionContactUsActivity.showAlert(activity,res)
        SubscriptionContactUsActivity.dismissProgressDialog(activity)
    }
}
