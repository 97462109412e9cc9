/*
 * Draws a horizontal decibel meter: an icon at the left, an offscreen bar holding the fill and
 * grid, a threshold tag below it and a text label at the right. Setting decibelValue or threshold
 * turns each into a ratio on a 0 to 140 scale and invalidates. onSizeChanged sizes the offscreen
 * buffer, and onDraw repaints that buffer before copying it onto the view. A level above the
 * threshold switches both the fill and the label to warning colours.
 */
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

class DecibelView : View {

    /**
     * Decoded on first access, which is in onSizeChanged when the buffer width is computed.
     */
    private val noiseIconLazy = lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.noise_icon)
    }
    private val noiseIconBitmap by noiseIconLazy

    private val thresholdTagLazy = lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.tag)
    }
    private val thresholdTagBitmap by thresholdTagLazy

    /**
     * Both are set together in onSizeChanged and reset to null when the view is too small; onDraw
     * returns early while either is null.
     */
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
     * Maps the reading onto the 0 to 140 scale, so 70 gives ratio 0.5. A null reading draws an
     * empty bar and shows the unknown-value text, and 63.6 is shown as 64 before the unit.
     */
    var decibelValue: Float? = 0f
        set(value) {
            field = value
            ratio = (value?: 0f) / 140
            label = "%s %s".format(
                    value?.roundToInt()?.toString() ?: context.getString(R.string.unknown_value), context.getString(R.string.decibel_unit))
            invalidate()
        }

    /**
     * Uses the same scale for the tag, so 35 places it at 0.25 of the bar width.
     */
    var threshold = 0
        set(value) {
            field = value
            thresholdRatio = value / 140f
            "%d %s".format(value, context.getString(R.string.decibel_unit))
            invalidate()
        }

    private var ratio: Float = 0f

    private var thresholdRatio: Float = 0f

    @SuppressLint("DrawAllocation")
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Buffer width is the view width minus the icon, half the tag, the width of "88 dB" and 16
        // dp. Example: 300 - 40 - 10 - 40 - 32 = 178 px at density 2. If the view is too small,
        // the width or height is not positive and nothing is drawn.
        textPaint.getTextBounds("88 dB", 0, 5, textBounds)
        val bw = (w - noiseIconBitmap.width - thresholdTagBitmap.width / 2 - textBounds.width() - context.dpToPx(16f)).roundToInt()
        val bh = (h - context.dpToPx(8f)).roundToInt()
        if (bw <= 0 || bh <= 0) {
            buffer = null
            bufferCanvas = null
            return
        }
        buffer = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        bufferCanvas = Canvas(buffer!!)
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.decibel_unit)
        textSize = context.resources.getDimension(R.dimen.small_text)
    }
    private val textBounds = Rect()

    /**
     * Starts as the unknown-value text because the initial 0 of decibelValue never runs its
     * setter.
     */
    private var label = "%s %s".format(context.getString(R.string.unknown_value), context.getString(R.string.decibel_unit))

    override fun onDraw(canvas: Canvas) {
        if (buffer == null || bufferCanvas == null) return
        canvas.drawBitmap(noiseIconBitmap, 0f, 0f, null)
        bufferCanvas?.let {
            // The buffer is reused between frames, so it is cleared first. Background, fill and
            // grid are then drawn in that order, which leaves the grid lines over the fill.
            it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            drawBackground(it)
            drawLevelBar(it)
            drawGrid(it)
        }
        buffer?.let {
            val startX = noiseIconBitmap.width + context.dpToPx(8f)
            // Centres the bar vertically on the icon: a 48 px icon and a 40 px bar give y = 4.
            canvas.drawBitmap(it, startX, (noiseIconBitmap.height - it.height) / 2f, null)
            val thresholdX = it.width * thresholdRatio
            // A threshold of 0 gives thresholdX 0, so no tag is drawn. Otherwise the tag is
            // centred on that x and sits on the view's bottom edge.
            if (thresholdX > 0) {
                canvas.drawBitmap(thresholdTagBitmap, startX + thresholdX - thresholdTagBitmap.width / 2f, (height - thresholdTagBitmap.height).toFloat(), null)
            }
            // Uses a strict comparison, so a level equal to the threshold keeps the normal colour,
            // as in drawLevelBar.
            textPaint.color = ContextCompat.getColor(context, if (ratio > thresholdRatio) R.color.decibel_over_threshold else R.color.decibel_unit)
            // Right-aligned to the view edge, and centred on the icon using the height of "88 dB"
            // measured in onSizeChanged.
            canvas.drawText(label, width - textPaint.measureText(label), (noiseIconBitmap.height + textBounds.height()) / 2f, textPaint
            )
        }
    }

    private fun drawGrid(canvas: Canvas) {
        // Draws 13 lines that split the bar into 14 steps of 10 dB each. They span the middle half
        // of the height, for example from 10 to 30 px on a 40 px bar.
        val startY = canvas.height / 4f
        val stopY = startY + canvas.height / 2f
        val xInterval = canvas.width / 14f
        for (x in 1 until 14) {
            val cx = xInterval * x
            canvas.drawLine(cx, startY, cx, stopY, gridPaint)
        }
    }

    private fun drawBackground(canvas: Canvas) {
        // The clip is never restored, so it also bounds the fill and grid drawn afterwards on this
        // canvas.
        clipRoundedFrame(canvas)
        canvas.drawRect(Rect(0, 0, canvas.width, canvas.height), backgroundPaint)
    }

    private fun drawLevelBar(canvas: Canvas) {
        // The fill width is the bar width times ratio, for example 178 × 0.5 = 89 px. A ratio
        // above 1 cannot draw past the buffer.
        canvas.drawRect(Rect(0, canvas.height, (canvas.width * ratio).roundToInt(),
                0), levelPaint.apply {
            color = ContextCompat.getColor(context, if (ratio > thresholdRatio) R.color.level_bar_warning else R.color.level_bar_normal)
        })
    }

    /**
     * Builds a rounded rectangle with 8 px quadratic corners, given in raw pixels and not scaled
     * by density.
     */
    private fun clipRoundedFrame(canvas: Canvas) {
        val path = Path()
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

    private fun Context.dpToPx(dp: Float) = dp * resources.displayMetrics.density
}
