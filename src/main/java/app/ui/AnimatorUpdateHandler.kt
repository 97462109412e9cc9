package app.ui

import android.animation.ValueAnimator
import android.view.View
import com.teltavio.lollipop.widget.VideoLayout
import com.google.android.material.textfield.j_2
import fade.ViewFadeState
import progress.ProgressIndicator

/**
 * The widget must match mSettingId: 0 VideoLayout, 1 ViewFadeState, 2 ProgressIndicator, any other
 * j_2. Cases 0, 1 and the default need Float animated values.
 */
internal class AnimatorUpdateHandler(widget: Any, private val mSettingId: Int) : ValueAnimator.AnimatorUpdateListener {
    private val mWidget: Any = widget

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mSettingId) {
            0 -> {
                (mWidget as VideoLayout).animationValue = animation.animatedValue as Float
                (mWidget as VideoLayout).applyAnimationValue()
            }
            // All three fade views get the same alpha, and null views are skipped.
            1 -> {
                val v: Float = animation.getAnimatedValue() as Float
                if (null != (mWidget as ViewFadeState).firstFadeView)
                    ((mWidget as ViewFadeState).firstFadeView as View).setAlpha(v)
                if (null != (mWidget as ViewFadeState).secondFadeView)
                    ((mWidget as ViewFadeState).secondFadeView as View).setAlpha(v)
                if (null != (mWidget as ViewFadeState).thirdFadeView)
                    ((mWidget as ViewFadeState).thirdFadeView as View).setAlpha(v)
            }
            // Uses the fraction rather than the animated value, so any value range set on the
            // animator has no effect here.
            2 -> (mWidget as ProgressIndicator).setProgress(animation.animatedFraction)
            else -> (mWidget as j_2).d.setAlpha(animation.getAnimatedValue() as Float)
        }
    }
}
