package app.camerasettings.plans

import android.view.ViewTreeObserver
import android.widget.ScrollView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.CarePageActivity

/**
 * Reports how far down the care page the user has scrolled, each time a new deepest percentage is
 * reached.
 */
class ScrollChangedListener(private val activity: CarePageActivity) : ViewTreeObserver.OnScrollChangedListener {
    private var maxPercentage = 0

    override fun onScrollChanged() {
        val scrollView = activity.findViewById<ScrollView>(R.id.scrollView2) ?: return
        val range = (scrollView.getChildAt(0)?.height ?: 0) - scrollView.height
        if (range <= 0) return
        val percentage = scrollView.scrollY * 100 / range
        if (percentage > maxPercentage) {
            maxPercentage = percentage
            activity.logScrollPercentage(percentage)
        }
    }
}
