/*
 * Draws a filled pie-style progress indicator: a progress wedge starting at 12 o'clock, plus a
 * background wedge that covers the rest of the circle. Colours, max and diameter come from the
 * styleable attribute array, indices 0 to 3, with defaults of red, white, 100 and 24dp. The view
 * always measures as a square with the diameter as its side. setProgress stores the value and
 * requests a redraw, while the other setters only change state that is picked up at the next draw
 * or measure.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.teltavio.lollipop.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CircularProgressBar extends View {

    public RectF bounds;
    public final Paint bgPaint;
    public final Paint progressPaint;
    public int max;
    public int progress;
    public float diameter;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray sets = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar);

        // The default diameter of 24dp is converted to pixels for the current screen density.
        float defDiameter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

        try {
            int bgColor = sets.getColor(0, Color.RED);
            int progressColor = sets.getColor(3, Color.WHITE);
            max = sets.getInt(2, 100);
            diameter = sets.getDimension(1, defDiameter);

            bgPaint = new Paint();
            bgPaint.setColor(bgColor);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setAntiAlias(true);

            progressPaint = new Paint();
            progressPaint.setColor(progressColor);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setAntiAlias(true);
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            sets.recycle();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The rectangle is built on the first draw from the diameter at that time, and later draws
        // reuse it.
        if(bounds == null) {
            bounds = new RectF(0, 0, diameter, diameter);
        }

        // The fraction progress/max is rounded to 4 decimal places (HALF_DOWN) and then scaled to
        // degrees. For example, progress 1 and max 3 give 0.3333 × 360 = 119.988°.
        BigDecimal progressValue = BigDecimal.valueOf(progress).divide(BigDecimal.valueOf(max), 4, RoundingMode.HALF_DOWN)
                .multiply(BigDecimal.valueOf(360));

        // The background wedge starts where the progress ends (270 + sweep) and covers the
        // remaining 360 − sweep, so the two wedges together always form a full circle.
        canvas.drawArc(bounds, 270 + progressValue.floatValue(), 360 - progressValue.floatValue(), true, bgPaint);
        // 270° is the top of the circle in Canvas angles, and a positive sweep runs clockwise.
        canvas.drawArc(bounds, 270, progressValue.floatValue(), true, progressPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the diameter is cut down to whole pixels and used for
        // both sides.
        int width = (int) diameter;

        setMeasuredDimension(width, width);
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The value is stored and used directly as a pixel size; no unit conversion happens here.
     */
    public void setDiameter(float diameterDp) {
        this.diameter = diameterDp;
    }
}
