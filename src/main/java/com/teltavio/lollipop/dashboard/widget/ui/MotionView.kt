package com.teltavio.lollipop.dashboard.widget.ui

import android.annotation.SuppressLint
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
 * Draws a horizontal motion meter: an icon, an offscreen bar with a fill and a grid, and a
 * threshold tag, with no value text. motionValue and threshold become ratios on a 0 to 1000 scale
 * and trigger a redraw. onSizeChanged sizes the buffer and onDraw repaints it before copying it
 * onto the view. The fill always uses one colour, whatever the threshold.
 */
class MotionView : View {

    private val motionIconLazy = lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.motion_icon)
    }
    private val motionIconBitmap by motionIconLazy

    private val thresholdTagLazy = lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.tag)
    }
    private val thresholdTagBitmap by thresholdTagLazy

    private var buffer: Bitmap? = null
    private var bufferCanvas: Canvas? = null

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.level_bar_background)
    }

    private val levelPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = context.dpToPx(1f)
        color = ContextCompat.getColor(context, R.color.level_bar_grid)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The scale is 0 to 1000, so 250 gives ratio 0.25. Above 1000, the fill runs past the buffer
     * edge and is cut off.
     */
    var motionValue = 0f
        set(value) {
            field = value
            ratio = value / 1000
            invalidate()
        }

    /**
     * Uses the same scale for the tag, so 500 places it at half the bar width.
     */
    var threshold = 0
        set(value) {
            field = value
            thresholdRatio = value / 1000f
            "$value"
            invalidate()
        }

    private var ratio: Float = 0f

    private var thresholdRatio: Float = 0f

    @SuppressLint("DrawAllocation")
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The right side still reserves the width of "88 dB" in textPaint, plus half the tag and
        // 16 dp. A view too small for a buffer draws nothing.
        textPaint.getTextBounds("88 dB", 0, 5, textBounds)
        val bw = (w - motionIconBitmap.width - thresholdTagBitmap.width / 2 - textBounds.width() - context.dpToPx(16f)).roundToInt()
        val bh = (h - context.dpToPx(8f)).roundToInt()
        if (bw <= 0 || bh <= 0) {
            buffer = null
            bufferCanvas = null
            return
        }
        buffer = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        bufferCanvas = Canvas(buffer!!)
    }

    /**
     * Only measured in onSizeChanged to reserve space; no text is drawn with it.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.decibel_unit)
        textSize = context.resources.getDimension(R.dimen.small_text)
    }
    private val textBounds = Rect()

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until onSizeChanged has produced a buffer.
        if (buffer == null || bufferCanvas == null) return
        canvas.drawBitmap(motionIconBitmap, 0f, 0f, null)
        bufferCanvas?.let {
            // The reused buffer is cleared, then background, fill and grid are drawn in that
            // order, so the grid lines sit on top of the fill.
            it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            drawBackground(it)
            drawLevelBar(it)
            drawGrid(it)
        }
        buffer?.let {
            val startX = motionIconBitmap.width + context.dpToPx(8f)
            // Centres the bar vertically on the icon, with y = (iconHeight − barHeight) / 2.
            canvas.drawBitmap(it, startX, (motionIconBitmap.height - it.height) / 2f, null)
            val thresholdX = it.width * thresholdRatio
            // A threshold of 0 draws no tag. Any other threshold centres the tag at that fraction
            // of the bar width, along the bottom edge of the view.
            if (thresholdX > 0) {
                canvas.drawBitmap(thresholdTagBitmap, startX + thresholdX - thresholdTagBitmap.width / 2f, (height - thresholdTagBitmap.height).toFloat(), null)
            }
        }
    }

    private fun drawGrid(canvas: Canvas) {
        // Draws 13 lines that split the bar into 14 steps of about 71.4 motion units each, over
        // the middle half of the bar height.
        val startY = canvas.height / 4f
        val stopY = startY + canvas.height / 2f
        val xInterval = canvas.width / 14f
        for (x in 1 until 14) {
            val cx = xInterval * x
            canvas.drawLine(cx, startY, cx, stopY, gridPaint)
        }
    }

    private fun drawBackground(canvas: Canvas) {
        // The clip stays on the buffer canvas, so the fill and grid drawn after it are also cut to
        // the rounded frame.
        clipRoundedFrame(canvas)
        canvas.drawRect(Rect(0, 0, canvas.width, canvas.height), backgroundPaint)
    }

    private fun drawLevelBar(canvas: Canvas) {
        // Always uses the motion colour; here the threshold only moves the tag.
        canvas.drawRect(Rect(0, canvas.height, (canvas.width * ratio).roundToInt(),
                0), levelPaint.apply {
            color = ContextCompat.getColor(context, R.color.level_bar_motion)
        })
    }

    private fun clipRoundedFrame(canvas: Canvas) {
        val path = Path()
        // The corner size is 8 raw pixels and does not change with screen density.
        val gap = 8f
        path.apply {
            moveTo(gap, 0f)
            rLineTo(canvas.width - 2 * gap, 0f)
            rQuadTo(gap, 0f, gap, gap)
            rLineTo(0f, canvas.height - 2 * gap)
            rQuadTo(0f, gap, -gap, gap)
            rLineTo(-(canvas.width - 2 * gap), 0f)
            rQuadTo(-gap, 0f, -gap, -gap)
            rLineTo(0f, -(canvas.height - 2 * gap))
            rQuadTo(0f, -gap, gap, -gap)
            close()
        }
        canvas.clipPath(path)
    }

    /**
     * Converts by multiplying by the density, so 8 dp at density 2 gives 16 px.
     */
    private fun Context.dpToPx(dp: Float) = dp * resources.displayMetrics.density
}
