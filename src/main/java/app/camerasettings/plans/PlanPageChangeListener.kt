/*
 * Keeps the care page activity's subscription selector in step with the pager by reporting each
 * page change and then storing the new index.
 */
package app.camerasettings.plans

import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.purchase.CarePageActivity

class PlanPageChangeListener(private val activity: CarePageActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val viewModel = activity.subscriptionSelector!!
        // This must run before activeIndex is overwritten so the old index is passed; the !!
        // throws if subscriptionSelector is null.
        viewModel.subscription.onRangeChanged(viewModel.activeIndex, position)
        activity.subscriptionSelector!!.activeIndex = position
    }
}
