/*
 * Draws a horizontal motion gauge without a text label: an icon at the top left, an offscreen bar
 * gauge beside it and a triangle tag under the gauge marking the threshold. motionValue and
 * threshold are divided by 1000 into level and thresholdLevel, which onDraw turns into pixel
 * widths. Nothing shows until onSizeChanged has built the buffer bitmap. Each frame clears the
 * buffer, clips it to a rounded rectangle and paints background, bar and grid before copying it
 * onto the view.
 */
package com.teltavio.lollipop.cameraview.widget.livenote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import kotlin.math.roundToInt

/**
 * Consists of:
 * U----bg----U
 * U-motion-U-bar-U
 * U---U-threshold--U
 */
class MotionView : View {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Both bitmaps are first decoded in onSizeChanged, where their widths size the buffer, and
     * reused for every frame.
     */
    private val motionIconLazy = lazy { BitmapFactory.decodeResource(context.resources, R.drawable.ic_motion) }
    private val motionIconBitmap: Bitmap get() = motionIconLazy.value
    private val thresholdTagLazy = lazy { BitmapFactory.decodeResource(context.resources, R.drawable.ic_triangle_bottom) }
    private val thresholdTagBitmap: Bitmap get() = thresholdTagLazy.value

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorNeutral1)
    }
    private val barPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gridPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = dpToPx(1f)
        color = ContextCompat.getColor(context, R.color.colorNeutral0)
    }
    /**
     * Draws nothing; it only measures sample text so that the gauge leaves room at the right as
     * wide as that text.
     */
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorNeutral2)
        textSize = context.resources.getDimension(R.dimen.font_size_b3)
    }
    private var buffer: Bitmap? = null
    private var bufferCanvas: Canvas? = null
    private val textBounds: Rect = Rect()

    private var level: Float = 0f
    private var thresholdLevel: Float = 0f

    var motionValue: Float = 0f
        set(value) {
            field = value
            // No clamping: 500 gives level 0.5, a bar half the gauge width, while values above
            // 1000 run past the gauge and are cut off by the clip.
            level = value / 1000f
            invalidate()
        }

    var threshold: Int = 0
        set(value) {
            field = value
            // E.g. 250 gives 0.25, so the tag sits a quarter of the way along the gauge; 0 hides
            // it.
            thresholdLevel = value / 1000.0f

            value.toString()
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        if (buffer == null || bufferCanvas == null) {
            return
        }

        // Draw motion icon bitmap
        canvas.drawBitmap(motionIconBitmap, 0f, 0f, null)

        bufferCanvas?.let { bCanvas ->
            bCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val path = Path()
            // The radius is in pixels; the path outlines the buffer with rounded corners and clips
            // the bar and grid to it.
            val mRadius = 8f
            path.moveTo(mRadius, 0f)
            path.rLineTo(bCanvas.width.toFloat() - 2 * mRadius, 0f)
            path.rQuadTo(mRadius, 0f, mRadius, mRadius)
            path.rLineTo(0f, bCanvas.height.toFloat() - 2 * mRadius)
            path.rQuadTo(0f, mRadius, -mRadius, mRadius)
            path.rLineTo(-(bCanvas.width.toFloat() - 2 * mRadius), 0f)
            path.rQuadTo(-mRadius, 0f, -mRadius, -mRadius)
            path.rLineTo(0f, -(bCanvas.height.toFloat() - 2 * mRadius))
            path.rQuadTo(0f, -mRadius, mRadius, -mRadius)
            path.close()
            bCanvas.clipPath(path)

            // Draw bg
            bCanvas.drawRect(Rect(0, 0, bCanvas.width, bCanvas.height), backgroundPaint)

            // Draw bar
            val barHeight: Int = (level * bCanvas.width).roundToInt()
            // Bar width is level times buffer width over the full height, always in the one white
            // colour with no threshold check.
            val barRect =
                Rect(0, bCanvas.height, barHeight, 0)
            barPaint.color = ContextCompat.getColor(context, R.color.colorWhiteBase)
            bCanvas.drawRect(barRect, barPaint)

            // Draw grid
            val gln = 14
            // Thirteen lines at 1/14 steps of the width, spanning the middle half of the height.
            val quarterHeight = bCanvas.height / 4f
            val dx = bCanvas.width / gln.toFloat()
            for (i in 1 until gln) {
                bCanvas.drawLine(i * dx, quarterHeight, i * dx, quarterHeight + bCanvas.height / 2f, gridPaint)
            }
        }
        buffer?.let {
            // The gauge sits 8 dp right of the icon and is centred vertically on it.
            val leftOffset = dpToPx(8f) + motionIconBitmap.width
            canvas.drawBitmap(it, leftOffset, (motionIconBitmap.height - it.height) / 2f, null)

            // Draw threshold tag
            val thresholdX: Float = thresholdLevel * it.width
            // The tag is centred on thresholdX and rests on the view's bottom edge.
            if (thresholdX > 0) {
                canvas.drawBitmap(
                    thresholdTagBitmap,
                    leftOffset + thresholdX - thresholdTagBitmap.width / 2f,
                    (height - thresholdTagBitmap.height).toFloat(),
                    null
                )
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        textPaint.getTextBounds("88 dB", 0, 5, textBounds)
        // Gauge width subtracts the icon, half the tag, the sample text and 16 dp, and the height
        // is 8 dp short of the view. A result of zero or less clears the buffer, so onDraw draws
        // nothing.
        val bw = (w - motionIconBitmap.width - thresholdTagBitmap.width / 2 - textBounds.width() - dpToPx(16f)).roundToInt()
        val bh = (h - dpToPx(8f)).roundToInt()
        if (bw <= 0 || bh <= 0) {
            buffer = null
            bufferCanvas = null
            return
        }
        val bitmap = Bitmap.createBitmap(
            bw, bh, Bitmap.Config.ARGB_8888
        )
        // Rebuilt on every size change; onDraw paints into the bitmap through this canvas.
        bufferCanvas = Canvas(bitmap)
        buffer = bitmap
    }

    fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }
}
