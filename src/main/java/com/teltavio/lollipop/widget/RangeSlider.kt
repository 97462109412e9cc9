/*
 * Draws a horizontal two-thumb range selector: a grey base track, colored segments from each track
 * end to the nearer thumb, value labels above the thumbs and caption labels below them. Thumb
 * positions are held as minRatio and maxRatio, fractions of the track, and the shown values are
 * derived from them as startValue + length * ratio rounded to whole numbers. onLayout sizes the
 * track, and onDraw places the thumbs, draws, then steps the labels, requesting another frame
 * while any label is still sliding. Dragging changes the ratios directly and reports each step to
 * onChangeListener; releasing snaps both thumbs to their rounded values with an animation.
 */
package com.teltavio.lollipop.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R

class RangeSlider : View {

    /**
     * Recomputed from the ratios on every updateLabels call, so assigning it directly does not
     * move a thumb; setRangeValues is the way to move them.
     */
    var minValue: Float = 0f
    var maxValue: Float = 0f
    /**
     * startValue is the value at the left end and length is the value span of the whole track, so
     * with startValue 0 and length 100 a ratio of 0.2 reads as 20.
     */
    var startValue: Float = 0f
    var length: Float = 0f
    private var trackStartX = 0f //the left padding of slider
    private var trackWidth = 0f //the slider width

    var defaultMargin: Float = 0f
    var lineHeight: Float = 0f
    private var thumbWidth: Float = 0f
    private var thumbHeight: Float = 0f
    private var thumbRadius: Float = 0f
    /**
     * The color setters keep the matching paint in step, but XML colors read in the constructor go
     * straight to the paints without passing through these fields.
     */
    var baseColor: Int = 0
        set(value) {
            field = value
            basePaint.color = value
        }
    var minColor: Int = 0
        set(value) {
            field = value
            minPaint.color = value
        }
    var maxColor: Int = 0
        set(value) {
            field = value
            maxPaint.color = value
        }

    /**
     * Fraction of the track, from 0 to 1, at which the min thumb sits; dragging keeps it at least
     * 1 / length below maxRatio.
     */
    var minRatio: Float = 0f
    private var maxRatio: Float = 0f

    var topTextSize: Float = 0f
    var bottomTextSize: Float = 0f
    var minTopTextMargin: Float = 0f
    var maxTopTextMargin : Float = 0f
    var minBottomTextMargin: Float = 0f
    var minBottomText :String = ""
    var maxBottomTextMargin: Float = 0f
    var maxBottomText :String = ""
    var topTextMargin : Float = 0f
    var bottomTextMargin : Float = 0f

    var unit = ""

    private val basePaint = Paint()
    private val minPaint = Paint()
    private val maxPaint = Paint()
    private val textPaint = Paint()
    private val bottomTextPaint = Paint()
    private val thumbPaint = Paint()
    private var minThumbRect = RectF(0f, 0f, thumbWidth, thumbHeight)
    private var maxThumbRect = RectF(0f, 0f, thumbWidth, thumbHeight)

    private var isMinThumbPressed = false
    private var isMaxThumbPressed = false
    /**
     * Target x of each label after overlap pushing; the draw positions below trail these by a
     * fraction of the distance per frame while the animation flags are set.
     */
    private var minTopTextPos = PointF() //目標位置
    private var maxTopTextPos = PointF() //目標位置
    private var minBottomTextPos = PointF() //目標位置
    private var maxBottomTextPos = PointF() //目標位置


    private var minTopTextDrawPos = PointF() //實際長的位置
    private var maxTopTextDrawPos = PointF() //實際長的位置
    private var minBottomTextDrawPos = PointF() //實際長的位置
    private var maxBottomTextDrawPos = PointF() //實際長的位置

    /**
     * Set when a thumb is pressed and cleared once both labels of that row are within
     * animDistanceThreshold pixels of their targets; while false, labels jump straight to their
     * targets.
     */
    var topTextNeedAnimation = false
    var bottomTextNeedAnimation = false
    private var animDistanceThreshold = 4f

    private var minText: String = ""
    private var maxText: String = ""

