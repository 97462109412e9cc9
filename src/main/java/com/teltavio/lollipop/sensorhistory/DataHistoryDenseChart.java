/*
 * Variant of DataHistoryChart that draws each line as a plain stroke. It changes only
 * createDataSet, which the inherited setValues and setDualValues call for each run, and it drops
 * point circles and value text.
 */
package com.teltavio.lollipop.sensorhistory;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class DataHistoryDenseChart extends DataHistoryChart {

    public DataHistoryDenseChart(Context context) {
        super(context);
    }

    public DataHistoryDenseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataHistoryDenseChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Do not show labels in DataHistoryDenseChart
     */
    @Override
    public final LineDataSet createDataSet(List<Entry> entries, int color, boolean fill, int fillColor) {
        // No value formatter is set here, so tempUnit has no effect on this chart; line width,
        // colour, left-axis binding and optional fill match the parent.
        LineDataSet lineSet = new LineDataSet(entries, "");
        lineSet.setColor(color);
        lineSet.setLineWidth(2.0f);
        lineSet.setDrawCircles(false);
        lineSet.setDrawCircleHole(false);
        lineSet.setDrawValues(false);
        lineSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        if (fill) {
            lineSet.setDrawFilled(true);
            lineSet.setFillColor(fillColor);
        }
        return lineSet;
    }
}
