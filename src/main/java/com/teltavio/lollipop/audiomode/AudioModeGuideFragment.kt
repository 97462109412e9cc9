/*
 * Shows a swipeable guide whose pages come from a resource array. onCreate builds one
 * AudioModeGuideContentFragment per non-empty entry and hands the list to a ViewPagerAdapter.
 * onCreateView binds that adapter and a CirclePageIndicator to the ViewPager. Page selections come
 * back through onPageSelected, and a help click on a page reaches onClick, which asks
 * changeListener for page 0.
 */
package com.teltavio.lollipop.audiomode

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.ViewPagerAdapter
import com.teltavio.lollipop.adapter.item.GuideItem
import com.teltavio.lollipop.widget.CirclePageIndicator

class AudioModeGuideFragment : Fragment(), ViewPager.OnPageChangeListener,
        AudioModeGuideContentFragment.OnHelpClickListener {

    companion object {
        private val TAG = "AudioModeGuideFragment"
        // Shared instance, created on first access
        val instance: AudioModeGuideFragment by lazy { AudioModeGuideFragment() }
    }

    private var viewPager: ViewPager? = null
    private var mAdapter: ViewPagerAdapter? = null
    private var changeListener: AudioModeCallbacks.OnFragmentChangeListener? = null
    /**
     * Index i is the page at pager position i: initData fills this list, the adapter shows it and
     * onPageSelected reads it by position.
     */
    private val fragments = ArrayList<Fragment>()
    private var currentPage = -1

    fun setOnChangeFragmentListener(
        listener: AudioModeCallbacks.OnFragmentChangeListener
    ) {
        changeListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across configuration changes, so initData does not run again and the next
        // onCreateView reuses the same pages and adapter.
        retainInstance = true
        initData()
        mAdapter = ViewPagerAdapter(childFragmentManager).apply {
            addFragments(fragments)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_audio_mode_guide, container, false)
        viewPager = root.findViewById<ViewPager>(R.id.audio_mode_guide_view_page)
            .apply {
                adapter = mAdapter
                addOnPageChangeListener(this@AudioModeGuideFragment)
            }

        val indicator = root.findViewById<CirclePageIndicator>(R.id.indicator)
            .apply {
                setDotResource(R.drawable.dot_white_with_navy_blue)
                setViewPager(this@AudioModeGuideFragment.viewPager)
            }
        return root
    }

    override fun onResume() {
        super.onResume()
        // The safe-call makes this delayed reset do nothing if onDestroyView has cleared the pager
        // within the 100 ms.
        viewPager?.postDelayed({
            viewPager?.setCurrentItem(0, false)
        }, 100)
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
        viewPager?.setCurrentItem(0, false)
    }

    private fun initData() {
        fragments.clear()
        // Each entry is the id of another typed array describing one page; entries with no
        // resource id read as -1 and are dropped by the next filter.
        val typedArray = resources.obtainTypedArray(R.array.help_item_audio_monitor_list)
        (0 until typedArray.length()).map { index ->
            typedArray.getResourceId(index, -1)
        }.filter {
            it >= 0
        }.map {
            resources.obtainTypedArray(it)
        }.filter {
            // Empty inner arrays are recycled and dropped here; for non-empty ones the || stops
            // before run, so they go on to GuideItem without being recycled.
            it.length() > 0 || run { it.recycle(); false }
        }.forEach {
            val fragment = AudioModeGuideContentFragment().apply {
                setGuideItem(GuideItem(it))
                setOnHelpClickListener(this@AudioModeGuideFragment)
            }
            fragments.add(fragment)
        }

        Log.d(TAG, "initData mItemList count ${fragments.size}")
        typedArray.recycle()
    }

    override fun onClick(v: View?) {
        if (v!!.tag == AudioModeGuideContentFragment.getHelpButtonTag()) {
            changeListener?.onPageChanged(0)
        }
    }


    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(pos: Int) {
        Log.d(TAG, "onPageSelected position: $pos")
        val fragment = fragments[pos]
        if (fragment is AudioModeGuideContentFragment) {
            // If the page shows its hint, its position is recorded; otherwise every content page
            // hides its help button.
            if (fragment.tryShowHint()) {
                currentPage = pos
            } else {
                resetContentFragments()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    private fun resetContentFragments() {
        fragments.forEach {
            if (it is AudioModeGuideContentFragment) {
                it.hideHelpButton()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the listener and the pager so the retained fragment does not keep the destroyed
        // view; onCreateView sets both up again.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared instance outlives its activity; showGuide sets the listener again.
        changeListener = null
    }
}
