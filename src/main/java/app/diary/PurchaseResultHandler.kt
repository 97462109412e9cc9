/*
 * Handles a purchase outcome on the subscription page, passed in as the purchase, a success flag
 * and an error message. The purchase is logged and progress is hidden first. On success, the
 * purchase's original JSON is parsed. The thanks dialog appears only when the account field equals
 * the signed-in user's email and the profile field equals the page's camera id. A parse failure is
 * shown as a toast instead. On failure, the error message goes to the message dialog.
 */
package app.diary

import android.widget.Toast
import com.android.billingclient.api.Purchase
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment
import org.json.JSONObject

class PurchaseResultHandler(private val fragment: DiarySubscriptionFragment) : Function1<Triple<Purchase?, Boolean, String>, Unit> {
    override fun invoke(result: Triple<Purchase?, Boolean, String>) {
        val purchase = result.first
        val succeed = result.second
        val errorMessage = result.third

        fragment.viewModel.logMessage(fragment.cameraId, purchase.toString())
        fragment.hideProgress()
        if (succeed) {
            try {
                // Only confirm when the purchase belongs to the current user and camera.
                val payload = JSONObject(purchase?.originalJson ?: "")
                val accountId = payload.optString("obfuscatedAccountId")
                val profileId = payload.optString("obfuscatedProfileId")

                if (accountId == fragment.tracker.currentUser?.email
                    && profileId == fragment.cameraId
                ) {
                    fragment.showConfirmDialog(R.string.thanks_for_your_support, SubscriptionConfirmedHandler(fragment))
                }
            } catch (e: java.lang.Exception) {
                e.message
                Toast.makeText(
                    fragment.requireContext(),
                    e.message.toString(),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // This line is logged for every successful result, whether or not the ids matched.
            fragment.viewModel.logMessage(fragment.cameraId, "Acknowledge user's subscription successfully.")
        } else {
            fragment.showMessageDialog(errorMessage, true)
        }
    }
}
