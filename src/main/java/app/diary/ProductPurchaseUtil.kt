package app.diary

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment
import java.util.HashMap

/** The two diary plans the subscription page sells. */
enum class SubscriptionPlan { MONTHLY, QUARTERLY }

/**
 * A plan button of the diary subscription page: starts the Play purchase of that plan for the
 * page's camera. When Play listed no such product, the page's message dialog says so instead.
 */
class ProductPurchaseUtil(
    private val fragment: DiarySubscriptionFragment,
    private val products: HashMap<String, ProductDetails>,
    private val plan: SubscriptionPlan
) : View.OnClickListener {
    override fun onClick(v: View) {
        val details = fragment.findProductDetails(products, plan == SubscriptionPlan.QUARTERLY)
        if (details == null) {
            fragment.showMessageDialog("item unavailable", false)
            return
        }
        fragment.viewModel.launchBillingFlow(fragment.requireActivity(), fragment.cameraId, details)
    }
}

/** After the thank-you dialog of a purchase, the subscription page closes. */
class SubscriptionConfirmedHandler(private val fragment: DiarySubscriptionFragment) : () -> Unit {
    override fun invoke() {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}
