/*
 * Draws a circular progress indicator: a full background ring with an arc on top whose length is
 * progress out of max, redrawn whenever progress is assigned. onSizeChanged builds the ring path
 * and the arc bounds from the view size and inset, so it must run before onDraw can use mRectF.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.teltavio.lollipop.R

class RingProgressBar : View {
    private val progressPaint = Paint()
    private val backgroundPaint = Paint()

    private val circlePath = Path()
    private lateinit var mRectF: RectF

    // The inset which makes the arc/circle fully visible in the surface
    private var inset = 20f

    var progress: Int = 10
        set(value) {
            field = value
            invalidate()
        }

    var max: Float = 100f

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND

        backgroundPaint.isAntiAlias = true
        backgroundPaint.style = Paint.Style.STROKE
        backgroundPaint.strokeCap = Paint.Cap.ROUND

        if (null != attrs) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.RingProgressBar)
            // The background width defaults to the inset value read before the inset attribute is
            // applied, which is 20 unless set.
            backgroundPaint.strokeWidth = array.getDimension(R.styleable.RingProgressBar_rpbBackgroundWidth, inset)
            backgroundPaint.color = array.getColor(R.styleable.RingProgressBar_rpbBackgroundColor, Color.LTGRAY)
            progressPaint.color = array.getColor(R.styleable.RingProgressBar_rpbProgressColor, resources.getColor(R.color.green))
            progressPaint.strokeWidth = array.getDimension(R.styleable.RingProgressBar_rpbProgressWidth,30f)
            inset = array.getDimension(R.styleable.RingProgressBar_rpbProgressInset, inset)
            array.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawPath(circlePath, backgroundPaint)

        // With progress 25 and max 100, sweepDegree is 0.75 * 359 = 269.25, so the arc starts at
        // 539.25 degrees, which is 179.25, and sweeps 89.75 degrees clockwise to end at the top;
        // full progress sweeps 359 degrees from the top.
        val sweepDegree = (1 - progress / max) * 359.toFloat()
        canvas.drawArc(this.mRectF, 270 + sweepDegree, 359 - sweepDegree, false, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val cx = width / 2f
        val cy = height / 2f
        // The radius is derived from the width only, while the arc rect uses both width and
        // height, so the ring and the arc coincide only on a square view.
        val radius = cx - inset

        circlePath.reset()
        circlePath.addCircle(cx, cy, radius, Path.Direction.CCW)
        this.mRectF = RectF(inset, inset, width - inset, height - inset)
    }
}
