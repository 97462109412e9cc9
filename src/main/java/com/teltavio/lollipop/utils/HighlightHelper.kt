/*
 * Makes a view visible and pulses it by scaling both axes together from 1 to 1.15 and back, doing
 * nothing when the activity is finishing.
 */
package com.teltavio.lollipop.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View

/**
 * Draws attention to a view: shows it and pulses it twice.
 */
object HighlightHelper {
    private const val PULSE_MS = 300L

    @JvmStatic
    fun highlight(view: View, activity: Activity) {
        if (activity.isFinishing) {
            return
        }
        view.visibility = View.VISIBLE
        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.15f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.15f, 1f)
        // One repeat plays the 300 ms pulse a second time, so the effect lasts about 600 ms.
        scaleX.repeatCount = 1
        scaleY.repeatCount = 1
        AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = PULSE_MS
            start()
        }
    }
}
