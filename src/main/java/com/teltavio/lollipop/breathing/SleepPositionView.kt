/*
 * Draws three concentric grey ring tracks and, over each one, a progress arc that starts at the
 * top and runs clockwise by its sweep angle. onLayout works out the centre and a bounding
 * rectangle for each ring, and onDraw reads those values. The rectangles must therefore exist
 * before the first draw. The sweep angles and focusedIndex are public fields set by callers.
 * paintFor gives the highlight paint to whichever arc's index equals focusedIndex and the plain
 * progress paint to the others.
 */
package com.teltavio.lollipop.breathing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.media.AppUtils

class SleepPositionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    /**
     * The radii step down by 10 dp and every stroke is 5 dp wide and centred on its radius, so the
     * rings at 50 and 40 dp cover 47.5–52.5 and 37.5–42.5 dp and leave a 5 dp gap between them.
     */
    val outerRadius = AppUtils.dpToPxFloat(context.resources, 50f)
    val middleRadius = AppUtils.dpToPxFloat(context.resources, 40f)
    val innerRadius = AppUtils.dpToPxFloat(context.resources, 30f)

    /**
     * These are assigned only in onLayout, so an onDraw that runs before layout would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var ovalSide: RectF
    lateinit var ovalStomach: RectF
    lateinit var ovalBack: RectF

    var centerX = 0f
    var centerY = 0f

    // Sweep angles are set from outside the view
    var sideSweep = 0f
    var stomachSweep = 0f
    var backSweep = 0f

    /**
     * Arc indices are 1 for side, 2 for stomach and 3 for back, so the default of 2 highlights the
     * stomach arc; a value outside 1–3 highlights none.
     */
    var focusedIndex = 2

    val backgroundPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = AppUtils.dpToPxFloat(context.resources, 5f)
        isAntiAlias = true
        // Night mode is read once, when the view is constructed, so a theme change is not picked
        // up until the view is created again.
        color = if (AppUtils.isNightMode(context)) Color.parseColor("#2D2D2D") else Color.parseColor("#F9F9F9")
    }

    val progressPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = AppUtils.dpToPxFloat(context.resources, 5f)
        isAntiAlias = true
        color = Color.parseColor("#DFF5F9")
    }

    val focusedPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = AppUtils.dpToPxFloat(context.resources, 5f)
        isAntiAlias = true
        color = Color.parseColor("#7ED4E6")
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(centerX, centerY, outerRadius, backgroundPaint)
        canvas.drawCircle(centerX, centerY, middleRadius, backgroundPaint)
        canvas.drawCircle(centerX, centerY, innerRadius, backgroundPaint)

        // In Canvas angles 0° points to 3 o'clock and positive sweeps run clockwise, so 270°
        // starts at 12 o'clock and a sweep of 90 ends at 3 o'clock; useCenter false draws only the
        // stroked arc, with no wedge.
        canvas.drawArc(ovalSide, 270f, sideSweep, false, paintFor(1))
        canvas.drawArc(ovalStomach, 270f, stomachSweep, false, paintFor(2))
        canvas.drawArc(ovalBack, 270f, backSweep, false, paintFor(3))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The centre is in the view's own coordinates and not the parent's, for example a 200 px
        // wide view gives centerX 100 whatever its left offset is.
        centerX = (right - left) / 2f
        centerY = (bottom - top) / 2f

        ovalSide = RectF(
            centerX - outerRadius,
            centerY - outerRadius,
            centerX + outerRadius,
            centerY + outerRadius
        )
        ovalStomach = RectF(
            centerX - middleRadius,
            centerY - middleRadius,
            centerX + middleRadius,
            centerY + middleRadius
        )
        ovalBack = RectF(
            centerX - innerRadius,
            centerY - innerRadius,
            centerX + innerRadius,
            centerY + innerRadius
        )
    }

    fun paintFor(index: Int): Paint {
        return if (index == focusedIndex)
            focusedPaint
        else
            progressPaint
    }
}
