/*
 * Fills the subscription page's quarterly and monthly buttons once product details arrive. The
 * button labels come from the view model's productsByPlan entries. The click handlers instead
 * receive the map passed in here, wrapped in ProductPurchaseUtil together with the matching plan.
 * The quarterly label has two lines of different sizes: a full price and an approximate daily
 * price. The monthly label is one plain line. A missing product or usable pricing phase leaves
 * that button's text blank.
 */
package app.diary

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment
import com.google.android.material.button.MaterialButton
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.HashMap

/**
 * 使用GP SDK提供的Product Detail格式化價錢，更新月與季訂閱按鈕上的價錢呈現。
 */
class DiarySubscriptionPricesUpdater(private val fragment: DiarySubscriptionFragment) : Function1<HashMap<String, ProductDetails>, Unit> {
    override fun invoke(products: HashMap<String, ProductDetails>) {
        fragment.hideProgress()
        (fragment.findCachedViewById(R.id.button_3months) as MaterialButton).let {
            // Takes the first offer, then the first pricing phase whose ISO 8601 billing period is
            // not one week (P1W). Any one-week phase listed earlier is skipped in favour of the
            // next phase.
            it.text = fragment.viewModel.productsByPlan["diary_gp1.v1.l3.quarter"]?.subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.find { pricingPhase -> pricingPhase.billingPeriod != "P1W" }?.let { pricingPhase ->
                val individualSpannable = SpannableString("${pricingPhase.formattedPrice} ${pricingPhase.priceCurrencyCode} / ${fragment.formatBillingPeriod(pricingPhase)}")
                val dailySpannable = SpannableString(
                    buildString {
                        append("(")
                            .append(fragment.getString(R.string.approximately))
                            .append(" ")
                            .append(
                                NumberFormat.getNumberInstance().apply {
                                    // FLOOR rounding to two digits means the daily figure is never
                                    // shown above the true quotient, and the 90 below counts a
                                    // quarter as 90 days. Example: 269990000 micros gives 269.99 /
                                    // 90 ≈ 2.99989, which is shown as 2.99 in the default locale's
                                    // number format.
                                    maximumFractionDigits = 2
                                    roundingMode = RoundingMode.FLOOR
                                }.format(pricingPhase.priceAmountMicros / 1000000F / 90)
                            )
                            .append(" ")
                            .append(pricingPhase.priceCurrencyCode)
                            .append(" / day)")
                    }
                )
                // The sizes are in dp because the second argument is true: 18 for the full price
                // and 11 for the daily line. Each span covers its whole string.
                individualSpannable.setSpan(AbsoluteSizeSpan(18, true), 0, individualSpannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                dailySpannable.setSpan(AbsoluteSizeSpan(11, true), 0, dailySpannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                SpannableStringBuilder().append(individualSpannable).append("\n").append(dailySpannable)
            } ?: SpannableString("")
        }

        (fragment.findCachedViewById(R.id.button_3months) as MaterialButton).setOnClickListener(null)
        (fragment.findCachedViewById(R.id.button_3months) as MaterialButton).setOnClickListener(ProductPurchaseUtil(fragment, products, SubscriptionPlan.QUARTERLY))
        (fragment.findCachedViewById(R.id.button_1month) as MaterialButton).let {
            it.text = fragment.viewModel.productsByPlan["diary_gp1.v1.l1.month"]?.subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.find { pricingPhase -> pricingPhase.billingPeriod != "P1W" }?.let { pricingPhase ->
                "${pricingPhase.formattedPrice} ${pricingPhase.priceCurrencyCode} / ${fragment.formatBillingPeriod(pricingPhase)}"
            } ?: ""
        }
        (fragment.findCachedViewById(R.id.button_1month) as MaterialButton).setOnClickListener(null)
        (fragment.findCachedViewById(R.id.button_1month) as MaterialButton).setOnClickListener(ProductPurchaseUtil(fragment, products, SubscriptionPlan.MONTHLY))
    }
}
