/*
 * Draws a horizontal track with a round thumb whose position maps value linearly from startValue
 * at the left end to startValue + length at the right end, and sets value from touches. Every
 * setter clamps value into that range and redraws. A drag tells the listener only when the finger
 * is lifted; setValue tells it only when notify is true.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * One-thumb slider over the whole values startValue..startValue + length. The value and its unit
 * are drawn above the thumb and the bottom text under the track.
 */
class Slider @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    interface OnChangeListener {
        fun onValueChanged()
    }

    private val density = context.resources.displayMetrics.density
    /**
     * Round caps make both strokes reach 4dp past each end of the line.
     */
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 8 * density; strokeCap = Paint.Cap.ROUND }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 8 * density; strokeCap = Paint.Cap.ROUND }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * density; textAlign = Paint.Align.CENTER }
    private var unit = ""
    private var length = 100
    private var startValue = 0
    private var value = 50
    private var bottomText: String? = null
    private var listener: OnChangeListener? = null

    fun setUnit(unit: String) { this.unit = unit; invalidate() }

    /**
     * Clamping after the change keeps value in range: with start 0 and value 50, a length of 40
     * makes value 40.
     */
    fun setLength(length: Int) { this.length = length; value = value.coerceIn(startValue, startValue + length); invalidate() }

    fun setStartValue(startValue: Int) { this.startValue = startValue; value = value.coerceIn(startValue, startValue + length); invalidate() }

    /**
     * The value is kept inside the slider's range; notify tells the listener.
     */
    fun setValue(value: Int, notify: Boolean) {
        this.value = value.coerceIn(startValue, startValue + length)
        invalidate()
        if (notify) listener?.onValueChanged()
    }

    fun getValue(): Int = value

    fun setPrimaryColor(color: Int) { valuePaint.color = color; textPaint.color = color; invalidate() }

    fun setTrackColor(color: Int) { trackPaint.color = color; invalidate() }

    fun setBottomText(text: String?) { bottomText = text; invalidate() }

    fun setOnChangeListener(listener: OnChangeListener?) { this.listener = listener }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((72 * density).toInt(), heightMeasureSpec))
    }

    /**
     * 16dp on each side keeps the 12dp thumb inside the view at both ends.
     */
    private val margin get() = 16 * density

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        val end = width - margin
        // At density 1 and width 360, the track runs from 16 to 344, so value 75 of 0..100 puts
        // the thumb at 16 + 328 × 0.75 = 262.
        val x = margin + (end - margin) * ratio()
        canvas.drawLine(margin, y, end, y, trackPaint)
        canvas.drawLine(margin, y, x, y, valuePaint)
        canvas.drawCircle(x, y, 12 * density, valuePaint)
        canvas.drawText("$value$unit", x, y - 20 * density, textPaint)
        bottomText?.let { canvas.drawText(it, width / 2f, y + 32 * density, textPaint) }
    }

    /**
     * A zero length would divide by zero; the thumb then stays at the left end.
     */
    private fun ratio(): Float = if (length == 0) 0f else (value - startValue).toFloat() / length

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val trackWidth = width - 2 * margin
        // Returning false while disabled or too narrow lets the event go elsewhere and stops this
        // drag.
        if (trackWidth <= 0 || !isEnabled) return false
        // Touches beyond either end are clamped: with a 328px track, x = 180 gives r = 0.5, so
        // value becomes startValue + 50.
        val r = ((event.x - margin) / trackWidth).coerceIn(0f, 1f)
        value = startValue + Math.round(r * length)
        invalidate()
        // The listener hears of the choice once the finger is lifted.
        if (event.action == MotionEvent.ACTION_UP) listener?.onValueChanged()
        return true
    }
}
