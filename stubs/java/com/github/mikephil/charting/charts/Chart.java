// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, which is not reachable here).
// Base chart view: holds the data, description, legend, x axis and touch settings the code gives
// it. It draws (BarLineChartBase.onDraw): its data sets as lines or bars over the axes' ranges,
// with grid lines and axis labels; no limit lines, legend, description or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T mData;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected boolean mTouchEnabled = true;
    protected boolean mHighLightPerTapEnabled = true;
    protected ChartTouchListener<?> mChartTouchListener;
    protected OnChartGestureListener mGestureListener;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    public Chart(Context context) { super(context); setWillNotDraw(false); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); setWillNotDraw(false); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); setWillNotDraw(false); }

    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    /** Recomputes what depends on the data (axis ranges). */
    public abstract void notifyDataSetChanged();

    public Description getDescription() { return mDescription; }
    public void setDescription(Description description) { mDescription = description; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public boolean isTouchEnabled() { return mTouchEnabled; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public boolean isHighlightPerTapEnabled() { return mHighLightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighLightPerTapEnabled = enabled; }
    public void setOnTouchListener(ChartTouchListener<?> listener) { mChartTouchListener = listener; }
    public ChartTouchListener<?> getOnTouchListener() { return mChartTouchListener; }
    public void setOnChartGestureListener(OnChartGestureListener listener) { mGestureListener = listener; }
    public OnChartGestureListener getOnChartGestureListener() { return mGestureListener; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(l, t, r, b);
    }
}
