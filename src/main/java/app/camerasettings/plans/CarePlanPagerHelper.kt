/*
 * Describes a fixed two-page plan pager in which position 0 is the Ultra Pro plan and position 1
 * is Elite Pro. Each override maps a page position to that plan's label, store product, page
 * content, title or button. Other positions get the NONE label, a null product, or no page
 * content. attachPager opens the pager on the second page, which is also the only one bindView
 * marks as best seller.
 */
package app.camerasettings.plans

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.purchase.CarePageActivity

open class CarePlanPagerHelper(activity: CarePageActivity) : CarePageSubscription(activity) {

    final override fun getCount(): Int = 2

    final override fun getPlanName(position: Int) = when (position) {
        0 -> buildPriceLabel(PlanType.ULTRA_PRO)
        1 -> buildPriceLabel(PlanType.ELITE_PRO)
        else -> buildPriceLabel(PlanType.NONE)
    }

    final override fun getProduct(position: Int): ProductDetails? = when (position) {
        0 -> findProductByPlanId("")
        1 -> findProductByPlanId("")
        else -> null
    }

    /**
     * Picks a presenter for the page's plan level, or null for any other position, in which case
     * nothing is bound. The steps run in a fixed order: clear the content, bind this helper as its
     * state, hide loading, refresh, then add the feature list.
     */
    final override fun bindPage(fragment: CarePageFragment, position: Int) {
        when (position) {
            0 -> {
                PlanContent.create(fragment, PlanLevel.ULTRA_PRO)
            }
            1 -> {
                PlanContent.create(fragment, PlanLevel.ELITE_PRO)
            }
            else -> null
        }?.let { presenter ->
            presenter.clearContent()
            presenter.bindState(this)
            presenter.hideLoading()
            presenter.refreshContent()
            presenter.bindFeatures()
        }
    }

    /**
     * Only the second page, Elite Pro, gets the best-seller mark; the method stays open, so a
     * subclass can change which pages show it.
     */
    override fun bindView(position: Int, view: View) {
        if (position == 1) {
            showBestSeller(view)
        }
    }

    final override fun bindText(view: TextView, position: Int) {
        when (position) {
            0 -> view.text = "Ultra Pro"
            1 -> view.text = "Elite Pro"
        }
    }

    final override fun bindButton(button: Button, position: Int, isTrial: Boolean) {
        val planName = when (position) {
            0 -> "Ultra Pro"
            1 -> "Elite Pro"
            else -> Unit
        }

        if (isTrial) {
            button.text = "$planName Free Trial"
        }
        button.text = planName.toString()
    }

    override fun attachPager(pager: ViewPager2) {
        pager.currentItem = 1
    }
}
