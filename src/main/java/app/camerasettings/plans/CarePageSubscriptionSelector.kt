/*
 * Picks the pager strategy from the plan held before. No plan and Ultra Pro share one adapter
 * class, with variants 0 and 1, and any plan without a case gets the placeholder adapter.
 * activeIndex and isSelected start at 0 and false.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.purchase.CarePageActivity

class CarePageSubscriptionSelector(previousSubscription: PlanType, activity: CarePageActivity) {
    var subscription: CarePageSubscription =
        when (previousSubscription) {
            PlanType.NONE -> CarePlanPagerAdapter(activity, 0)
            PlanType.ULTRA_CARE -> MainPagerAdapter(activity)
            PlanType.ELITE_CARE -> TrialPagerAdapter(activity)
            PlanType.BREATH_CARE -> CarePlanPagerHelper(activity)
            PlanType.ULTRA_PRO -> CarePlanPagerAdapter(activity, 1)
            else -> PlaceholderPagerAdapter(activity)
        }

    var activeIndex = 0

    var isSelected = false

    fun getLabel(position: Int): String {
        return subscription.getPlanName(position)
    }
}
