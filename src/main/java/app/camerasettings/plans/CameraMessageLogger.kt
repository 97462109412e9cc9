/*
 * Logs each message through the activity's view model, tagged with its camera id and source.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.purchase.CarePageActivity

class CameraMessageLogger(private val activity: CarePageActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.viewModel.logPurchaseMessage(activity.cameraId, message, activity.source)
    }
}
