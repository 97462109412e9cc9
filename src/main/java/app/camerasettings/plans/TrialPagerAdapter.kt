/*
 * Behaves exactly like MainPagerAdapter, which it extends without any overrides.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.purchase.CarePageActivity

class TrialPagerAdapter(activity: CarePageActivity) : MainPagerAdapter(activity)
