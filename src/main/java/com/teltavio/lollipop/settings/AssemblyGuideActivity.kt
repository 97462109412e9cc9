/*
 * Shows a paged guide built by AssemblyPagerAdapter, with a dot indicator and a toolbar title that
 * follows the current page. Intent extras choose the guide type and a finish mode. In finish mode
 * the close icon is omitted, back is ignored, and the finish button slides in only on the last
 * page. The finish button closes the screen, and for guide type 5 it first stores a read flag in
 * preferences.
 */
package com.teltavio.lollipop.settings

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.teltavio.lollipop.ActionBarHelper
import com.teltavio.lollipop.R
import com.teltavio.lollipop.utils.AnimationHelper
import com.teltavio.lollipop.utils.PreferenceUtils
import com.teltavio.lollipop.widget.CirclePageIndicator

class AssemblyGuideActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    companion object {
    }

    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: AssemblyPagerAdapter
    private var toolbarHelper: ActionBarHelper? = null
    private lateinit var pageIndicator: CirclePageIndicator
    private var guideType = 0
    private lateinit var finishButtonContainer: View
    private var showFinishButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_assembly_viewer)

        // Defaults to guide type 1 with finish mode off when the extras are missing.
        guideType = intent.getIntExtra("AssemblyGuideActivity.GUIDE_TYPE", 1)
        showFinishButton = intent.getBooleanExtra("AssemblyGuideActivity.SHOW_FINISH_BTN", false)

        toolbarHelper = ActionBarHelper(this, findViewById(R.id.toolbar))
        toolbarHelper?.apply {
            // The close icon is set only outside finish mode. In finish mode the user has to reach
            // the last page.
            if (!showFinishButton) {
                setLeftIcon(R.drawable.ic_close)
                setLeftActionClickListener(View.OnClickListener {
                    onBackPressed()
                })
            }
        }

        viewPager = findViewById<ViewPager>(R.id.pager)
        pagerAdapter = AssemblyPagerAdapter(this, supportFragmentManager, guideType)
        viewPager.adapter = pagerAdapter

        pageIndicator = findViewById<CirclePageIndicator>(R.id.indicator)
        pageIndicator.setViewPager(viewPager)

        viewPager.addOnPageChangeListener(this)

        finishButtonContainer = findViewById(R.id.bottom_button_container)
        findViewById<View>(R.id.finish_button).setOnClickListener(this)

    }

    override fun onResume() {
        super.onResume()

        val currentItem = viewPager.currentItem

        toolbarHelper?.apply {
            // ViewPager does not call onPageSelected for the page shown at start, so the title is
            // set here.
            setTitle(pagerAdapter.getTitleRes(currentItem))
        }

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        toolbarHelper?.apply {
            setTitle(pagerAdapter.getTitleRes(position))
        }

        // With 4 pages, only position 3 in finish mode animates the button in. Every other page
        // hides it.
        if (position == (pagerAdapter.count - 1) && showFinishButton) {
            AnimationHelper.animateIn(finishButtonContainer, this)
        } else {
            finishButtonContainer.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // In finish mode back does nothing, which leaves the finish button as the only exit.
        if (!showFinishButton) {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // safety instruction guide
        if (guideType == 5) {
            PreferenceUtils.putBoolean(this, "announcement_safety_instruction_is_read", true)
        }
        finish()
    }
}
