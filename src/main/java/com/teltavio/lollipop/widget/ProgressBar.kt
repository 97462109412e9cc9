/*
 * Spinner made of a gray image with a blue image stacked on top, where the blue one rotates
 * endlessly. The one animator is started at construction, cancelled on detach, and started again
 * on attach if it is not already running.
 */
package com.teltavio.lollipop.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.teltavio.lollipop.R

class ProgressBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    val backgroundView: ImageView = ImageView(context).apply {
        setImageResource(R.drawable.player_loading_gray)
    }
    val foregroundView: ImageView = ImageView(context).apply {
        setImageResource(R.drawable.player_loading_blue)
    }
    private val animator: ObjectAnimator = ObjectAnimator.ofFloat(foregroundView, "rotation", 359f)

    init {
        // The background is added first, so the foreground is drawn over it.
        addView(backgroundView)
        addView(foregroundView)

        // The single value animates from the current rotation to 359 degrees each second. It
        // repeats forever from construction, and is cancelled while the view is detached.
        with(animator) {
            repeatCount = ObjectAnimator.INFINITE
            duration = 1000
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On the first attach, the animator is already running from init and is left alone. After
        // a detach has cancelled it, it restarts from the current rotation.
        if (!animator.isStarted) animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
