package app.breathing

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of the camera-angle guide: one PositionImageFragment per step, told its step by "position".
 */
class GuidePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        return PositionImageFragment().apply {
            arguments = bundleOf("position" to position)
        }
    }
}
