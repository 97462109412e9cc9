package com.teltavio.lollipop.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import app.ui.AnimatorUpdateHandler

/**
 * Video frame that zooms and drags its first child (see ZoomAndDragLayout), reports short taps,
 * and can animate its zoom back to a given ratio.
 */
class VideoLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ZoomAndDragLayout(context, attrs, defStyle) {

    fun interface OnProgressChangedListener {
        /**
         * 1 when the video is shown unzoomed, smaller the further it is zoomed in.
         */
        fun onProgressChanged(progress: Float)
    }

    private var singleTapListener: (() -> Unit)? = null

    /** The zoom that applyRatio animates to. */
    @JvmField
    var ratio = 1f

    /** The zoom of the current animation step, applied by applyAnimationValue. */
    @JvmField
    var animationValue = 1f

    var breathingCallback: OnProgressChangedListener? = null

    val scaleFactor: Float
        get() = scale

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount > 0) setZoomAndDragView(getChildAt(0))
    }

    fun setOnSingleTapListener(listener: () -> Unit) {
        singleTapListener = listener
    }

    override fun onTap() {
        singleTapListener?.invoke()
    }

    fun applyRatio() {
        ValueAnimator.ofFloat(scale, ratio).apply {
            duration = 300
            addUpdateListener(AnimatorUpdateHandler(this@VideoLayout, 0))
            start()
        }
    }

    fun applyAnimationValue() {
        scale = animationValue
        updateLayout()
        breathingCallback?.onProgressChanged(1f / scale)
    }
}
