/*
 * Draws a stroked arc of 288 degrees, starting at the top of the view, shaded with a vertical
 * gradient from startColor at the bottom to endColor at the top. The stroke width is given in dp,
 * and strokeWidth stores it as pixels. onMeasure derives the arc rectangle, inset by half the
 * stroke, and rebuilds the gradient on every measure pass.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CustomProgress extends View {
    public RectF bounds = new RectF();
    public Paint paint;
    /**
     * Starts as 7 in dp, but initPaint passes it through setStrokeWidth, after which it holds
     * pixels.
     */
    public int strokeWidth = 7;
    public int startColor = Color.parseColor("#B4A8A3");
    public int endColor = Color.parseColor("#DFDFDF");

    public CustomProgress(Context context) {
        super(context);
        initPaint();
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint() {
        // The paint must exist before setStrokeWidth is called, because that method writes to it.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.CYAN);
        setStrokeWidth(strokeWidth);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = 270;
        // 288 of 360 degrees is 80% of the circle, drawn clockwise from the top.
        int distanceToDraw = 288;

        canvas.drawArc(bounds, top, distanceToDraw, false, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Insetting by half the stroke keeps the whole stroke inside the view. For example, a 14
        // px stroke on a 200x200 spec gives bounds from 7,7 to 193,193.
        bounds.set(strokeWidth / 2.0f, strokeWidth / 2.0f, w - strokeWidth / 2.0f, MeasureSpec.getSize(heightMeasureSpec) - strokeWidth / 2.0f);
        // The gradient uses the size that super.onMeasure just stored, and the shader, not the
        // cyan paint colour, decides the drawn colour.
        LinearGradient linearGradient = new LinearGradient((getMeasuredWidth() / 2.0f), getMeasuredHeight(),
                (getMeasuredWidth() / 2.0f), 0,
                new int[]{startColor, endColor},
                null, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
    }

    public void setStrokeWidth(int strokeWidth) {
        // Converts dp to pixels for the current density and drops the fraction; for example, 7 dp
        // at density 2.0 becomes 14 px.
        this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
        paint.setStrokeWidth(this.strokeWidth);
    }
}
