/*
 * Draws a round progress badge behind the view's image: a circle in one colour, with a band from
 * the top down to a height set by fillLevel tinted in a second colour whose opacity is colorAlpha.
 * startTimer resets fillLevel to 0, fades the tint in and starts a java.util.Timer that runs a
 * ProgressTimerTask, which is given this view, once a second. stopTimer fades the tint out and
 * cancels that timer, and detaching from the window cancels it too. Each fade and each tick ends
 * in a redraw through invalidate or the task.
 */
package com.teltavio.lollipop.cameraview.talk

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
import app.anim.ProgressTimerTask
import com.teltavio.lollipop.R
import java.util.Timer

class TalkingTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {
    var talkTimer: Timer? = null
    var colorAlpha: Int = 0
    var fillLevel: Float = 1.0f

    /**
     * Created on first access, which is the first onDraw, from the size at that moment, so the
     * view must already be laid out: createBitmap rejects a zero width or height.
     */
    private val backgroundBitmap by lazy {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }
    private val backgroundCanvas by lazy { Canvas(backgroundBitmap) }
    private val backgroundPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    /**
     * SRC_ATOP paints the source only where the bitmap already has pixels, so the tint band is
     * clipped to the circle drawn just before it.
     */
    private val backgroundXfermode: Xfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) }

    override fun onDraw(canvas: Canvas) {
        // The circle is drawn with the xfermode cleared so it becomes the destination for the
        // SRC_ATOP band; its diameter equals the view width.
        backgroundCanvas.drawCircle(width / 2f, height / 2f, width / 2f, backgroundPaint.apply { color = ContextCompat.getColor(context, R.color.talking_timer_view); xfermode = null })
        // The band runs from the top to (1 - fillLevel) * height: fillLevel 0.25 on a 200 px view
        // tints down to y 150, 1 tints nothing and 0 tints the whole circle.
        backgroundCanvas.drawRect(0f, 0f, width.toFloat(), (1 - fillLevel) * height.toFloat(), backgroundPaint.apply {
            color = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.video_summary_notification_coroutine), colorAlpha)
            xfermode = backgroundXfermode
        })
        // The composed bitmap goes down before super.onDraw, so the image drawable appears on top
        // of the badge.
        canvas.drawBitmap(backgroundBitmap, 0f, 0f, null)
        super.onDraw(canvas)
    }

    /**
     * Fades the fill in and drains it over 120 seconds (one ProgressTimerTask tick a second).
     */
    fun startTimer() {
        fillLevel = 0f
        ValueAnimator.ofInt(0, 255).apply {
            addUpdateListener {
                colorAlpha = it.animatedValue as Int
                invalidate()
            }
        }.start()
        // Cancelling first keeps a restart from leaving two tasks ticking, and a cancelled Timer
        // cannot take new tasks, so a fresh Timer is created each time.
        talkTimer?.cancel()
        // A delay of 0 runs the first tick at once, then one every 1000 ms.
        talkTimer = Timer().apply { scheduleAtFixedRate(ProgressTimerTask(this@TalkingTimerView), 0, 1000) }
    }

    /**
     * Fades the fill out and stops the ticks; the fill level stays where it was.
     */
    fun stopTimer() {
        ValueAnimator.ofInt(255, 0).apply {
            addUpdateListener {
                colorAlpha = it.animatedValue as Int
                invalidate()
            }
        }.start()
        talkTimer?.cancel()
    }

    /**
     * Stops the ticks once the view leaves the window, so the task no longer acts on a detached
     * view.
     */
    override fun onDetachedFromWindow() {
        talkTimer?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        const val ZERO = 0
    }
}
