/*
 * Paints a filled disc behind the view's image. Over the top part of the disc it lays a tinted
 * band whose height is set by progress and whose opacity is set by alpha. Both layers go to an
 * offscreen bitmap and are composited there before the image is drawn.
 */
package com.teltavio.lollipop.video.ui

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

class RecordingTimerView constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
    AppCompatImageView(context, attrs, defStyle) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) :
            this(context, attrs, 0)

    private var alpha = 0

    private var progress = 1f

    /**
     * Created at the first draw with the view's width and height at that moment, and reused on
     * every later draw.
     */
    private val backgroundBitmap: Bitmap by lazy { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) }

    private val backgroundCanvas: Canvas by lazy { Canvas(backgroundBitmap) }

    private val backgroundPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    private val backgroundXfermode: Xfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) }

    override fun onDraw(canvas: Canvas?) {
        // The bitmap is drawn before super.onDraw, so the image drawable appears on top of the
        // disc.
        canvas?.drawBitmap(renderBackground(), 0f, 0f, null)
        super.onDraw(canvas)
    }

    private fun renderBackground(): Bitmap {
        backgroundCanvas.apply {
            // The disc is repainted on every render before the band is drawn over it.
            drawCircle(
                this@RecordingTimerView.width / 2f,
                this@RecordingTimerView.height / 2f,
                this@RecordingTimerView.width / 2f,
                backgroundPaint.apply {
                    color = ContextCompat.getColor(context, R.color.dark_beige)
                    xfermode = null
                }
            )

            // The band covers height*(1-progress) from the top, so with a height of 200 and
            // progress 0.25 it covers 150px.
            drawRect(
                0f,
                0f,
                this@RecordingTimerView.width.toFloat(),
                this@RecordingTimerView.height * (1 - progress),
                backgroundPaint.apply {
                    color = ColorUtils.setAlphaComponent(
                        ContextCompat.getColor(context, R.color.butterscotch),
                        this@RecordingTimerView.alpha
                    )
                    // SRC_ATOP keeps the band only where the disc has already been painted, so the
                    // band stays inside the circle.
                    xfermode = backgroundXfermode
                }
            )
        }
        return backgroundBitmap
    }
}
