/*
 * Supplies ViewPager pages from a list of fragments, in the order they were added. Page i is
 * fragments[i], and the page count is the list size.
 */
package com.teltavio.lollipop.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()

    fun addFragments(array: ArrayList<Fragment>) {
        // Appends the fragments without calling notifyDataSetChanged.
        fragments.addAll(array)
    }

    override fun getItem(i: Int): Fragment {
        return fragments[i]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
