package app.camerasettings.plans

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.PlanFeatureActivity

/**
 * The plan feature tour's button: moves to the next feature page, and on the last page closes the
 * tour, returning to the screen of the camera [cameraId] that got the plan.
 */
class NextPageClickListener(private val activity: PlanFeatureActivity, private val cameraId: String) : View.OnClickListener {
    override fun onClick(view: View) {
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)
        val last = (pager.adapter?.itemCount ?: 1) - 1
        if (pager.currentItem < last) {
            pager.currentItem = pager.currentItem + 1
        } else {
            activity.finish()
        }
    }
}
