package app.camerasettings.plans

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.teltavio.lollipop.purchase.CarePageActivity

/**
 * The care page's feature animations: one FeatureFragment per feature, positions 0 to 7.
 */
class AnimationPagerAdapter(activity: CarePageActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 8

    override fun createFragment(position: Int): Fragment = FeatureFragment().apply {
        arguments = Bundle().apply { putInt("position", position) }
    }
}
