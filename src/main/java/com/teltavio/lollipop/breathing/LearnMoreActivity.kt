/*
 * Shows three swipeable help pages with matching tabs. A ViewPager2 is backed by PageAdapter, and
 * TabLayoutMediator keeps the tab titles in step with the pager positions. The page that opens
 * first comes from the "PAGE" intent extra.
 */
package com.teltavio.lollipop.breathing

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.breathing.FeatureFragment
import app.breathing.MonitoringFragment
import app.breathing.ViewCacheFragment
import com.teltavio.lollipop.R
import com.google.android.material.tabs.TabLayoutMediator
import com.teltavio.lollipop.databinding.LearnMoreBinding

class LearnMoreActivity : AppCompatActivity() {

    lateinit var binding: LearnMoreBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup UI
        binding = LearnMoreBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Adapter
        binding.pager.adapter = PageAdapter(this)
        // Without a "PAGE" extra the pager opens at 1, the view-cache page.
        binding.pager.setCurrentItem(intent.getIntExtra("PAGE", 1))

        // These titles must follow the same position order as createFragment, or a tab would show
        // another page's title.
        TabLayoutMediator(binding.tab, binding.pager) { tab, position ->
            when (position) {
                0 -> tab.setText(R.string.tab_monitoring)
                1 -> tab.setText(R.string.tab_view_cache)
                2 -> tab.setText(R.string.tab_features)
            }
        }.attach()
    }

    inner class PageAdapter(fa: AppCompatActivity) : FragmentStateAdapter(fa) {
        /**
         * This count must match the number of positions handled both here and in the tab titles.
         */
        override fun getItemCount(): Int = 3
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> MonitoringFragment()
                1 -> ViewCacheFragment()
                2 -> FeatureFragment()
                else -> ViewCacheFragment()
            }
        }
    }

    companion object {
    }
}
