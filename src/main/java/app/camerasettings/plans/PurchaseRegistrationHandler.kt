/*
 * Handles the backend registration result of a purchase: it logs the outcome, dismisses the
 * progress dialog, and on success opens the welcome screen only when the purchase's profile id
 * matches the activity's camera id. A failed result shows its message in a dialog.
 */
package app.camerasettings.plans

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.android.billingclient.api.Purchase
import com.teltavio.lollipop.purchase.CarePageActivity
import com.teltavio.lollipop.purchase.WelcomeActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

class PurchaseRegistrationHandler(
    private val activity: CarePageActivity,
) : (Triple<Purchase?, Boolean, String>) -> Unit {

    override fun invoke(result: Triple<Purchase?, Boolean, String>) {
        val purchase = result.first
        val isSuccessful = result.second
        val message = result.third

        val viewModel = activity.viewModel
        val cameraId = activity.cameraId

        viewModel.logPurchaseMessage(
            cameraId,
            "observeBackendRegistration() isSuccessful: $isSuccessful $purchase",
            activity.source,
        )

        activity.dismissProgressDialog()

        if (isSuccessful) {
            try {
                // A null purchase parses an empty string, which throws and lands in the catch,
                // showing the exception text in a toast.
                val jObj = JSONObject(purchase?.originalJson ?: "")
                jObj.optString("obfuscatedAccountId")
                val purchaseCameraID = jObj.optString("obfuscatedProfileId")
                val productId = jObj.optString("productId")
                // A mismatch only logs both ids; the activity stays open.
                if (purchaseCameraID == activity.cameraId) {

                    val nextActivity = Intent(activity, WelcomeActivity::class.java)
                    nextActivity.putExtra("CAMERA_ID", activity.cameraId)
                    nextActivity.putExtra("product_id", productId)
                    activity.startActivity(nextActivity)
                    // Finishing removes the purchase page so back navigation does not return to
                    // it.
                    activity.finish()
                } else {
                    viewModel.logPurchaseMessage(
                        cameraId,
                        "purchaseCameraID is not equal to cameraId... purchaseCameraID: $purchaseCameraID cameraId: ${activity.cameraId}",
                        activity.source,
                    )
                }
            } catch (e: Exception) {
                Toast.makeText(activity, e.message.toString(), Toast.LENGTH_SHORT).show()
                viewModel.logPurchaseMessage(
                    cameraId,
                    "exception: ${e.message}",
                    activity.source,
                )
            }
            // This log and the analytics event run on every successful result, including a
            // mismatched id or a caught exception.
            viewModel.logPurchaseMessage(
                cameraId,
                "Acknowledge user's subscription successfully.",
                activity.source,
            )

            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val bundle = Bundle()
            // Event parameters are the activity's extra string and a fixed platform name.
            bundle.putString("product", activity.extra)
            bundle.putString("source", "Android")
            firebaseAnalytics.logEvent("iap_streaming_purchased_success", bundle)
        } else {
            activity.showMessageDialog(message, true)
        }
    }
}
