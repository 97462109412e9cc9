/*
 * Draws one page of a longer series of readings as a line chart with no zoom, legend, labels or
 * grid. setPointsOnPage fixes how many samples a page holds, and it must be called before
 * setPrimaryData or setDualData, because that count decides how many values they read from
 * startPoint onward. Each unbroken run of readings becomes its own LineDataSet, built through the
 * overridable createDataSet. The raw values of the page, gaps included, stay in public lists that
 * the index getters read back. placeAirQualityLabels places threshold labels from the left axis
 * maximum.
 */
package com.teltavio.lollipop.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import history.CelsiusFormatter;
import history.FahrenheitFormatter;

public class DataHistoryChart extends LineChart {

    /**
     * Holds the page last passed to setPrimaryData, including -1000 gaps, so index i matches
     * sample i of the page.
     */
    public List<Float> primaryValues = new ArrayList<>();
    /**
     * Filled by setDualData from its primaryData argument, not by setPrimaryData.
     */
    public List<Float> secondaryValues = new ArrayList<>();
    /**
     * Filled by setDualData from its secondaryData argument.
     */
    public List<Float> tertiaryValues = new ArrayList<>();

    /**
     * Sets both the number of samples each data setter reads and the X axis maximum; it stays 0
     * until setPointsOnPage runs, and the setters then plot nothing.
     */
    public int pointsOnPage;

    /**
     * Only the value 2 picks the Fahrenheit formatter in createDataSet; any other value gives
     * Celsius.
     */
    public int tempUnit = 1;

    public DataHistoryChart(Context context) {
        super(context);
    }

    public DataHistoryChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataHistoryChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only a large chart can be touched and dragged, and pinch and double tap never zoom.
     * getLayoutParams must already return params, so the view has to be attached to a layout or
     * inflated before this call.
     */
    public void configure(int paneAvailableHeight, boolean largeChart) {
        setTouchEnabled(largeChart);
        setHighlightPerTapEnabled(false);
        setDragEnabled(largeChart);
        setHighlightPerDragEnabled(false);
        setScaleEnabled(false);
        setDrawGridBackground(false);
        setDoubleTapToZoomEnabled(false);

        getLegend().setEnabled(false);

        setBackgroundColor(getResources().getColor(R.color.grayVeryLight));

        XAxis xAxis = getXAxis();
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMinimum(0f);

        Description des = new Description();
        des.setEnabled(false);
        setDescription(des);

        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawLabels(false);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawGridLines(false);

        setAutoScaleMinMaxEnabled(false);

        ViewGroup.LayoutParams params = getLayoutParams();
        // The width, not the height, is set from the pane value passed in.
        params.width = paneAvailableHeight;
        setLayoutParams(params);
    }

    public float getSecondaryValue(int index) {
        return secondaryValues.get(index);
    }

    public float getPrimaryValue(int index) {
        return primaryValues.get(index);
    }

    public float getTertiaryValue(int index) {
        return tertiaryValues.get(index);
    }

    /**
     * The X axis runs from 0 to points, and entries sit at x from 1 to points, so the first sample
     * is not drawn on the left edge.
     */
    public void setPointsOnPage(int points) {
        pointsOnPage = points;
        getXAxis().setAxisMaximum(pointsOnPage);
    }

    public void setTempUnit(int unit) {
        tempUnit = unit;
    }

    /**
     * Shows at most one page at a time and pads only the left and right sides by offset pixels.
     */
    public void setViewPort(int offset) {
        setVisibleXRangeMaximum(pointsOnPage);
        setViewPortOffsets(offset, 0, offset, 0);
    }

    /**
     * These fixed bounds hold because configure turns off auto scaling; placeAirQualityLabels
     * reads the maximum set here.
     */
    public void setYAxisRange(float min, float max) {
        Log.d("DataHistoryChart", "setChartYAxisRange min: " + min + ", max: " + max + ", this:" + this);
        YAxis yAxis = getAxisLeft();
        yAxis.setAxisMinimum(min);
        yAxis.setAxisMaximum(max);
    }

