/*
 * Relabels the welcome dialog's action button whenever the pager settles on a page: the last page
 * shows the OK text and every other page shows the next text.
 */
package com.teltavio.lollipop.veltenia

import android.widget.Button

import androidx.viewpager2.widget.ViewPager2

import com.teltavio.lollipop.R

internal class PageChangeCallback(
        private val pager: ViewPager2, private val fragment: VelteNiaWelcomeFragment) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        // With no adapter the count falls back to 1, so last becomes 0.
        val last = (pager.adapter?.itemCount ?: 1) - 1
        fragment.requireView().findViewById<Button>(R.id.button_action).text = if (position == last)
            fragment.getString(R.string.button_ok)
        else
            fragment.getString(R.string.next)
    }
}
