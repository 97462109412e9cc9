/*
 * Starts the store purchase flow for one product on behalf of one camera. It takes the first
 * offer's token, stops with a toast if there is none, logs the request, and builds the product
 * params. If a recorded purchase already has this camera as its profile id, the flow becomes an
 * update of that subscription, with a replacement mode chosen by comparing the old and new plan
 * tiers. Otherwise it is a new purchase under the current user's id. The finished params go to the
 * view model's billing lifecycle to launch.
 */
package app.camerasettings.plans

import app.manager.ContextHolder
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.purchase.CarePageActivity
import org.json.JSONObject

class LaunchBillingFlowAction(
    private val viewModel: CarePageViewModel,
    private val productDetails: ProductDetails,
    private val cameraId: String,
    private val activity: CarePageActivity
) {
    fun run() {
        // Only the first subscription offer is used. A null offer list or a null token gives an
        // empty string, which the next check turns into a toast and an early return.
        val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""

        if (offerToken.isEmpty()) {
            viewModel._toastMessageLiveData.value = "offerToken is empty..."
            return
        }
        viewModel.logTag
        productDetails.toString()
        viewModel.logTag

        viewModel.logPurchaseMessageDefault(cameraId, "launchBillingFlow() $productDetails")
        viewModel.logPurchaseMessageDefault(cameraId, "launchBillingFlow() offerToken: $offerToken")

        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()

        val builder = BillingFlowParams.newBuilder()

        // An existing purchase for this camera is replaced instead of bought anew
        val oldPurchase = viewModel.purchasesLiveData.value?.firstOrNull { p ->
            val ids = p.accountIdentifiers
            ids?.obfuscatedProfileId == cameraId && p.products[0].startsWith("", false)
        }

        if (oldPurchase != null) {
            oldPurchase.toString()

            // The update keeps the account id stored on the old purchase and falls back to a fixed
            // text when that purchase has no account identifiers.
            val accountId = oldPurchase.accountIdentifiers?.obfuscatedAccountId ?: "null accountIdentifiers"
            val purchaseToken = oldPurchase.purchaseToken

            val oldTierParts = oldPurchase.products[0].split(*charArrayOf())
            val newTierParts = productDetails.productId.split(*charArrayOf())

            // A tier is the third part of each product id. If either id has fewer than three
            // parts, mode 0 is used.
            val finalMode = if (oldTierParts.size >= 3 && newTierParts.size >= 3) {
                val oldTier = oldTierParts[2]
                val newTier = newTierParts[2]

                // The trial flag comes from the camera's saved plans, and JSON that cannot be read
                // leaves it false. Any other failure, such as a failed camera lookup, makes the
                // mode -1.
                val mode = try {
                    val planData = ContextHolder.getInstance(viewModel.application).getCamera(cameraId)
                    val savePlans: String = planData.mSavePlansV2
                    var isTrial = false
                    try {
                        val json = JSONObject(savePlans)
                        val ultra = json.optJSONObject("LOLCARE")
                        isTrial = ultra?.optBoolean("isTrial") ?: false
                    } catch (_: Exception) {}

                    viewModel.comparePlanTier(oldTier, newTier, isTrial)
                } catch (e: Exception) {
                    e.message
                    -1
                }

                // A -1 mode, whether comparePlanTier returned it or a failure produced it, is
                // shown as a toast and replaced by 0, so the flow still launches.
                if (mode == -1) {
                    viewModel._toastMessageLiveData.value =
                        "setUpdateParams() replacement mode = $mode"
                    0
                } else mode
            } else 0

            val oldUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(purchaseToken)
                .setReplaceProrationMode(finalMode)
                .build()

            builder.apply {
                setObfuscatedAccountId(accountId)
                setObfuscatedProfileId(cameraId)
                setProductDetailsParamsList(listOf(productParams))
                setSubscriptionUpdateParams(oldUpdateParams)
            }

            viewModel.logPurchaseMessage(
                cameraId,
                "launchBillingFlow() update previous purchase. setObfuscatedAccountId(): $accountId setObfuscatedProfileId(): $cameraId $oldPurchase",
                ""
            )
        } else {
            // A new purchase uses the signed-in user's object id as its account id, or a fixed
            // text when no user is present.
            val accountId = viewModel.userSession.currentUser?.objectId ?: "empty user id"

            builder.apply {
                setObfuscatedAccountId(accountId)
                setObfuscatedProfileId(cameraId)
                setProductDetailsParamsList(listOf(productParams))
            }

            viewModel.logPurchaseMessage(
                cameraId,
                "launchBillingFlow() new purchase. setObfuscatedAccountId(): $accountId setObfuscatedProfileId(): $cameraId",
                ""
            )
        }

        viewModel.billingLifecycle.launchBillingFlow(activity, builder.build())
    }
}
