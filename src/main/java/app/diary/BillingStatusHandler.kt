/*
 * Handles a billing result, paired with an entry label, for the subscription page. It hides the
 * progress indicator and maps the Play Billing response code to a short message, which it shows in
 * the page's message dialog. It then logs the entry and the full result through the page's view
 * model.
 */
package app.diary

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment

class BillingStatusHandler(private val fragment: DiarySubscriptionFragment) : Function1<Pair<String, BillingResult>, Unit> {
    override fun invoke(entryAndResult: Pair<String, BillingResult>) {
        fragment.hideProgress()
        entryAndResult.second.toString()
        // Codes without a branch here, such as OK or USER_CANCELED, fall to the empty string, so
        // no dialog is shown for them.
        val error = when (entryAndResult.second.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "network error"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "feature_not_supported"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "service unavailable"
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "billing unavailable"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "item unavailable"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "unknown error"
            BillingClient.BillingResponseCode.ERROR -> "error"
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "item already owned"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "item not owned"
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "service disconnected"
            else -> ""
        }

        if (error.isNotEmpty()) {
            fragment.showMessageDialog(error, false)
        }

        // This log call runs for every result, including ones that showed no dialog.
        fragment.viewModel.logMessage(
            fragment.cameraId, "entry: ${entryAndResult.first} billingResult: ${entryAndResult.second}"
        )
    }
}
