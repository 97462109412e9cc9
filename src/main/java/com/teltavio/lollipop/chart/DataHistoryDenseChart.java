/*
 * Uses the paging and gap splitting of DataHistoryChart but draws each segment as a plain line,
 * without point circles, value labels or unit formatting, which suits pages with many samples.
 */
package com.teltavio.lollipop.chart;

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

    public DataHistoryDenseChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both data setters of the parent call this, so each chart of this type loses circles and
     * value text. tempUnit has no effect here.
     */
    @Override
    public LineDataSet createDataSet(List<Entry> dataPoints, int primaryColor, boolean drawFill, int invalidDataAreaColor) {
        LineDataSet set = new LineDataSet(dataPoints, "");
        set.setColor(primaryColor);
        set.setLineWidth(2f);
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        set.setDrawValues(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        if (drawFill) {
            set.setDrawFilled(true);
            set.setFillColor(invalidDataAreaColor);
        }
        return set;
    }

}
