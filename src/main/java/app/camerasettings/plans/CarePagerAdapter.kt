/*
 * Feeds a ViewPager2 one fragment per plan page: the page count comes from the selector's
 * subscription, and each page is a CarePageFragment built from its position alone.
 */
package app.camerasettings.plans

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.teltavio.lollipop.purchase.CarePageActivity

class CarePagerAdapter(
    activity: CarePageActivity,
    private val planSource: CarePageSubscriptionSelector
) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = planSource.subscription.getCount()

    override fun createFragment(position: Int): Fragment {
        return CarePageFragment.Companion.newInstance(position)
    }
}
