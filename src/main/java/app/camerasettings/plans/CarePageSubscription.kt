/*
 * Base class for the purchase page's pager strategies. Subclasses answer by pager position, while
 * the shared helpers read the activity view model's product details cache. Keys are matched by
 * substring, so the first key that contains a plan's tag decides the result.
 */
package app.camerasettings.plans

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.CarePageActivity
import java.util.TreeMap

abstract class CarePageSubscription(val activity: CarePageActivity) {

    /**
     * Scans the cache in its own iteration order and formats one pricing phase of the first
     * matching key. Plans without a case use "-1" as their tag.
     */
    fun buildPriceLabel(selectedPlan: PlanType): String {
        for ((key, details) in activity.viewModel.productDetailsCache) {

            val targetClass = when (selectedPlan) {
                PlanType.BREATH_CARE -> "breath_care"
                PlanType.ULTRA_CARE -> "ultra_care"
                PlanType.ELITE_CARE -> "elite_care"
                PlanType.ULTRA_PRO -> "l2"
                PlanType.ELITE_PRO -> "l3"
                else -> "-1"
            }

            if (key.contains(targetClass)) {

                val offers = details.subscriptionOfferDetails
                if (offers != null) {
                    // Only the first offer is read, and the method returns at its first phase that
                    // is not weekly, so later phases are never looked at.
                    for (i in offers[0].pricingPhases.pricingPhaseList.indices) {

                        val offerDetailsList = offers[0].pricingPhases.pricingPhaseList[i]

                        if ("P1W" == offerDetailsList.billingPeriod)
                            continue

                        // For "US$9.99" the split gives ["US", "9.99"], so the label starts
                        // "$9.99". A price with no dollar sign gives one piece and is shown
                        // unchanged.
                        val filteredPrice = offerDetailsList.formattedPrice
                            .split("$")

                        val displayPrice = if (filteredPrice.size >= 2) {
                            StringBuilder().apply {

                                append('$')
                                append(filteredPrice[1])

                            }.toString()
                        } else offerDetailsList.formattedPrice

                        // Periods other than monthly or yearly leave the text after the slash
                        // empty.
                        val period =
                            when (offerDetailsList.billingPeriod) {
                                "P1M" -> "1 Month"
                                "P1Y" -> "12 Months"
                                else -> ""
                            }

                        // For example "$9.99 USD / 1 Month".
                        return "$displayPrice ${offerDetailsList.priceCurrencyCode} / $period"
                    }
                }

                // Only the first product whose key matches the plan is used.
                return ""
            }
        }

        return ""
    }

    fun findProductByPlanId(planId: String): ProductDetails? {
        // Copies the cache into a TreeMap, so the search runs in ascending key order. The first
        // key containing planId wins, and the result is null when no key does.
        return TreeMap(activity.viewModel.productDetailsCache).entries.find { it.key.contains(planId) }?.value
    }

    /**
     * Only ever makes the badge visible; nothing here hides it again.
     */
    fun showBestSeller(view: View) {
        with(view) {
            findViewById<View>(R.id.iv_best_seller).visibility = View.VISIBLE
        }
    }

    abstract fun bindPage(fragment: CarePageFragment, position: Int)

    abstract fun getCount(): Int

    abstract fun bindButton(button: Button, position: Int, isAvailable: Boolean)

    abstract fun getPlanName(position: Int): String

    abstract fun bindView(position: Int, view: View)

    abstract fun bindText(textView: TextView, position: Int)

    /**
     * These change hooks do nothing by default, so subclasses override only the ones they need.
     */
    open fun onItemRemoved(position: Int) {}

    open fun onRangeChanged(position: Int, size: Int) {}

    open fun onPositionChanged(fromPosition: Int, toPosition: Int) {}

    abstract fun getProduct(position: Int): ProductDetails?

    fun productAt(position: Int): ProductDetails? = getProduct(position)

    abstract fun attachPager(pager: ViewPager2)
}
