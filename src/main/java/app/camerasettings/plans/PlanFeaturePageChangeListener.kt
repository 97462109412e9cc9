/*
 * Relabels the next-page button whenever the pager settles on a page. The last page gets one
 * string, and every other page gets another.
 */
package app.camerasettings.plans

import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.PlanFeatureActivity

class PlanFeaturePageChangeListener(
    val activity: PlanFeatureActivity,
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {

        // With pageCount fixed at 6, only position 5 counts as the last page, so the pager must
        // hold six pages for the final label to show.
        val buttonText = if (position == pageCount - 1) {
            R.string.plan_feature_page_change_listener_text
        } else {
            R.string.tutorial_dialog_fragment_text
        }
        activity
            .findViewById<Button>(R.id.next_page_button)
            .setText(activity.getString(buttonText))
    }

    val pageCount = 6
}
