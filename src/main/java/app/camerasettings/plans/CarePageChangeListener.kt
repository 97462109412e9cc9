/*
 * Reports each newly selected page to the selector's subscription along with the previously stored
 * position, then stores the new position in retryCount.
 */
package app.camerasettings.plans

import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.purchase.CarePageActivity

class CarePageChangeListener(
    private val activity: CarePageActivity,
): ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.subscriptionSelector!!
            .subscription
            .onPositionChanged(activity.retryCount,position)
        activity.retryCount = position
    }
}
