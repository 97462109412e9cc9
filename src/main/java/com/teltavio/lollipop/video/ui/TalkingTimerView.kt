/*
 * Shows a disc that a tinted band drains over two minutes while someone is talking. It is drawn
 * the same offscreen way as a disc with a progress-sized overlay. startTalking resets progress,
 * fades the band in and starts a one-second background timer that advances progress. stopTalking
 * fades the band out and cancels the timer. Detaching from the window also cancels the timer.
 */
package com.teltavio.lollipop.video.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.teltavio.lollipop.R
import java.util.Timer
import java.util.TimerTask

class TalkingTimerView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) :
    AppCompatImageView(context, attrs, defStyle) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) :
            this(context, attrs, 0)

    private var alpha = 0

    private var progress = 1f

    private val backgroundBitmap: Bitmap by lazy { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) }

    private val backgroundCanvas: Canvas by lazy { Canvas(backgroundBitmap) }

    private val backgroundPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    private val backgroundXfermode: Xfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) }

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawBitmap(renderBackground(), 0f, 0f, null)
        super.onDraw(canvas)
    }

    private fun renderBackground(): Bitmap {
        backgroundCanvas.apply {
            drawCircle(
                this@TalkingTimerView.width / 2f,
                this@TalkingTimerView.height / 2f,
                this@TalkingTimerView.width / 2f,
                backgroundPaint.apply {
                    color = ContextCompat.getColor(context, R.color.dark_beige)
                    xfermode = null
                }
            )

            drawRect(
                0f,
                0f,
                this@TalkingTimerView.width.toFloat(),
                this@TalkingTimerView.height * (1 - progress),
                backgroundPaint.apply {
                    color = ColorUtils.setAlphaComponent(
                        ContextCompat.getColor(
                            context,
                            R.color.butterscotch
                        ), this@TalkingTimerView.alpha
                    )
                    xfermode = backgroundXfermode
                }
            )
        }
        return backgroundBitmap
    }

    private var timer: Timer? = null

    override fun onDetachedFromWindow() {
        // Cancelling here keeps the background thread from posting invalidations to a view that is
        // no longer attached.
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    fun stopTalking() {
        // Alpha animation
        ValueAnimator.ofInt(255, 0).apply {
            addUpdateListener {
                alpha = it.animatedValue as Int
                invalidate()
            }
        }.start()

        // The timer is cancelled but not cleared. A later startTalking cancels it again before it
        // is replaced.
        timer?.cancel()
    }

    fun startTalking() {
        // Starting from zero makes the band cover the full height, and it then shrinks as progress
        // grows.
        progress = 0f

        // Alpha animation
        ValueAnimator.ofInt(0, 255).apply {
            addUpdateListener {
                alpha = it.animatedValue as Int
                invalidate()
            }
        }.start()

        // Timer animation
        timer?.cancel()
        timer = Timer().apply {
            // The first tick runs at once, with no delay, and later ticks follow every 1000ms.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // Each tick adds 1/120, so the band is gone after 120 ticks, about two
                    // minutes, and the cap keeps progress at 1 after that. After 30 ticks progress
                    // is 0.25, which leaves 150px of band on a 200px view.
                    progress = Math.min(progress + 1 / 120f, 1f)
                    // The task runs on the timer's own thread, so the redraw is posted to the
                    // view's thread.
                    post { invalidate() }
                }
            }, 0, 1000)
        }
    }
}
