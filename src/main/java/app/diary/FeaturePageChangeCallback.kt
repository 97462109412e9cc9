package app.diary

import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment

class FeaturePageChangeCallback(private val fragment: DiarySubscriptionFragment) : ViewPager2.OnPageChangeCallback() {
    /**
     * Starts idle, so page scrolls that no drag started are ignored until the user drags.
     */
    private var scrollState = ViewPager2.SCROLL_STATE_IDLE
    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
    }

    /**
     * Every drag frame cancels the pending auto-advance and reposts it, so auto-scrolling resumes
     * 2000 ms after the last drag movement.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Only act while the view pager is being dragged by the user
        if (scrollState != ViewPager2.SCROLL_STATE_DRAGGING) {
            return
        }

        // Swiping on the fourth page jumps back to the first page
        if ((fragment.findCachedViewById(R.id.feature_pager) as ViewPager2).currentItem == 3 &&
            position == (fragment.findCachedViewById(R.id.feature_pager) as ViewPager2).currentItem
        ) {
            (fragment.findCachedViewById(R.id.feature_pager) as ViewPager2).setCurrentItem(0)
        }

        // Restart the auto-scroll timer.
        fragment.clearPendingRunnable()
        fragment.clearPendingRunnable()
        fragment.pendingRunnable = Runnable { fragment.animatePager() }.also {
            fragment.handler.postDelayed(it, 2000L)
        }
    }
}
