/*
 * Turns a billing result into user feedback and analytics. Each response code maps to a short
 * message. A non-empty message is shown in a dialog and logged as a purchase failure event. Code 1
 * and any unlisted code give an empty message and skip that step. Every result, including a
 * cancellation, is then written to the purchase log together with its entry string.
 */
package app.camerasettings.plans

import android.os.Bundle
import com.android.billingclient.api.BillingResult
import com.teltavio.lollipop.purchase.CarePageActivity
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Receives an entry string paired with a BillingResult. The progress dialog is closed first, whatever
 * the outcome.
 */
class PurchaseResultHandler(private val activity: CarePageActivity) : (Pair<String, BillingResult>) -> Unit {
    override fun invoke(it: Pair<String, BillingResult>) {
        activity.dismissProgressDialog()
        // Code 0, which means success in the billing library, falls to else, so no dialog is shown
        // for it.
        when (it.second.responseCode) {
            // A cancellation is only tracked; no error message is shown for it.
            1 -> {
                FirebaseAnalytics.getInstance(activity).logEvent("iap_streaming_purchased_cancel",
                    Bundle().apply {
                        putString("product", activity.extra)
                        putString("source", "Android")
                    })
                ""
            }
            7 -> "item already owned"
            8 -> "item not owned"
            -1 -> "service disconnected"
            -2 -> "feature_not_supported"
            12 -> "network error"
            5 -> "unknown error"
            4 -> "item unavailable"
            3 -> "billing unavailable"
            2 -> "service unavailable"
            6 -> "error"
            else -> ""
        }.let { message ->
            if (message.isNotEmpty()) {
                activity.showMessageDialog(message, false)
                FirebaseAnalytics.getInstance(activity).logEvent("iap_streaming_purchased_failure",
                    Bundle().apply {
                        putString("product", activity.extra)
                        putString("source", "Android")
                    })
            }
        }
        // Example: code 7 shows "item already owned" and logs the failure event, and then this
        // entry is written.
        activity.viewModel.logPurchaseMessage(activity.cameraId, "entry: ${it.first} billingResult: ${it.second}", activity.source)
    }
}
