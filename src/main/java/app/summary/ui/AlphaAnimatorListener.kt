/*
 * Dims a summary holder's thumbnail to half opacity while an animation runs and restores full
 * opacity when it ends.
 */
package app.summary.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AlphaAnimatorListener(private val viewHolder: SummaryViewHolder) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        viewHolder.run { thumbnailView.alpha = 0.5f }
    }

    override fun onAnimationEnd(animation: Animator) {
        viewHolder.run { thumbnailView.alpha = 1.0f }
    }

}
