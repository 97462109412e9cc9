/*
 * Pager helper that opens on page 1 and marks only page 1 as the best seller; both overrides are
 * final, so subclasses keep this behaviour.
 */
package app.camerasettings.plans

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.purchase.CarePageActivity

open class MainPagerAdapter(activity: CarePageActivity) : CarePlanPagerHelper(activity) {
    final override fun bindView(position: Int, view: View) {
        if (position == 1) {
            showBestSeller(view)
        }
    }

    final override fun attachPager(pager: ViewPager2) {
        pager.currentItem = 1
    }
}
