/*
 * Forwards animator frames as an Int alpha to a timer view and redraws it for kind 0, or as a
 * Float alpha to a ViewFadeState for any other kind. The target's type must match the kind.
 */
package app.anim

import android.animation.ValueAnimator
import app.view.ViewFadeState
import com.teltavio.lollipop.cameraview.talk.TalkingTimerView

class TimerValueAnimatorListener(val target: Any, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                val t = this@TimerValueAnimatorListener.target as TalkingTimerView
                val alpha = animator.getAnimatedValue() as Int
                t.alphaValue = alpha
                t.invalidate()
            }

            else -> (this@TimerValueAnimatorListener.target as ViewFadeState).updateAlpha(animator.getAnimatedValue() as Float)
        }
    }
}
