// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, which is not reachable here).
// Chart with a left and right y axis, a visible x range and horizontal scrolling. A drag moves the
// view and is reported to the gesture listener. onDraw draws grid and axis lines, the data
// (drawData of LineChart/BarChart, clipped to the content) and the axis labels; no limit lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.ChartTouchListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mDragEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mAutoScaleMinMaxEnabled = false;
    protected float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mLastTouchX;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the data is drawn: the content, less room for the labels when the code set no offsets. */
    protected final RectF mPlot = new RectF();

    public BarLineChartBase(Context context) { super(context); }
    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        // Both y axes take the minimum and maximum of all data sets, while the library gives each
        // axis the range of only the sets that depend on it.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public boolean isDragEnabled() { return mDragEnabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public boolean isHighlightPerDragEnabled() { return mHighlightPerDragEnabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }
    public boolean isScaleEnabled() { return mScaleEnabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public boolean isDoubleTapToZoomEnabled() { return mDoubleTapToZoomEnabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }
    public boolean isAutoScaleMinMaxEnabled() { return mAutoScaleMinMaxEnabled; }
    public void setAutoScaleMinMaxEnabled(boolean enabled) { mAutoScaleMinMaxEnabled = enabled; }
    public float getVisibleXRangeMaximum() { return mVisibleXRangeMaximum; }
    /**
     * The value is only stored and sets how much x range fills the content width; the library
     * turns it into a minimum x zoom on the view port.
     */
    public void setVisibleXRangeMaximum(float maxXRange) { mVisibleXRangeMaximum = maxXRange; }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    /** Pixels per x unit: the content width shows the visible x range (or the whole axis). */
    private float pixelsPerX() {
        float range = Math.min(mVisibleXRangeMaximum, mXAxis.mAxisRange);
        if (range <= 0f || range == Float.MAX_VALUE) range = 1f;
        return mViewPortHandler.contentWidth() / range;
    }

    /** Scrolls so that xValue is the left edge of the content. */
    public void moveViewToX(float xValue) {
        mViewPortHandler.setTransX(-(xValue - mXAxis.mAxisMinimum) * pixelsPerX());
        invalidate();
    }

    public float getLowestVisibleX() {
        // The result is not clamped, so when scrolled left of the start it falls below
        // mAxisMinimum, which the library never returns.
        return mXAxis.mAxisMinimum - mViewPortHandler.getTransX() / pixelsPerX();
    }

    /** The pixel of x in the drawn area, scrolled as the view port is. */
    protected float px(float x) {
        float range = Math.min(mVisibleXRangeMaximum, mXAxis.mAxisRange);
        return mPlot.left + mViewPortHandler.getTransX() + (x - mXAxis.mAxisMinimum) * mPlot.width() / (range > 0f ? range : 1f);
    }

    /** The pixel of y on the given axis. */
    protected float py(float y, YAxis.AxisDependency dependency) {
        YAxis axis = getAxis(dependency);
        return mPlot.bottom - (y - axis.mAxisMinimum) * mPlot.height() / (axis.mAxisRange > 0f ? axis.mAxisRange : 1f);
    }

    /** Draws the data sets into mPlot. */
    protected void drawData(Canvas canvas, Paint paint) {}

    /** The labelled values: about six steps over the range, of one significant digit and at least the granularity. */
    private static List<Float> steps(AxisBase axis) {
        List<Float> values = new ArrayList<>();
        double step = axis.mAxisRange / 6f, magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        step = Math.max(Math.round(step / magnitude) * magnitude, axis.isGranularityEnabled() ? axis.getGranularity() : 0);
        for (long i = (long) Math.ceil(axis.mAxisMinimum / step); step > 0 && i * step <= axis.mAxisMaximum + step / 1000; i++) values.add((float) (i * step));
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) return;
        YAxis.AxisDependency left = YAxis.AxisDependency.LEFT;
        float density = getResources().getDisplayMetrics().density, text = mXAxis.getTextSize() * density, pad = text / 2f, labelWidth = 0f;
        // Only the left y axis is drawn here, and the right one never is, although the library
        // draws it by default.
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled(), yLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        // Every position but TOP puts the x axis at the bottom, so BOTH_SIDED and the inside
        // positions are drawn as BOTTOM is.
        boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        List<Float> xs = steps(mXAxis), ys = steps(mAxisLeft);
        mPaint.setTextSize(mAxisLeft.getTextSize() * density);
        for (float y : ys) labelWidth = Math.max(labelWidth, mPaint.measureText(mAxisLeft.getFormattedLabel(y)));
        mPlot.set(mViewPortHandler.getContentRect());
        if (mPlot.width() == getWidth() && mPlot.height() == getHeight()) { // no offsets from the code: room for the labels
            mPlot.set(yLabels ? labelWidth + pad : pad, xLabels && xTop ? text + pad : pad, getWidth() - text, getHeight() - (xLabels && !xTop ? text + pad : pad));
        }
        float xLine = xTop ? mPlot.top : mPlot.bottom;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        mPaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) for (float x : xs) canvas.drawLine(px(x), mPlot.top, px(x), mPlot.bottom, mPaint);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) for (float y : ys) canvas.drawLine(mPlot.left, py(y, left), mPlot.right, py(y, left), mPaint);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) canvas.drawLine(mPlot.left, xLine, mPlot.right, xLine, mPaint);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) canvas.drawLine(mPlot.left, mPlot.top, mPlot.left, mPlot.bottom, mPaint);
        canvas.save();
        canvas.clipRect(mPlot);
        drawData(canvas, mPaint);
        canvas.restore();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setTextSize(mAxisLeft.getTextSize() * density);
        mPaint.setColor(mAxisLeft.getTextColor());
        if (yLabels) for (float y : ys) canvas.drawText(mAxisLeft.getFormattedLabel(y), mPlot.left - pad / 2f, py(y, left) + text / 3f, mPaint);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(text);
        mPaint.setColor(mXAxis.getTextColor());
        if (xLabels) for (float x : xs) canvas.drawText(mXAxis.getFormattedLabel(x), px(x), xTop ? xLine - pad / 2f : xLine + text, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                if (mGestureListener != null) mGestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.DRAG);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled) {
                    float dX = event.getX() - mLastTouchX;
                    mLastTouchX = event.getX();
                    mViewPortHandler.setTransX(mViewPortHandler.getTransX() + dX);
                    if (mGestureListener != null) mGestureListener.onChartTranslate(event, dX, 0f);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGestureListener != null) mGestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.DRAG);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
