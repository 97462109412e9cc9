/*
 * Hosts a swipeable set of guide pages picked by a guide type from the launching intent, with a
 * page indicator bound to the pager and the toolbar title following the current page's slide
 * title. An intent flag decides whether the guide can be left freely. When it is set, no back
 * arrow is shown, back presses are ignored, and the only exit is a finish button that fades in on
 * the last page. Tapping it finishes the activity, first saving a read flag when the guide type is
 * 5.
 */
package com.teltavio.lollipop.usersettings

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.camera.dialog.ActionBarController
import app.media.AppUtils
import com.teltavio.lollipop.settings.GuideFragmentAdapter
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.CirclePageIndicator

/**
 * Implements an activity to hold the [ViewPager] of guide pages.
 */
class AssemblyGuideActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Read from the intent in onCreate and defaults to 1 when the extra is absent; it selects the
     * adapter's pages and, for 5, the flag saved on finish.
     */
    private var guideType: Int =
        DEFAULT_VALUE

    private var actionBar: ActionBarController? = null
    private lateinit var mPagerAdapter: GuideFragmentAdapter
    private lateinit var mViewPager: ViewPager
    private var showFinishButton = false
    private lateinit var mFinishButtonContainer: View

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_assembly_guide)

        guideType = intent.getIntExtra("AssemblyGuideActivity.GUIDE_TYPE", 1)
        showFinishButton = intent.getBooleanExtra("AssemblyGuideActivity.SHOW_FINISH_BTN", false)

        val toolRoot = findViewById<View>(R.id.action_bar_layout)
        actionBar = ActionBarController(this, toolRoot)
        if (!showFinishButton) {
            actionBar!!.showLeftIcon(R.drawable.baseline_arrow_back_24)
            actionBar!!.setLeftActionClickListener {
                onBackPressed()
            }
        }

        mViewPager = findViewById(R.id.pager)
        mPagerAdapter = GuideFragmentAdapter(
            this@AssemblyGuideActivity,
            supportFragmentManager, guideType
        )
        mViewPager.adapter = mPagerAdapter

        // Bind the page indicator to the view pager
        val circlePageIndicator: CirclePageIndicator = findViewById(R.id.indicator)
        circlePageIndicator.setViewPager(mViewPager)
        mViewPager.addOnPageChangeListener(this)

        mFinishButtonContainer = findViewById(R.id.bottom_button_container)
        findViewById<View>(R.id.btn_finish).setOnClickListener(this)
    }

    override fun onPageScrolled(i: Int, v: Float, pixels: Int) {
    }

    override fun onPageSelected(i: Int) {
        if (actionBar != null) {
            val title = mPagerAdapter.getSlideTitle(i)
            actionBar!!.setTitle(title)
        }

        //show the finish button when reach last page
        if (i == mPagerAdapter.count - 1 && showFinishButton) {
            // With 4 pages the last index is 3, so selecting page 3 with the flag set shows the
            // container, while any other page or an unset flag hides it. Swiping back off the last
            // page therefore hides it again. Clearing first stops a fade still running from an
            // earlier selection.
            mFinishButtonContainer.clearAnimation()
            val fadeAnimation: Animation =
                AnimationUtils.loadAnimation(this, R.anim.fade_in)
            mFinishButtonContainer.visibility = View.VISIBLE
            mFinishButtonContainer.startAnimation(fadeAnimation)
        } else {
            mFinishButtonContainer.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Sets the title of whatever page is current when the activity opens or returns, since the
        // title otherwise changes only in onPageSelected.
        val selectedIndex = mViewPager.currentItem
        //update the action bar title
        if (actionBar != null) {
            val title = mPagerAdapter.getSlideTitle(selectedIndex)
            actionBar!!.setTitle(title)
        }
    }

    override fun onPageScrollStateChanged(i: Int) {
    }

    override fun onBackPressed() {
        // Back is swallowed while finish-button mode is on, so the user must reach the last page
        // and tap finish.
        if (!showFinishButton) {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        if (guideType == 5) {
            AppUtils.saveBoolean(this, "announcement_safety_instruction_is_read", true)
        }
        finish()
    }
}
