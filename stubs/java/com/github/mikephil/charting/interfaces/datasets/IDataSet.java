// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, which is not reachable here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Declares only a small part of MPAndroidChart's IDataSet interface.
 */
public interface IDataSet<T extends Entry> {
    String getLabel();
    List<T> getEntries();
    int getEntryCount();
    T getEntryForIndex(int index);
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    int getColor();
    List<Integer> getColors();
    ValueFormatter getValueFormatter();
    void setValueFormatter(ValueFormatter formatter);
    boolean isDrawValuesEnabled();
    void setDrawValues(boolean enabled);
    YAxis.AxisDependency getAxisDependency();
    boolean isHighlightEnabled();
    void setHighlightEnabled(boolean enabled);
}
