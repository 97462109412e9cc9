/*
 * Supplies a ViewPager2 with six pages. Each page is a new CarePlanPageFragment whose arguments
 * carry its zero-based page index under the "position" key.
 */
package app.camerasettings.plans

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.teltavio.lollipop.purchase.PlanFeatureActivity

class FeaturePagerAdapter(activity: PlanFeatureActivity) : FragmentStateAdapter(activity) {

    val pageCount = 6  // Number of pages in the ViewPager2
    override fun getItemCount(): Int {

        return pageCount
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = CarePlanPageFragment()
        val args = Bundle()
        args.putInt("position", position)
        fragment.arguments = args
        return fragment
    }
}
