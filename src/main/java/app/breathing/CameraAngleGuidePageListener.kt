/*
 * Highlights the instruction that matches the current page of the three-page camera-angle guide.
 * On each page change it sets the selected step's number and text to full opacity and dims the
 * other two to 0.2. It shows the "got it" view only on the last page.
 */
package app.breathing

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.breathing.CameraAngleGuideFragment

internal class CameraAngleGuidePageListener(
    private val fragment: CameraAngleGuideFragment,
) : ViewPager2.OnPageChangeCallback() {
    /**
     * Position is zero-based, and any position outside 0..2 leaves the views as they were. The
     * binding is read with !!, so this must fire only while the guide fragment's view exists.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                fragment.binding!!.tvInstructionNumber1.alpha = 1f
                fragment.binding!!.tvInstructionNumber2.alpha = 0.2f
                fragment.binding!!.tvInstructionNumber3.alpha = 0.2f
                fragment.binding!!.tvInstruction1.alpha = 1f
                fragment.binding!!.tvInstruction2.alpha = 0.2f
                fragment.binding!!.tvInstruction3.alpha = 0.2f
                // INVISIBLE rather than GONE keeps the view's space in the layout, so nothing
                // shifts between pages.
                fragment.binding!!.tvGotIt.visibility = View.INVISIBLE
            }
            1 -> {
                fragment.binding!!.tvInstructionNumber1.alpha = 0.2f
                fragment.binding!!.tvInstructionNumber2.alpha = 1f
                fragment.binding!!.tvInstructionNumber3.alpha = 0.2f
                fragment.binding!!.tvInstruction1.alpha = 0.2f
                fragment.binding!!.tvInstruction2.alpha = 1f
                fragment.binding!!.tvInstruction3.alpha = 0.2f
                fragment.binding!!.tvGotIt.visibility = View.INVISIBLE
            }
            2 -> {
                fragment.binding!!.tvInstructionNumber1.alpha = 0.2f
                fragment.binding!!.tvInstructionNumber2.alpha = 0.2f
                fragment.binding!!.tvInstructionNumber3.alpha = 1f
                fragment.binding!!.tvInstruction1.alpha = 0.2f
                fragment.binding!!.tvInstruction2.alpha = 0.2f
                fragment.binding!!.tvInstruction3.alpha = 1f
                // Page 2 is the final instruction and the only position where the user can
                // confirm.
                fragment.binding!!.tvGotIt.visibility = View.VISIBLE
            }
        }
    }
}
