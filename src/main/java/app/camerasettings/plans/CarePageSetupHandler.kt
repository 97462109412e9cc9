/*
 * Given a PlanType, builds the care purchase screen on the activity. It creates a subscription
 * selector, stores it on the activity, and wires the card pager to its adapter, tabs and page
 * callbacks before preselecting a card from the activity's plan number. It then fills the
 * animation pager and its dot indicator, routes purchase button clicks, builds the policy text
 * with a coloured clickable link, dismisses the progress dialog and starts a purchase history
 * query.
 */
package app.camerasettings.plans

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import app.melvavex.ClickRouter
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.CarePageActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import kotlinx.coroutines.launch

class CarePageSetupHandler(
    private val activity: CarePageActivity
) : (PlanType) -> Unit {
    override fun invoke(data: PlanType) {
        data.string

        // The selector is stored on the activity first because CarePageChangeListener, registered
        // below, reads it from there with a non-null assertion whenever a page is selected.
        activity.subscriptionSelector = CarePageSubscriptionSelector(data, activity)
        val selector = activity.subscriptionSelector!!
        activity.findViewById<ViewPager2>(R.id.card_pager).apply {
            adapter = CarePagerAdapter(activity, selector)
            activity.findViewById<ViewPager2>(R.id.card_pager).registerOnPageChangeCallback(
                PlanPageChangeListener(activity)
            )
        }

        activity.findViewById<ViewPager2>(R.id.card_pager)
            .apply {
                selector.subscription.attachPager(this)

                val tabLayout = activity.findViewById<TabLayout>(R.id.tab_layout)
                tabLayout.addOnTabSelectedListener(TabSelectionListener(activity))
                // The tab configuration lambda is empty, so the mediator creates one tab per page
                // with no text or icon set here.
                TabLayoutMediator(tabLayout, this) { _, _ ->
                }
                    .attach()
            }

        // Picks the card to show first from the activity's plan number; for example
        // "LOLCARE-PREMIUMPRO-ANNUALLY" gives page 1, and any unmatched value, like the elite
        // plan, gives page 2.
        val index = when (activity.planNo) {
            "LOLCARE-ULTRACARE-ANNUALLY" -> 0
            "LOLCARE-PREMIUMPRO-ANNUALLY" -> 1
            "LOLCARE-ELITEPRO-ANNUALLY" -> 2
            else -> 2
        }

        activity.findViewById<ViewPager2>(R.id.card_pager)
            .setCurrentItem(index)

        activity.findViewById<ViewPager2>(R.id.animation_pager).apply {
            adapter =
                AnimationPagerAdapter(activity)
        }
        activity.findViewById<WormDotsIndicator>(R.id.animation_indicator)
            .setViewPager2(
                activity.findViewById(R.id.animation_pager)
            )
        activity.findViewById<ViewPager2>(R.id.animation_pager).apply {
            registerOnPageChangeCallback(
                CarePageChangeListener(activity)
            )
        }

        activity.findViewById<Button>(R.id.purchase_button)
            .setOnClickListener(
                ClickRouter(activity, 23)
            )

        val builder = SpannableStringBuilder()
        val text = activity.getString(R.string.subscription_product_policy_description)
        // Both placeholders in the policy description receive the same store name.
        val finalText = String.format(text, "Google Play", "Google Play")
        builder.append(finalText)
        val colorSpan = ForegroundColorSpan(activity.resources.getColor(R.color.notice_color, activity.theme))
        // Offset where the policy link will begin, so the colour span below covers exactly the
        // appended part.
        val start = builder.length

        val policyText = " ${activity.getString(R.string.view_policy)}"
        val spannable = SpannableString(policyText)
        val clickableSpan = CarePolicySpan(activity)
        // The clickable span starts at index 1 so the leading space separating it from the
        // description is not tappable.
        spannable.setSpan(
            clickableSpan, 1, policyText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        builder.append(spannable)
        // Colour only the appended policy link
        builder.setSpan(
            colorSpan,
            start,
            builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        activity.findViewById<TextView>(R.id.privacy_term_text).apply {
            this.text = builder
            // Without LinkMovementMethod the clickable span would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        activity.dismissProgressDialog()

        val viewModel = activity.viewModel

        // The query runs in the view model scope; the also block runs as soon as launch returns,
        // not after the query finishes, so the scroll listener is attached immediately.
        viewModel.viewModelScope.launch {
            QueryPurchaseHistoryAction(viewModel).run()
        }.also {
            activity.findViewById<ScrollView>(R.id.scrollView2).apply {
                viewTreeObserver.addOnScrollChangedListener(
                    ScrollChangedListener(activity)
                )
            }
        }
    }
}
