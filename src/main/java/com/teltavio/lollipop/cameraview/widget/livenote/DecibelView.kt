/*
 * Draws a horizontal level meter: an icon at the top left, an offscreen bar gauge to its right, a
 * triangle tag under the gauge marking the threshold, and a right-aligned text label. Both
 * decibelValue and threshold are divided by 140 and kept in level and thresholdLevel, which onDraw
 * turns into pixel widths. onSizeChanged must build the buffer bitmap before anything appears,
 * since onDraw returns early without it. Each frame the buffer is cleared, clipped to a rounded
 * rectangle, filled with background, bar and grid, then copied onto the view.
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
 * U-noise-U-bar-U
 * U---U-threshold--U
 * U---U--label------U
 */
class DecibelView : View {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Both bitmaps are first decoded in onSizeChanged, where their widths size the buffer, and
     * then reused by every onDraw.
     */
    private val noiseIconLazy = lazy { BitmapFactory.decodeResource(context.resources, R.drawable.ic_noise) }
    private val noiseIconBitmap: Bitmap get() = noiseIconLazy.value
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
    private val labelPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorNeutral2)
        textSize = context.resources.getDimension(R.dimen.font_size_b3)
    }
    private var buffer: Bitmap? = null
    private var bufferCanvas: Canvas? = null
    private val textBounds: Rect = Rect()

    private var level: Float = 0f
    private var thresholdLevel: Float = 0f

    var threshold: Int = 0
        set(value) {
            field = value
            // A threshold of 70 gives 0.5, putting the tag halfway along the gauge; values above
            // 140 place it past the gauge's right end.
            thresholdLevel = value / 140.0f

            val label = String.format(
                "%d %s",
                value,
                context.getString(R.string.StabilizationThd)
            )
            invalidate()
        }

    /**
     * Shown until decibelValue is first set: the no-data text followed by the StabilizationThd
     * string.
     */
    private var label = String.format(
        "%s %s",
        context.getString(R.string.sensor_no_data),
        context.getString(R.string.StabilizationThd)
    )

    var decibelValue: Float? = 0.0f
        set(value) {
            field = value
            // Null counts as level 0, so no bar is drawn, while the label shows the no-data text;
            // e.g. 63.6 gives level 0.454 and a label starting with 64.
            level = (value ?: 0f) / 140.0f
            val dbValue = value?.let { it.roundToInt().toString() } ?: context.getString(R.string.sensor_no_data)
            label = String.format("%s %s", dbValue, context.getString(R.string.StabilizationThd))
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        if (buffer == null || bufferCanvas == null) {
            return
        }

        // Draw noise icon bitmap
        canvas.drawBitmap(noiseIconBitmap, 0f, 0f, null)

        bufferCanvas?.let { bCanvas ->
            bCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val path = Path()
            // The radius is in pixels, not dp; the path outlines the whole buffer with rounded
            // corners and clips all later drawing to it.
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
            // The bar's width is level times the buffer width over the full height, e.g. 0.5 on a
            // 300 px buffer gives 150 px.
            val barRect =
                Rect(0, bCanvas.height, barHeight, 0)
            // Red only when the level is strictly above the threshold; an equal level stays
            // yellow.
            barPaint.color = ContextCompat.getColor(context, if (level > thresholdLevel) R.color.colorRedA else R.color.colorYellowA)
            bCanvas.drawRect(barRect, barPaint)

            // Draw grid
            val gln = 14
            // Thirteen vertical lines split the width into 14 equal parts and cover the middle
            // half of the height, from one quarter to three quarters.
            val quarterHeight = bCanvas.height / 4f
            val dx = bCanvas.width / gln.toFloat()
            for (i in 1 until gln) {
                bCanvas.drawLine(i * dx, quarterHeight, i * dx, quarterHeight + bCanvas.height / 2f, gridPaint)
            }
        }
        buffer?.let {
            // The gauge starts 8 dp right of the icon and is centred on it vertically.
            val leftOffset = dpToPx(8f) + noiseIconBitmap.width
            canvas.drawBitmap(it, leftOffset, (noiseIconBitmap.height - it.height) / 2f, null)

            // Draw threshold tag
            val thresholdX: Float = thresholdLevel * it.width
            // A zero threshold hides the tag; otherwise the tag is centred on thresholdX and rests
            // on the view's bottom edge.
            if (thresholdX > 0) {
                canvas.drawBitmap(
                    thresholdTagBitmap,
                    leftOffset + thresholdX - thresholdTagBitmap.width / 2f,
                    (height - thresholdTagBitmap.height).toFloat(),
                    null
                )
            }

            // Draw label
            labelPaint.color = ContextCompat.getColor(context, if (level > thresholdLevel) R.color.colorRedC else R.color.colorNeutral2)
            // Right-aligned to the view's edge and centred on the icon vertically, using the text
            // height measured in onSizeChanged.
            canvas.drawText(
                label,
                width.toFloat() - labelPaint.measureText(label),
                (noiseIconBitmap.height + textBounds.height()) / 2f,
                labelPaint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The sample text reserves room at the right for the label; the gauge width is the view
        // width less the icon, half the tag, this text width and 16 dp. E.g. w 400, icon 48, tag
        // 24, text 60 and density 2 give 400 - 48 - 12 - 60 - 32 = 248.
        labelPaint.getTextBounds("88 dB", 0, 5, textBounds)
        val bw = (w - noiseIconBitmap.width - thresholdTagBitmap.width / 2 - textBounds.width() - dpToPx(16f)).roundToInt()
        // The gauge is 8 dp shorter than the view.
        val bh = (h - dpToPx(8f)).roundToInt()
        // A view too small for a buffer draws nothing, as before the first layout.
        if (bw <= 0 || bh <= 0) {
            buffer = null
            bufferCanvas = null
            return
        }
        val bitmap = Bitmap.createBitmap(
            bw, bh, Bitmap.Config.ARGB_8888
        )
        // A new bitmap is made on every size change; onDraw paints into it through this canvas.
        bufferCanvas = Canvas(bitmap)
        buffer = bitmap
    }

    fun dpToPx(dp: Float) = resources.displayMetrics.density * dp
}
