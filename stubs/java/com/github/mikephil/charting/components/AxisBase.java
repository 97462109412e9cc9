// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, which is not reachable here).
// An axis: its range (fixed by the code or taken from the data), drawing flags, granularity,
// label formatter and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    public float mAxisRange = 0f;
    protected boolean mCustomAxisMax = false;
    protected boolean mCustomAxisMin = false;
    protected boolean mDrawLabels = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawLimitLinesBehindData = false;
    protected boolean mGranularityEnabled = false;
    protected float mGranularity = 1f;
    protected ValueFormatter mValueFormatter;
    protected final List<LimitLine> mLimitLines = new ArrayList<>();

    public float getAxisMaximum() { return mAxisMaximum; }
    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
    public float getAxisMinimum() { return mAxisMinimum; }
    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
    public void resetAxisMaximum() { mCustomAxisMax = false; }
    public void resetAxisMinimum() { mCustomAxisMin = false; }

    /** Takes the range from the data for each end the code has not fixed. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawLimitLinesBehindDataEnabled() { return mDrawLimitLinesBehindData; }
    public void setDrawLimitLinesBehindData(boolean enabled) { mDrawLimitLinesBehindData = enabled; }
    public boolean isGranularityEnabled() { return mGranularityEnabled; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    public float getGranularity() { return mGranularity; }
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }
    /**
     * This is null until a formatter is set, whereas the library returns a default number
     * formatter instead.
     */
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    /** The label drawn for a value, through the formatter when one is set. */
    public String getFormattedLabel(float value) {
        // Without a formatter a value prints as Java float text, so 5 becomes "5.0" where the
        // library's default would give "5".
        return mValueFormatter != null ? mValueFormatter.getAxisLabel(value, this) : String.valueOf(value);
    }

    public void addLimitLine(LimitLine line) { mLimitLines.add(line); }
    public void removeLimitLine(LimitLine line) { mLimitLines.remove(line); }
    public void removeAllLimitLines() { mLimitLines.clear(); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }
}
