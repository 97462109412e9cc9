/*
 * Full-screen dialog that pages through three IntroFragment pages in a ViewPager2 with a tab
 * indicator. onViewCreated stretches the dialog window, then installs the adapter, registers a
 * PageChangeCallback that relabels the action button, and attaches a TabLayoutMediator. It then
 * wires the action and back buttons to shared click handlers. All of these lookups rely on the
 * layout inflated in onCreateView.
 */
package com.teltavio.lollipop.veltenia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import app.listeners.ClickDispatcher2
import app.veltenia.ClickDispatcher
import app.veltenia.IntroFragment

import com.teltavio.lollipop.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class VelteNiaWelcomeFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created; theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dlg = dialog
        if (dlg != null) {
            val wnd = dlg.window
            // Setting MATCH_PARENT in both directions makes the dialog fill the screen; the step
            // is skipped when the fragment is shown without a dialog.
            wnd?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        requireView().findViewById<ViewPager2>(R.id.pager).also {
            it.adapter = PagerAdapter(this)
            // The callback calls requireView on every page change.
            it.registerOnPageChangeCallback(PageChangeCallback(it, this))
            // The empty tab configurator gives the tabs no text or icons, so they act only as a
            // page indicator.
            TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tab_layout), it) { _, _ -> }.attach()
        }

        // shared click handlers; the number selects the action they run
        requireView().findViewById<Button>(R.id.button_action).setOnClickListener(ClickDispatcher2(this, 24))
        requireView().findViewById<ImageView>(R.id.action_back).setOnClickListener(ClickDispatcher(this, 0))
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_welcome_sleep_log, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs a fresh findViewById on each call and returns null while the fragment has no view.
     */
    fun findViewCached(id: Int): View? = view?.findViewById(id)

    private inner class PagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        override fun createFragment(position: Int): Fragment = IntroFragment.newInstance(position)

        // Fixed at three pages, so PageChangeCallback treats position 2 as the last page.
        override fun getItemCount(): Int = 3
    }
}