    var onChangeListener: OnRangeChangeListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Defaults are scaled by display density so sizes are in dp; XML attributes, when present,
     * then override colors, text sizes and the value range, and the initial values are applied
     * without animation.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs) {
        val dm = context.resources.displayMetrics
        defaultMargin = 16 * dm.density
        lineHeight = 8 * dm.density
        length = 100f
        thumbWidth = 24 * dm.density
        thumbHeight = thumbWidth
        thumbRadius = thumbWidth / 2
        baseColor = ContextCompat.getColor(context, R.color.greyFaint)
        minColor = ContextCompat.getColor(context, R.color.greenish)
        maxColor = ContextCompat.getColor(context, R.color.greenish)
        minRatio = 0.2f
        maxRatio = 0.7f
        topTextSize = 10 * dm.density
        bottomTextSize = topTextSize
        // Negative, so the top label baseline is pulled 6 dp down toward the thumb from one text
        // height above it.
        minTopTextMargin = - 6 * dm.density
        maxTopTextMargin = minTopTextMargin
        minBottomTextMargin = 4 * dm.density
        maxBottomTextMargin = minBottomTextMargin
        minBottomText = "Min"
        maxBottomText = "Max"
        topTextMargin = 6 * dm.density
        bottomTextMargin = topTextMargin
        unit = "%"

        minThumbRect = RectF(0f, 0f, thumbWidth, thumbHeight)
        maxThumbRect = RectF(0f, 0f, thumbWidth, thumbHeight)

        minTopTextPos = PointF()
        minBottomTextPos = PointF()
        maxTopTextPos = PointF()
        maxBottomTextPos = PointF()
        minTopTextDrawPos = PointF()
        minBottomTextDrawPos = PointF()
        maxTopTextDrawPos = PointF()
        maxBottomTextDrawPos = PointF()
        topTextNeedAnimation = false
        bottomTextNeedAnimation = false
        animDistanceThreshold = 4f

        minText = ""
        maxText = ""

        // Software rendering is used so the shadow layer set on thumbPaint below is drawn around
        // the round-rect thumbs.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        basePaint.strokeWidth = lineHeight
        basePaint.strokeCap = Paint.Cap.ROUND
        basePaint.color = baseColor

        minPaint.strokeWidth = lineHeight
        minPaint.strokeCap = Paint.Cap.ROUND
        minPaint.color = minColor

        maxPaint.strokeWidth = lineHeight
        maxPaint.strokeCap = Paint.Cap.ROUND
        maxPaint.color = maxColor

        textPaint.textAlign = Paint.Align.CENTER

        bottomTextPaint.textAlign = Paint.Align.CENTER

        thumbPaint.isAntiAlias = true
        thumbPaint.setShadowLayer(4f, 0f, 4f, Color.LTGRAY)
        thumbPaint.color = Color.WHITE

        if (null != attrs) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.RangeSlider)
            basePaint.color = array.getColor(R.styleable.RangeSlider_sliderBaseColor, baseColor)
            minPaint.color = array.getColor(R.styleable.RangeSlider_sliderMinColor, minColor)
            maxPaint.color = array.getColor(R.styleable.RangeSlider_sliderMaxColor, maxColor)
            textPaint.textSize = array.getDimension(R.styleable.RangeSlider_sliderTextSize, topTextSize)
            textPaint.color = array.getColor(R.styleable.RangeSlider_sliderTextColor, ContextCompat.getColor(context, R.color.pureWhite))
            bottomTextPaint.textSize = array.getDimension(R.styleable.RangeSlider_sliderBottomTextSize, bottomTextSize)
            bottomTextPaint.color = array.getColor(R.styleable.RangeSlider_sliderTextColor, ContextCompat.getColor(context, R.color.pureWhite))
            startValue = array.getInteger(R.styleable.RangeSlider_sliderStartRage, 0).toFloat()
            length = array.getInteger(R.styleable.RangeSlider_sliderLength, 100).toFloat()
            val initialMinValue = array.getInteger(R.styleable.RangeSlider_sliderInitialMinValue, 0).toFloat()
            val initialMaxValue = array.getInteger(R.styleable.RangeSlider_sliderInitialMaxValue, 100).toFloat()
            array.recycle()

            // Runs after startValue and length are read, since the ratios are computed from them.
            setRangeValues(initialMinValue, initialMaxValue, false)
        }
    }

    /**
     * Sets the range values.
     *
     * @param minValue min range value
     * @param maxValue max range value
     * @param inAnimate triggers the animation to the new value if set to true, otherwise it is setting the given values immediately
     */
    fun setRangeValues(minValue: Float, maxValue: Float, inAnimate: Boolean) {
        // Values are rounded before converting, so with startValue 0 and length 100 a minValue of
        // 20.4 gives a ratio of 0.2.
        val newMinRatio = (Math.round(minValue) - startValue) / length
        val newMaxRatio = (Math.round(maxValue) - startValue) / length
        if (inAnimate) {
            // Both animators run for 300 ms from the current ratios, and each frame invalidates so
            // onDraw moves the thumbs; onChangeListener is not called here.
            val minAnimator = ValueAnimator.ofFloat(minRatio, newMinRatio)
            minAnimator.duration = 300
            minAnimator.addUpdateListener { animation ->
                minRatio = animation.animatedValue as Float
                invalidate()
            }
            val maxAnimator = ValueAnimator.ofFloat(maxRatio, newMaxRatio)
            maxAnimator.duration = 300
            maxAnimator.addUpdateListener { animation ->
                maxRatio = animation.animatedValue as Float
                invalidate()
            }
            minAnimator.start()
            maxAnimator.start()
        } else if (!inAnimate) {
            this.minRatio = newMinRatio
            this.maxRatio = newMaxRatio
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Thumb rects are recomputed on every frame so animated ratio changes show without a
        // layout pass.
        updateTrackRects()

        canvas.drawLine(trackStartX, height / 2f, trackStartX + trackWidth, height / 2f, basePaint)
        // The colored segments run from the track ends to the thumb centers, so their inner ends
        // are hidden under the thumbs.
        canvas.drawLine(trackStartX, height / 2f, minThumbRect.centerX(), height / 2f, minPaint)
        canvas.drawLine(maxThumbRect.centerX(), height / 2f, trackStartX + trackWidth, height / 2f, maxPaint)
        canvas.drawRoundRect(minThumbRect, thumbRadius, thumbRadius, thumbPaint)
        canvas.drawRoundRect(maxThumbRect, thumbRadius, thumbRadius, thumbPaint)

        // Top labels use the animated x, but their y comes from the thumb top and the full text
        // size rather than from the draw position.
        canvas.drawText(minText, minTopTextDrawPos.x, minThumbRect.top - textPaint.textSize - minTopTextMargin, textPaint)
        canvas.drawText(minBottomText, minBottomTextDrawPos.x, minBottomTextDrawPos.y + minBottomTextMargin, bottomTextPaint)
        canvas.drawText(maxText, maxTopTextDrawPos.x, maxThumbRect.top - textPaint.textSize - maxTopTextMargin, textPaint)
        canvas.drawText(maxBottomText, maxBottomTextDrawPos.x, maxBottomTextDrawPos.y + maxBottomTextMargin, bottomTextPaint)

        // Labels are stepped after drawing, so a moved label shows on the next frame;
        // postInvalidate keeps frames coming until updateLabels reports every label settled.
        if (updateLabels()) {
            postInvalidate()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The track is inset by defaultMargin on both sides; touch handling subtracts the same
        // margin to map a finger x back to a ratio.
        trackStartX = defaultMargin
        trackWidth = (right - left) - 2 * trackStartX

        updateTrackRects()
        updateLabels()

        super.onLayout(changed, left, top, right, bottom)
    }

    // Returns true while a label is still moving towards its target position
    private fun updateLabels(): Boolean {
        minValue = Math.round(startValue + length * minRatio).toFloat()
        maxValue = Math.round(startValue + length * maxRatio).toFloat()

        minText = String.format("%.0f%s", minValue, unit)
        maxText = String.format("%.0f%s", maxValue, unit)

        val topTextMinRect = Rect()
        textPaint.getTextBounds(minText, 0, minText.length, topTextMinRect)
        val topTextMaxRect = Rect()
        textPaint.getTextBounds(maxText, 0, maxText.length, topTextMaxRect)

        val _minTopText = PointF(minThumbRect.centerX(), minThumbRect.top - topTextMinRect.height() - minTopTextMargin)
        val _maxTopText = PointF(maxThumbRect.centerX(), maxThumbRect.top - topTextMaxRect.height() - maxTopTextMargin)

        minTopTextDrawPos.y = _minTopText.y
        maxTopTextDrawPos.y = _maxTopText.y

        // The gap is how far the min label's right edge passes the max label's left edge, plus the
        // required spacing: edges at 110 and 105 with a 6 px margin give 11. A positive gap pushes
        // the max label right if the min thumb is pressed, otherwise the min label left, by that
        // amount.
        val topTextBoundaryGap = (_minTopText.x + topTextMinRect.width() / 2 - (_maxTopText.x - topTextMaxRect.width() / 2)) + topTextMargin
        if (topTextBoundaryGap > 0) {
            if (isMinThumbPressed) {
                minTopTextPos = PointF(_minTopText.x, _minTopText.y)
                maxTopTextPos = PointF(_maxTopText.x + topTextBoundaryGap, _maxTopText.y)
            } else {
                minTopTextPos = PointF(_minTopText.x - topTextBoundaryGap, _minTopText.y)
                maxTopTextPos = PointF(_maxTopText.x, _maxTopText.y)
            }
        } else {
            minTopTextPos = PointF(_minTopText.x, _minTopText.y)
            maxTopTextPos = PointF(_maxTopText.x, _maxTopText.y)
        }
        val minTopGap = minTopTextPos.x - minTopTextDrawPos.x
        val maxTopGap = maxTopTextPos.x - maxTopTextDrawPos.x
        if (Math.abs(minTopGap) < animDistanceThreshold && Math.abs(maxTopGap) < animDistanceThreshold) {
            topTextNeedAnimation = false
        }
        if (topTextNeedAnimation) {
            // Each frame moves a label one sixth of its remaining distance, or the whole distance
            // once that sixth is under 4 px: a gap of 60 moves 10, while a gap of 18 moves all 18.
            minTopTextDrawPos.x += if (Math.abs(minTopGap / 6) < 4) minTopGap else minTopGap / 6
            maxTopTextDrawPos.x += if (Math.abs(maxTopGap / 6) < 4) maxTopGap else maxTopGap / 6
        } else {
            minTopTextDrawPos.x = minTopTextPos.x
            maxTopTextDrawPos.x = maxTopTextPos.x
        }

        // While any top label is still moving, the bottom labels are left untouched; they catch up
        // in a later frame.
        if (maxTopTextDrawPos.x != maxTopTextPos.x || minTopTextDrawPos.x != minTopTextPos.x) {
            return true
        }

        val topTextMinRect1 = Rect()
        bottomTextPaint.getTextBounds(minBottomText, 0, minBottomText.length, topTextMinRect1)
        val topTextMaxRect1 = Rect()
        bottomTextPaint.getTextBounds(maxBottomText, 0, maxBottomText.length, topTextMaxRect1)

        // The caption labels under the thumbs follow the same overlap and easing rules as the top
        // row.
        val _minBottomText = PointF(minThumbRect.centerX(), minThumbRect.bottom + topTextMinRect1.height() + minBottomTextMargin)
        val _maxBottomText = PointF(maxThumbRect.centerX(), maxThumbRect.bottom + topTextMaxRect1.height() + maxBottomTextMargin)

        minBottomTextDrawPos.y = _minBottomText.y
        maxBottomTextDrawPos.y = _maxBottomText.y

        val bottomTextBoundaryGap = (_minBottomText.x + topTextMinRect1.width() / 2 - (_maxBottomText.x - topTextMaxRect1.width() / 2) + bottomTextMargin)
        if (bottomTextBoundaryGap > 0) {
            if (isMinThumbPressed) {
                minBottomTextPos = PointF(_minBottomText.x, _minBottomText.y)
                maxBottomTextPos = PointF(_maxBottomText.x + bottomTextBoundaryGap, _maxBottomText.y)
            } else {
                minBottomTextPos = PointF(_minBottomText.x - bottomTextBoundaryGap, _minBottomText.y)
                maxBottomTextPos = PointF(_maxBottomText.x, _maxBottomText.y)
            }
        } else {
            minBottomTextPos = PointF(_minBottomText.x, _minBottomText.y)
            maxBottomTextPos = PointF(_maxBottomText.x, _maxBottomText.y)
        }
        val minBottomGap = minBottomTextPos.x - minBottomTextDrawPos.x
        val maxBottomGap = maxBottomTextPos.x - maxBottomTextDrawPos.x
        if (Math.abs(minBottomGap) < animDistanceThreshold && Math.abs(maxBottomGap) < animDistanceThreshold) {
            bottomTextNeedAnimation = false
        }
        if (bottomTextNeedAnimation) {
            minBottomTextDrawPos.x += if (Math.abs(minBottomGap / 6) < 4) minBottomGap else minBottomGap / 6
            maxBottomTextDrawPos.x += if (Math.abs(maxBottomGap / 6) < 4) maxBottomGap else maxBottomGap / 6
        } else {
            minBottomTextDrawPos.x = minBottomTextPos.x
            maxBottomTextDrawPos.x = maxBottomTextPos.x
        }
        // True keeps onDraw requesting frames until both caption labels reach their targets.
        return !(maxBottomTextDrawPos.x == maxBottomTextPos.x && minBottomTextDrawPos.x == minBottomTextPos.x)
    }

    private fun updateTrackRects() {
        // Both thumbs share a travel span of trackWidth + lineHeight - 2 * thumbWidth, and the max
        // thumb is shifted one thumb width right, so at equal ratios they sit side by side. At
        // ratio 0 the min thumb's left edge, and at ratio 1 the max thumb's right edge, line up
        // with the round caps lineHeight / 2 beyond the track ends.
        minThumbRect.offsetTo(trackStartX - lineHeight / 2f + (trackWidth + lineHeight - 2 * thumbWidth) * minRatio,
                height / 2 - thumbHeight / 2f)

        maxThumbRect.offsetTo(trackStartX - lineHeight / 2f + (trackWidth + lineHeight - 2 * thumbWidth) * maxRatio + thumbWidth,
                height / 2 - thumbHeight / 2f)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // The min thumb's hit area is widened by half a thumb to the right and by half a
                // thumb above and below; it is tested first, so where both areas overlap the min
                // thumb wins.
                val rect = RectF(minThumbRect)
                rect.right = rect.right + thumbWidth / 2
                rect.top = rect.top - thumbHeight / 2
                rect.bottom = rect.bottom + thumbHeight / 2
                if (rect.contains(event.x, event.y)) {
                    isMinThumbPressed = true
                    // Stops a scrolling parent from taking over the horizontal drag.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    topTextNeedAnimation = true
                    bottomTextNeedAnimation = true
                } else {
                    val rect2 = RectF(maxThumbRect)
                    rect2.left = rect2.left - thumbWidth / 2
                    rect2.top = rect2.top - thumbHeight / 2
                    rect2.bottom = rect2.bottom + thumbHeight / 2
                    if (rect2.contains(event.x, event.y)) {
                        isMaxThumbPressed = true
                        parent?.requestDisallowInterceptTouchEvent(true)
                        topTextNeedAnimation = true
                        bottomTextNeedAnimation = true
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isMinThumbPressed || isMaxThumbPressed) {
                    isMinThumbPressed = false
                    isMaxThumbPressed = false
                }
                // Snaps both thumbs, with animation, to the whole values computed by updateLabels
                // during the drag.
                setRangeValues(minValue, maxValue, true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (isMinThumbPressed || isMaxThumbPressed) {

                    // One value unit expressed as a ratio, for example 0.01 for length 100, which
                    // keeps min strictly below max.
                    val increasedGap = 1 / this.length

                    if (isMinThumbPressed) {
                        // The ratio comes straight from finger x over the track width and is
                        // clamped to 0 and to one unit below maxRatio.
                        minRatio = Math.max(0f, Math.min(maxRatio - increasedGap, (event.x - defaultMargin) / trackWidth))
                    }
                    if (isMaxThumbPressed) {
                        maxRatio = Math.min(1f, Math.max(minRatio + increasedGap, (event.x - defaultMargin) / trackWidth))
                    }

                    updateTrackRects()
                    updateLabels()
                    invalidate()

                    // Fires on every move step, before the release snap animation.
                    onChangeListener?.onRangeChanged()
                }
            }
        }

        // Returning false on an ACTION_DOWN outside both thumbs means the view gets no further
        // events for that gesture.
        return isMinThumbPressed || isMaxThumbPressed
    }

    interface OnRangeChangeListener {
        fun onRangeChanged()
    }

}
