package app.camerasettings.plans

import com.android.billingclient.api.o_2

class QueryPurchaseHistoryAction(
    private val viewModel: CarePageViewModel
) {
    fun run() {
        val lifecycle = viewModel.billingLifecycle

        val params = o_2(o_2.a_2().apply {
            a = "subs"
        })

        lifecycle.billingClient.j(params, lifecycle)
    }
}
