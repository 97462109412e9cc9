/*
 * Routes each ValueAnimator frame to one of three widgets, chosen by kind: 0 puts an Int alpha on
 * a timer view, 1 puts a Float minimum ratio on a range slider, and any other kind scales a
 * clear-text end icon. The target must match the kind, or the cast fails.
 */
package app.anim

import android.animation.ValueAnimator
import com.teltavio.lollipop.cameraview.talk.TalkingTimerView
import com.teltavio.lollipop.widget.RangeSlider
import com.google.android.material.textfield.ClearTextEndIconDelegate
import com.google.android.material.textfield.EndIconDelegate

class MultiAnimatorUpdateListener(val target: Any, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                val t = this@MultiAnimatorUpdateListener.target as TalkingTimerView
                // The animator must emit Int values here; a float animator would throw
                // ClassCastException.
                val alpha = animator.getAnimatedValue() as Int
                t.alphaValue = alpha
                t.invalidate()
            }
            1 -> {
                val t = this@MultiAnimatorUpdateListener.target as RangeSlider
                val minValue = animator.getAnimatedValue() as Float
                t.minRatio = minValue
                t.invalidate()
            }
            else -> {
                // Any kind other than 0 or 1 lands here.
                val t: EndIconDelegate = this@MultiAnimatorUpdateListener.target as ClearTextEndIconDelegate
                val floatValue = animator.getAnimatedValue() as Float
                t.endIconView.setScaleX(floatValue)
                t.endIconView.setScaleY(floatValue)
            }
        }
    }
}
