/*
 * Plots one page of float samples on an MPAndroidChart LineChart, as either one series or two
 * series drawn together. setupChart and setPointsOnPage must run first, because setValues and
 * setDualValues read exactly pointsOnPage values and the x axis is sized from that count. Each
 * value is copied into values, firstValues or secondValues for lookup by index, and each run of
 * values other than -1000 becomes its own LineDataSet through createDataSet, so a -1000 leaves a
 * gap in the line. tempUnit picks the value formatter, setYRange fixes the left axis, and
 * addLimitLines and addLabels draw dashed thresholds and place two labels beside them.
 */
package com.teltavio.lollipop.sensorhistory;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import history.CelsiusFormatter;
import history.FahrenheitFormatter;

import java.util.ArrayList;
import java.util.List;

public class DataHistoryChart extends LineChart {

    /**
     * Selects the value formatter in createDataSet: 2 gives Fahrenheit, and any other value,
     * including the default 1, gives Celsius.
     */
    public int tempUnit;

    /**
     * Raw values of the last setValues page, -1000 entries included, so index 0 holds the value
     * found at the offset passed in.
     */
    public ArrayList<Float> values;
    /**
     * Raw values of the first and second series from the last setDualValues call, read back by
     * getFirstValue and getSecondValue.
     */
    public ArrayList<Float> firstValues;
    public ArrayList<Float> secondValues;
    /**
     * Number of values read per page and also the x axis maximum; it stays 0 until setPointsOnPage
     * is called, and until then the set methods plot nothing.
     */
    public int pointsOnPage;

    public DataHistoryChart(Context context) {
        super(context);
        this.tempUnit = 1;
        this.values = new ArrayList<Float>();
        this.firstValues = new ArrayList<Float>();
        this.secondValues = new ArrayList<Float>();
    }

