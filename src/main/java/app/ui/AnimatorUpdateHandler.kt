/*
 * Forwards each ValueAnimator frame to a VideoLayout when the setting id is 0, storing the Float
 * value and then applying it. Any other id ignores the update.
 */
package app.ui

import android.animation.ValueAnimator
import com.teltavio.lollipop.widget.VideoLayout

/**
 * The widget must match mSettingId: 0 VideoLayout, which needs Float animated values.
 */
internal class AnimatorUpdateHandler(widget: Any, private val mSettingId: Int) : ValueAnimator.AnimatorUpdateListener {
    private val mWidget: Any = widget

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mSettingId) {
            0 -> {
                (mWidget as VideoLayout).animationValue = animation.animatedValue as Float
                (mWidget as VideoLayout).applyAnimationValue()
            }
        }
    }
}
