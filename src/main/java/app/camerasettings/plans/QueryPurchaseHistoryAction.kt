/*
 * Asks the billing client for the subscription purchase history. The lifecycle object itself is
 * passed as the listener, so the results arrive there asynchronously.
 */
package app.camerasettings.plans

import com.android.billingclient.api.QueryPurchaseHistoryParams

class QueryPurchaseHistoryAction(
    private val viewModel: CarePageViewModel
) {
    fun run() {
        val lifecycle = viewModel.billingLifecycle

        val params = QueryPurchaseHistoryParams.newBuilder()
            .setProductType("subs")
            .build()

        lifecycle.billingClient.queryPurchaseHistoryAsync(params, lifecycle)
    }
}
