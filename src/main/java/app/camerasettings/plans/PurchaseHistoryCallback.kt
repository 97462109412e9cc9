/*
 * Bridges the callback from the billing library's purchase history query to a suspended coroutine.
 * On an OK response, the record list, which may be null, resumes the continuation. On any other
 * response, the failed result is posted to the lifecycle's billingError with a fixed label.
 */
package app.camerasettings.plans

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.teltavio.lollipop.purchase.BillingClientLifecycle
import kotlin.coroutines.Continuation

/**
 * Callback used to handle async callbacks from [queryPurchaseHistoryAsync]
 */
class PurchaseHistoryCallback(
    private val continuation: Continuation<List<PurchaseHistoryRecord?>?>,
    private val lifecycle: BillingClientLifecycle) : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord?>?) {
        val billingResponseCode = billingResult.responseCode
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            continuation.resumeWith(Result.success(purchaseHistoryRecordList))
        } else {
            // Report the failed result; the continuation is not resumed here.
            lifecycle.billingError.postValue(Pair("queryPurchaseHistory2()", billingResult))
        }
    }
}