    public void setLimitLines(float[] limits) {
        int color = getResources().getColor(R.color.gray);
        YAxis yAxisLeft = getAxis(YAxis.AxisDependency.LEFT);
        // Old lines are cleared first, so calling this again replaces the lines instead of adding
        // to them; an empty array just clears them.
        yAxisLeft.removeAllLimitLines();
        for (int idx = 0; idx < limits.length; idx++) {
            LimitLine limit = new LimitLine(limits[idx], "");
            limit.setLineWidth(1f);
            // Dashes are 20 units drawn and 10 units skipped, with no phase shift.
            limit.enableDashedLine(20f, 10f, 0f);
            limit.setLineColor(color);
            yAxisLeft.addLimitLine(limit);
        }
    }

    /**
     * Called once for each unbroken run of readings, so every segment of a line gets the same
     * style; DataHistoryDenseChart overrides this to change the look of both data setters.
     */
    public LineDataSet createDataSet(List<Entry> dataPoints, int primaryColor, boolean drawFill, int invalidDataAreaColor) {
        LineDataSet set = new LineDataSet(dataPoints, "");
        set.setColor(primaryColor);
        set.setLineWidth(2f);
        set.setCircleColor(primaryColor);
        set.setDrawCircleHole(true);
        set.setDrawValues(true);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        if (tempUnit == 2) {
            set.setValueFormatter(new FahrenheitFormatter());
        } else {
            set.setValueFormatter(new CelsiusFormatter());
        }
        set.setValueTextSize(9f);
        set.setValueTextColor(Color.BLACK);
        // The fill colour is used only when drawFill is true; otherwise invalidDataAreaColor is
        // ignored.
        if (drawFill) {
            set.setDrawFilled(true);
            set.setFillColor(invalidDataAreaColor);
        }
        return set;
    }

    /**
     * primaryData needs at least startPoint + pointsOnPage values, or get throws
     * IndexOutOfBoundsException.
     */
    public void setPrimaryData(List<Float> primaryData, int startPoint, int primaryColor, boolean drawFill, int invalidDataAreaColor) {
        primaryValues.clear();
        List<ILineDataSet> dataSets = new ArrayList<>();

        List<Entry> dataPoints = null;
        boolean leadData = false;
        for (int i = 0; i < pointsOnPage; i++) {
            float value = primaryData.get(i + startPoint);
            primaryValues.add(value);
            // -1000 marks a missing reading and splits the line into segments
            if (value != -1000f) {
                if (!leadData) {
                    dataPoints = new ArrayList<>();
                    leadData = true;
                }
                // The x value is the list size after the add, i + 1. With pointsOnPage 5 and
                // values 20, 21, -1000, 22, 23, two sets are made, at x 1 and 2 and at x 4 and 5,
                // and each entry keeps i as its data.
                dataPoints.add(new Entry(primaryValues.size(), value, i));
            } else {
                // Ends the open run at a gap; repeated gaps do nothing, because no run is open.
                if (leadData) {
                    dataSets.add(createDataSet(dataPoints, primaryColor, drawFill, invalidDataAreaColor));
                    leadData = false;
                    dataPoints = null;
                }
            }
        }
        // Closes the run still open at the page end. A page made only of -1000 values gives an
        // empty LineData.
        if (dataPoints != null && dataPoints.size() > 0) {
            dataSets.add(createDataSet(dataPoints, primaryColor, drawFill, invalidDataAreaColor));
        }

        setData(new LineData(dataSets));

        // The chart recomputes its bounds from the new data before invalidate asks for a redraw.
        notifyDataSetChanged();
        invalidate();
    }

