/*
 * Supplies four tip pages, one FeatureTipFragment for each position from 0 to 3.
 */
package app.diary

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class DiaryPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * Must match the four positions that FeatureTipFragment fills.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment =
        FeatureTipFragment.newInstance(position)
}
