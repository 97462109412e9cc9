// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, which is not reachable here).
// A labelled list of entries with its colours, value drawing settings and axis.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected final List<T> mEntries;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private ValueFormatter mValueFormatter;
    private boolean mDrawValues = true;
    private float mValueTextSize = 17f;
    private int mValueTextColor = Color.BLACK;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mHighlightEnabled = true;

    public DataSet(List<T> entries, String label) {
        mEntries = entries == null ? new ArrayList<T>() : entries;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    @Override public String getLabel() { return mLabel; }
    @Override public List<T> getEntries() { return mEntries; }
    @Override public int getEntryCount() { return mEntries.size(); }
    @Override public T getEntryForIndex(int index) { return mEntries.get(index); }

    /**
     * Scans the entries on each call; MPAndroidChart's DataSet caches its extent and refreshes it
     * only in calcMinMax or notifyDataSetChanged.
     */
    @Override public float getXMin() {
        float v = Float.MAX_VALUE;
        for (T e : mEntries) v = Math.min(v, e.getX());
        return v;
    }
    @Override public float getXMax() {
        float v = -Float.MAX_VALUE;
        for (T e : mEntries) v = Math.max(v, e.getX());
        return v;
    }
    @Override public float getYMin() {
        float v = Float.MAX_VALUE;
        for (T e : mEntries) v = Math.min(v, e.getY());
        return v;
    }
    @Override public float getYMax() {
        float v = -Float.MAX_VALUE;
        for (T e : mEntries) v = Math.max(v, e.getY());
        return v;
    }

    @Override public int getColor() { return mColors.get(0); }
    @Override public List<Integer> getColors() { return mColors; }
    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }
    public void setColor(int color, int alpha) {
        setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * Gives null until a formatter is set, and stores a null one; MPAndroidChart falls back to its
     * default formatter and ignores a null argument.
     */
    @Override public ValueFormatter getValueFormatter() { return mValueFormatter; }
    @Override public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    @Override public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public float getValueTextSize() { return mValueTextSize; }
    /**
     * Stores the size as given; MPAndroidChart converts it from dp to pixels.
     */
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public int getValueTextColor() { return mValueTextColor; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    @Override public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }
    @Override public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
}