    /**
     * Both series are cut from the same startPoint and share one LineData, with the first series
     * drawn first and neither one filled.
     */
    public void setDualData(List<Float> primaryData, int primaryColor,
                            List<Float> secondaryData, int secondaryColor,
                            int startPoint) {
        secondaryValues.clear();
        tertiaryValues.clear();

        List<ILineDataSet> dataSets = new ArrayList<>();
        List<Entry> dataPoints = null;

        boolean leadData = false;
        for (int i = 0; i < pointsOnPage; i++) {
            float value = primaryData.get(i + startPoint);
            // Values of the first series go into secondaryValues, which setPrimaryData leaves
            // alone.
            secondaryValues.add(value);
            // -1000 marks a missing reading and splits the line into segments
            if (value != -1000f) {
                if (!leadData) {
                    dataPoints = new ArrayList<>();
                    leadData = true;
                }
                dataPoints.add(new Entry(secondaryValues.size(), value, i));
            } else {
                if (leadData) {
                    dataSets.add(createDataSet(dataPoints, primaryColor, false, 0));
                    leadData = false;
                    dataPoints = null;
                }
            }
        }
        if (dataPoints != null && dataPoints.size() > 0) {
            dataSets.add(createDataSet(dataPoints, primaryColor, false, 0));
        }
        // The run state is reset so that the second series starts clean and never adds to a set
        // from the first.
        dataPoints = null;
        leadData = false;

        for (int i = 0; i < pointsOnPage; i++) {
            float value = secondaryData.get(i + startPoint);
            tertiaryValues.add(value);
            if (value != -1000f) {
                if (!leadData) {
                    dataPoints = new ArrayList<>();
                    leadData = true;
                }
                dataPoints.add(new Entry(tertiaryValues.size(), value, i));
            } else {
                if (leadData) {
                    dataSets.add(createDataSet(dataPoints, secondaryColor, false, 0));
                    leadData = false;
                    dataPoints = null;
                }
            }
        }
        if (dataPoints != null && dataPoints.size() > 0) {
            dataSets.add(createDataSet(dataPoints, secondaryColor, false, 0));
        }

        LineData lineData = new LineData(dataSets);
        setData(lineData);

        notifyDataSetChanged();
        invalidate();
    }

    /**
     * Clears parentView, then adds labelNormal and, only when the axis goes above 600, labelPoor.
     * Removing the views first lets the same label views be added again on a later call, since
     * addView throws for a child that still has a parent.
     */
    public void placeAirQualityLabels(RelativeLayout parentView,
                                      TextView labelNormal,
                                      TextView labelPoor) {
        parentView.removeAllViews();

        // Takes the maximum last set on the left axis, normally through setYAxisRange.
        float max = getAxisLeft().mAxisMaximum;
        int height = parentView.getHeight();
        Log.d("DataHistoryChart", "air axis max = " + max + ", chart height = " + height);

        RelativeLayout.LayoutParams labelNormalParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        labelNormalParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A threshold sits at value / max of the height above the bottom. With max 800 and a
        // height of 400 px, the normal label gets a bottom margin of 100 px and the poor label 300
        // px.
        int normalBottom = (int) (200f / max * (float) height);
        Log.d("DataHistoryChart", "air normal bottom margin = " + normalBottom);
        labelNormalParams.setMargins(10, 0, 0, normalBottom);
        parentView.addView(labelNormal, labelNormalParams);

        // At a maximum of 600 or less the 600 line would sit at or above the top, so labelPoor is
        // not added and is hidden.
        if (max > 600f) {
            RelativeLayout.LayoutParams labelPoorParams =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            int poorBottom = (int) (600f / max * (float) height);
            Log.d("DataHistoryChart", "air poor bottom margin = " + poorBottom);
            labelPoorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            labelPoorParams.setMargins(10, 0, 0, poorBottom);
            parentView.addView(labelPoor, labelPoorParams);
            labelPoor.setVisibility(View.VISIBLE);
        } else {
            labelPoor.setVisibility(View.INVISIBLE);
        }
    }

}
