package app.breathing

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.breathing.CameraAngleGuideFragment

/**
 * Highlights the step for the selected guide page. The current step gets full opacity and the
 * others get 0.2.
 */
internal class CameraAngleGuidePageListener(
    private val fragment: CameraAngleGuideFragment,
) : ViewPager2.g_2() {
    /**
     * Pages 0 to 2 map to steps 1 to 3, and other positions change nothing. The binding must be
     * non-null, so this only works while the view exists.
     */
    override fun c(position: Int) {
        when (position) {
            0 -> {
                fragment.binding!!.stepIndicator1.alpha = 1f
                fragment.binding!!.stepIndicator2.alpha = 0.2f
                fragment.binding!!.stepIndicator3.alpha = 0.2f
                fragment.binding!!.stepLabel1.alpha = 1f
                fragment.binding!!.stepLabel2.alpha = 0.2f
                fragment.binding!!.stepLabel3.alpha = 0.2f
                // INVISIBLE keeps the button's space, so the layout does not shift. The button
                // becomes visible only on the last page.
                fragment.binding!!.finishButton.visibility = View.INVISIBLE
            }
            1 -> {
                fragment.binding!!.stepIndicator1.alpha = 0.2f
                fragment.binding!!.stepIndicator2.alpha = 1f
                fragment.binding!!.stepIndicator3.alpha = 0.2f
                fragment.binding!!.stepLabel1.alpha = 0.2f
                fragment.binding!!.stepLabel2.alpha = 1f
                fragment.binding!!.stepLabel3.alpha = 0.2f
                fragment.binding!!.finishButton.visibility = View.INVISIBLE
            }
            2 -> {
                fragment.binding!!.stepIndicator1.alpha = 0.2f
                fragment.binding!!.stepIndicator2.alpha = 0.2f
                fragment.binding!!.stepIndicator3.alpha = 1f
                fragment.binding!!.stepLabel1.alpha = 0.2f
                fragment.binding!!.stepLabel2.alpha = 0.2f
                fragment.binding!!.stepLabel3.alpha = 1f
                fragment.binding!!.finishButton.visibility = View.VISIBLE
            }
        }
    }
}