    public DataHistoryChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tempUnit = 1;
        this.values = new ArrayList<Float>();
        this.firstValues = new ArrayList<Float>();
        this.secondValues = new ArrayList<Float>();
    }

    public DataHistoryChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.tempUnit = 1;
        this.values = new ArrayList<Float>();
        this.firstValues = new ArrayList<Float>();
        this.secondValues = new ArrayList<Float>();
    }

    /**
     * Replaces every limit line on the left axis with one dashed, width 1, unlabelled line per
     * entry in limits; an empty array just clears them.
     */
    public final void addLimitLines(float[] limits) {
        int color = getResources().getColor(R.color.limit_line);

        AxisBase axis = getAxis(YAxis.AxisDependency.LEFT);
        axis.removeAllLimitLines();
        for (int i = 0; i < limits.length; i++) {
            LimitLine limitLine = new LimitLine(limits[i], "");
            limitLine.setLineWidth(1.0f);
            limitLine.enableDashedLine(20.0f, 10.0f, 0.0f);
            limitLine.setLineColor(color);
            axis.addLimitLine(limitLine);
        }
    }

    /**
     * Places the two labels at heights proportional to 200 and 600 of the left axis maximum,
     * measured up from the bottom of layout, and shows the second label only when the maximum is
     * above 600.
     */
    public final void addLabels(RelativeLayout layout, TextView first, TextView second) {
        // Clearing first lets repeated calls add the same TextViews to this layout again.
        layout.removeAllViews();

        float yValue = getAxisLeft().mAxisMaximum;
        float layoutHeight = (float) layout.getHeight();
        // Example: an axis maximum of 800 and a layout height of 400 give a bottom margin of
        // 200/800*400 = 100 px; a layout not yet measured has height 0 and gives margin 0.
        int margin = (int) ((200.0f / yValue) * layoutHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(10, 0, 0, margin);
        layout.addView(first, params);

        // With maximum 800 and height 400 the second label sits 600/800*400 = 300 px up; with a
        // maximum of 600 or less it is made invisible and not added back to layout.
        if (yValue > 600.0f) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(10, 0, 0, (int) (layoutHeight * (600.0f / yValue)));
            layout.addView(second, params);
            second.setVisibility(View.VISIBLE);
        } else {
            second.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows pointsOnPage entries of values starting at offset; the source list needs at least
     * offset + pointsOnPage elements, or get throws IndexOutOfBoundsException.
     */
    public final void setValues(List<Float> values, int offset, int color, boolean fill, int fillColor) {
        Float value;
        ArrayList<ILineDataSet> sets = null;
        List<Entry> entries = null;
        boolean hasEntries = false;

        LineDataSet lineSet;
        this.values.clear();
        sets = new ArrayList<ILineDataSet>();

        hasEntries = false;
        int offset_i = offset;
        for (int i = 0; i < pointsOnPage; i ++) {
            offset_i = i + offset;
            value = values.get(offset_i);
            this.values.add(value);

            // Comparing the Float with a float unboxes it, so a null element throws
            // NullPointerException; a -1000 value closes any open run into a finished data set.
            if (value != -1000.0f) {
                if (!hasEntries) {
                    entries = new ArrayList<Entry>();
                    hasEntries = true;
                }
                // The x position is the page size after adding, so points run from x = 1 to
                // pointsOnPage, while the entry data keeps the zero-based page index. Example: a
                // page of 5, 7, -1000, 9 gives one set at x 1 and 2 and another at x 4.
                entries.add(new Entry(this.values.size(), value, Integer.valueOf(i)));
            } else {
                if (hasEntries) {
                    lineSet = createDataSet(entries, color, fill, fillColor);
                    sets.add(lineSet);
                    entries = null;
                    hasEntries = false;
                }
            }
        }
        // Flushes the run that is still open when the page ends on a plotted value.
        if (entries != null && entries.size() > 0) {
            LineDataSet set = createDataSet(entries, color, fill, fillColor);
            sets.add(set);
        }
        LineData lineData = new LineData(sets);
        setData(lineData);
        notifyDataSetChanged();
        invalidate();
    }

    /**
     * Builds the styled data set for one unbroken run; setValues and setDualValues both call it,
     * so a subclass such as DataHistoryDenseChart restyles every line by overriding it.
     */
    public LineDataSet createDataSet(List<Entry> entries, int color, boolean fill, int fillColor) {
        LineDataSet lineSet = new LineDataSet(entries, "");
        lineSet.setColor(color);
        lineSet.setLineWidth(2.0f);
        lineSet.setCircleColor(color);
        lineSet.setDrawCircleHole(true);
        lineSet.setDrawValues(true);
        lineSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // tempUnit is read at build time, so setTempUnit only affects data sets created after it
        // is called.
        if (this.tempUnit == 2) {
            lineSet.setValueFormatter(new FahrenheitFormatter());
        } else {
            lineSet.setValueFormatter(new CelsiusFormatter());
        }
        lineSet.setValueTextSize(9.0f);
        lineSet.setValueTextColor(Color.BLACK);
        if (fill) {
            lineSet.setDrawFilled(true);
            lineSet.setFillColor(fillColor);
        }
        return lineSet;
    }

    /**
     * Works like setValues for two series, but always starts at index 0 of each list and never
     * fills; both lists need at least pointsOnPage elements, and the runs of both series go into
     * one LineData that shares the left axis.
     */
    public final void setDualValues(List<Float> points1, int color1, List<Float> points2, int color2) {
        Float value;
        ArrayList<ILineDataSet> sets = null;
        boolean hasEntries = false;
        List<Entry> entries;
        int i;

        this.firstValues.clear();
        this.secondValues.clear();

        sets = new ArrayList<ILineDataSet>();

        // first series
        hasEntries = false;
        entries = null;
        boolean fill = false;
        int fillColor = 0;
        for (i = 0; i < pointsOnPage; i ++) {
            value = points1.get(i + 0);
            this.firstValues.add(value);

            if (value != -1000.0f) {
                if (!hasEntries) {
                    entries = new ArrayList<Entry>();
                    hasEntries = true;
                }
                entries.add(new Entry(this.firstValues.size(), value, Integer.valueOf(i)));
            } else {
                if (hasEntries) {
                    LineDataSet set = createDataSet(entries, color1, fill, fillColor);
                    sets.add(set);
                    entries = null;
                    hasEntries = false;
                }
            }
        }

        if (entries != null && entries.size() > 0) {
            LineDataSet set = createDataSet(entries, color1, fill, fillColor);
            sets.add(set);
        }

        // second series
        hasEntries = false;
        entries = null;
        for (i = 0; i < pointsOnPage; i ++) {
            value = points2.get(i + 0);
            this.secondValues.add(value);

            if (value != -1000.0f) {
                if (!hasEntries) {
                    entries = new ArrayList<Entry>();
                    hasEntries = true;
                }
                entries.add(new Entry(this.secondValues.size(), value, Integer.valueOf(i)));
            } else {
                if (hasEntries) {
                    LineDataSet set = createDataSet(entries, color2, fill, fillColor);
                    sets.add(set);
                    entries = null;
                    hasEntries = false;
                }
            }
        }

        if (entries != null && entries.size() > 0) {
            LineDataSet set = createDataSet(entries, color2, fill, fillColor);
            sets.add(set);
        }

        LineData lineData = new LineData(sets);
        setData(lineData);
        notifyDataSetChanged();
        invalidate();
    }

    /**
     * Limits the visible x range to one page and pads the content area by offset pixels on the
     * left and right, with no padding at the top or bottom.
     */
    public void setViewPort(int offset) {
        setVisibleXRangeMaximum(pointsOnPage);
        setViewPortOffsets(offset, 0.0f, offset, 0.0f);
    }

    /**
     * The index is the zero-based page position used in setDualValues; an index outside 0 to
     * pointsOnPage - 1 throws.
     */
    public final float getFirstValue(int index) {
        return this.firstValues.get(index).floatValue();
    }

    public final float getSecondValue(int index) {
        return this.secondValues.get(index).floatValue();
    }

    /**
     * Call before setValues or setDualValues; because x values run from 1 to pointsOnPage and
     * setupChart sets the minimum to 0, one page fits the axis exactly.
     */
    public void setPointsOnPage(int pointsOnPage) {
        this.pointsOnPage = pointsOnPage;
        getXAxis().setAxisMaximum(pointsOnPage);
    }

    /**
     * Returns the raw value, which is -1000 at a gap.
     */
    public final float getValue(int index) {
        return ((Float) this.values.get(index)).floatValue();
    }

    public void setTempUnit(int unit) {
        this.tempUnit = unit;
    }

    /**
     * These fixed bounds hold because setupChart turns auto-scaling off; addLabels later reads
     * this maximum to place its labels.
     */
    public final void setYRange(float min, float max) {
        toString();
        AxisBase left = getAxisLeft();
        left.setAxisMinimum(min);
        left.setAxisMaximum(max);
    }

    /**
     * Styles the chart as a bare line plot with no labels, axis lines, grid, legend, description,
     * right axis, highlighting or zoom, while touch and drag follow enabled.
     */
    public final void setupChart(int chartWidth, boolean enabled) {
        setTouchEnabled(enabled);
        setHighlightPerTapEnabled(false);
        setDragEnabled(enabled);
        setHighlightPerDragEnabled(false);
        setScaleEnabled(false);
        setDrawGridBackground(false);
        setDoubleTapToZoomEnabled(false);
        getLegend().setEnabled(false);
        setBackgroundColor(getResources().getColor(R.color.white_medium));

        AxisBase bottom = getXAxis();
        bottom.setDrawLabels(false);
        bottom.setDrawAxisLine(false);
        bottom.setDrawGridLines(false);
        bottom.setAxisMinimum(0.0f);

        Description description = new Description();
        description.setEnabled(false);
        setDescription(description);

        YAxis right = getAxisRight();
        right.setEnabled(false);
        right.setDrawLabels(false);

        AxisBase axis = getAxisLeft();
        axis.setDrawLabels(false);
        axis.setDrawAxisLine(false);
        axis.setDrawLimitLinesBehindData(true);
        axis.setDrawGridLines(false);
        // Keeps the range set by setYRange while scrolling, instead of refitting it to the visible
        // points.
        setAutoScaleMinMaxEnabled(false);

        // The view must already have layout params, for example from its parent, or this throws
        // NullPointerException.
        ViewGroup.LayoutParams param = getLayoutParams();
        param.width = chartWidth;
        setLayoutParams(param);
    }
}
