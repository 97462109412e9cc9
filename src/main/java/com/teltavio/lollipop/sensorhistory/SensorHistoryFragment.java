/*
 * Shows a scrollable history of temperature, humidity, PM2.5 and noise readings, one 120 px cell
 * per hour and 20 three-minute samples per hour. onCreateView must run first: it sizes the page
 * from the screen width, sets the shared HistoryFragment.hourOffset and builds the hour cells and
 * charts. updateSummary then turns historyStore.readings into hourly averages and per-sample
 * series and fits each chart's Y range. updateChart groups latestItems into hourly event lists for
 * the event markers. As the user scrolls, onValuesChanged shifts the visible day by 24 hours and
 * reports the values under the screen centre.
 */
package com.teltavio.lollipop.sensorhistory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.Event;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.widget.DataHistoryScrollView;
import com.github.mikephil.charting.components.YAxis;

import app.history.ui.SensorReading;

import app.media.AlertDialogFactory;
import app.media.AppUtils;
import app.ui.MessageDialog;
import app.ui.OnValuesChangedListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sensor history fragment, which shows sensor history data including:
 *     - temperature
 *     - humidity
 *     - PM25
 *     - noise
 */
public class SensorHistoryFragment extends HistoryFragment implements OnValuesChangedListener {
    /**
     * Y range each chart falls back to when updateSummary finds no valid reading for that
     * quantity.
     */
    public static final float[] DEFAULT_TEMPERATURE_RANGE = new float[] {20f, 50f};
    public static final float[] DEFAULT_HUMIDITY_RANGE = new float[] {0f, 100f};
    public static final float[] DEFAULT_PM25_RANGE = new float[] {0f, 250f};
    public static final float[] DEFAULT_NOISE_RANGE = new float[] {0f, 180f};

    // views
    public DataHistoryChart temperatureChart;
    /**
     * Both hourly charts take one point per hour; the two dense charts take one point per
     * three-minute sample.
     */
    public DataHistoryChart humidityChart;
    public DataHistoryDenseChart pm25Chart;
    public DataHistoryDenseChart noiseChart;

    /**
     * One inflated label cell per visible hour, each 120 px wide; onValuesChanged highlights the
     * cell under the screen centre.
     */
    public RelativeLayout[] hourCells;
    public DataHistoryScrollView historyScrollView;
    public LinearLayout hourLabelContainer;

    public TextView dateLabel;
    public TextView temperatureValue;
    public TextView humidityValue;
    public TextView pm25Value;
    public TextView noiseValue;
    public RelativeLayout legendLayout;
    public TextView legendMinLabel;
    public TextView legendMaxLabel;

    public LinearLayout chartPanelRight;
    public RelativeLayout timeLabelLayout;
    public LinearLayout chartPanelLeft;
    public RelativeLayout summaryLayout;
	public RelativeLayout contentLayout;
	public RelativeLayout loadingLayout;
    public RelativeLayout eventMarkerLayout;
    /**
     * Index of the hour cell under the screen centre, and its value from the previous scroll
     * callback; -1 lets the first callback count as a page change.
     */
    public int currentPage = 0;
    public int previousPage = -1;

    /**
     * Set to 0 after a user page change, and to 1, 2, 3 or 4 before each programmatic scroll; only
     * 0 allows the scroll-jump correction in onValuesChanged.
     */
    public int scrollMode = 0;
    public int lastScrollX = 0;

    /**
     * The displayed day, set to 23:59:59 so that moving it one day back or forward stays inside
     * that day.
     */
    public Calendar selectedDate;
    /**
     * Offsets into the full series at which the charts start drawing; they move by 24 hours or 480
     * samples per day shift.
     */
    public int firstHourIndex;
    public int firstSampleIndex;
    /**
     * Timestamp of the first reading at or after the window start, or -1 if there is none; it
     * limits how far back the user can shift.
     */
    public long firstSampleTime;

    /**
     * The hourly lists hold one truncated average per hour, or -1000 for an hour with no reading.
     */
    public ArrayList hourlyTemperatures;
    public ArrayList hourlyHumidities;
    /**
     * Despite the names, temperatureSamples is filled with PM2.5 values and humiditySamples with
     * noise values, one per three-minute slot, with -1000 for an empty slot.
     */
    public ArrayList temperatureSamples;
    public ArrayList humiditySamples;
    public int temperatureColor;
    public int humidityColor;
    public int pm25Color;
    public int noiseColor;
    public int noiseBarColor;
    /**
     * Noise limit from the camera settings; it is drawn as a limit line and used to highlight the
     * current noise value.
     */
    public float noiseThreshold;
    /**
     * hourCellCount covers one visible page of hours; hourCount covers the whole fourteen-day
     * window plus offset hours on both sides; sampleCount is hourCount times 20.
     */
    public int hourCellCount;
    public int hourCount;
    public int sampleCount;
    /**
     * Parallel to the hour index: entry n holds the events of the n-th hour after the window
     * start.
     */
    public ArrayList<List<Event>> hourlyEvents;

    // scroll offsets
    public int pendingScrollOffset = Integer.MIN_VALUE;
    /**
     * A step in scroll position larger than this many pixels counts as a jump. pendingScrollOffset
     * holds the last normal step; Integer.MIN_VALUE means no step has been recorded yet.
     */
    public int scrollJumpThreshold = 480;


    /**
     * Walks latestItems with one cursor while advancing an hour window from the window start. An
     * event outside the current hour ends that hour's list and is tested again against the next
     * hour. Events are therefore assigned only if latestItems is in ascending time order and
     * starts inside the window. Each hour gets a list, which may be empty, and the markers are
     * redrawn at the end.
     */
    @Override
    public final void updateChart() {
        this.hourlyEvents = new ArrayList<List<Event>>();
        for (int i = 0; i < hourCount; ++i) {
            hourlyEvents.add(null);
        }

        long startTime = HistoryFragment.getWindowStartMillis(timeZone);
        long endTime = startTime + DateUtils.HOUR_IN_MILLIS;
        for (int hour = 0, curr = 0; hour < hourCount; ++hour) {
            List<Event> events = new ArrayList<Event>();
            while (curr < latestItems.size()) {
                Event ev = (Event) latestItems.get(curr);
                boolean goon = false;
                if (ev.getEventTime() >= startTime && ev.getEventTime() < endTime) {
                    events.add(ev);
                    ++curr;
                    goon = true;
                }
                if (!goon) {
                    break;
                }
            }
            
            hourlyEvents.set(hour, events);
            
            startTime = endTime;
            endTime += DateUtils.HOUR_IN_MILLIS;
        }

        addEventMarkers();
    }


    /**
     * Rebuilds every series from historyStore.readings and then fits the chart ranges. Minimum and
     * maximum are tracked over the whole window, not per hour, so a single reading far from the
     * rest widens the axis for every day.
     */
    @Override
    public final void updateSummary() {
        firstSampleTime = -1;

        long historyStart = HistoryFragment.getWindowStartMillis(timeZone);

        Calendar cal = Calendar.getInstance(timeZone);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Calendar endCal = (Calendar) cal.clone();
        endCal.add(Calendar.HOUR_OF_DAY, HistoryFragment.hourOffset + 24);
        endCal.getTimeInMillis();

        // initialize lists
        hourlyTemperatures = new ArrayList<Float>();
        hourlyHumidities = new ArrayList<Float>();
        temperatureSamples = new ArrayList<Float>();
        humiditySamples = new ArrayList<Float>();
        for (int i = 0; i < hourCount; ++i) {
            hourlyTemperatures.add(-1000f);
            hourlyHumidities.add(-1000f);
        }
        for (int i = 0; i < sampleCount; ++i) {
            temperatureSamples.add(-1000f);
            humiditySamples.add(-1000f);
        }

        // calculate hourly temperature/humidity
        long startTime = historyStart;
        // The temperature and humidity minimum and maximum start at opposite extremes. If they are
        // never updated, the matching chart uses its default range.
        int temperatureCount, humidityCount;
        float temperatureSum, humiditySum;
        int[] index;
        long endTime = startTime + DateUtils.HOUR_IN_MILLIS;
        float maxTemperature = -Float.MAX_VALUE;
        float maxHumidity = -Float.MAX_VALUE;
        float maxTemperatureSample = Float.MIN_VALUE;
        float maxHumiditySample = Float.MIN_VALUE;
        float minTemperature = Float.MAX_VALUE;
        float minHumidity = Float.MAX_VALUE;
        float minTemperatureSample = Float.MAX_VALUE;
        float minHumiditySample = Float.MAX_VALUE;
        for (int hour = 0; hour < hourCount; ++hour) {
            temperatureCount = humidityCount = 0;
            temperatureSum = humiditySum = 0f;
            float th, tt;
            th = tt = -1000f;
            // index holds the first and last positions of readings in this hour, inclusive; -1 in
            // either slot means the hour is skipped and keeps -1000.
            index = findIndexRange(historyStore.readings, startTime, endTime);
            if (index[0] != -1 && index[1] != -1) {
                for (int idx = index[0]; idx <= index[1]; ++idx) {
                    SensorReading h = historyStore.readings.get(idx);
                    if (h.temperature != -1000f) {
                        ++temperatureCount;
                        temperatureSum += h.temperature;
                        if (h.temperature > maxTemperature) {
                            maxTemperature = h.temperature;
                        }
                        if (h.temperature < minTemperature) {
                            minTemperature = h.temperature;
                        }
                    }
                    if (h.humidity != -1000f) {
                        ++humidityCount;
                        humiditySum += h.humidity;
                        if (h.humidity > maxHumidity) {
                            maxHumidity = h.humidity;
                        }
                        if (h.humidity < minHumidity) {
                            minHumidity = h.humidity;
                        }
                    }
                }

                if (temperatureCount > 0) {
                    // The average is truncated to a whole number before it is stored, e.g.
                    // readings of 22.4 and 23.1 average 22.75 and are stored as 22.0.
                    tt = (int) (temperatureSum / temperatureCount);
                }
                if (humidityCount > 0) {
                    th = (int) (humiditySum / humidityCount);
                }
            }

            hourlyTemperatures.set(hour, tt);
            hourlyHumidities.set(hour, th);

            startTime = endTime;
            endTime += DateUtils.HOUR_IN_MILLIS;
        }

        // calculate PM25/noise samples (one sample every 3 minutes)
        int prevIndex = 0;
        // Readings before the window start are skipped. A reading's slot is its offset divided by
        // three minutes, e.g. 7 minutes after the start gives 420000 / 180000 = slot 2. The loop
        // stops at the first reading past the last slot.
        for (int i = 0; i < historyStore.readings.size(); ++i) {
            SensorReading h = historyStore.readings.get(i);
            if (h.timestamp < historyStart) {
                continue;
            }
            if (firstSampleTime == -1) {
                firstSampleTime = h.timestamp;
            }

            int idx = (int) (h.timestamp - historyStart) / (int) (DateUtils.MINUTE_IN_MILLIS * 3);
            if (idx >= sampleCount) {
                break;
            }

            // A later reading in the same slot overwrites an earlier one, including with -1000.
            temperatureSamples.set(idx, h.pm25);
            humiditySamples.set(idx, h.noise);
            if (h.pm25 != -1000f) {
                if (h.pm25 > maxTemperatureSample) {
                    maxTemperatureSample = h.pm25;
                }
                if (h.pm25 < minTemperatureSample) {
                    minTemperatureSample = h.pm25;
                }

            }
            if (h.noise != -1000f) {
                if (h.noise > maxHumiditySample) {
                    maxHumiditySample = h.noise;
                }
                if (h.noise < minHumiditySample) {
                    minHumiditySample = h.noise;
                }
            }

            // fill a single missing sample with the average of its neighbours
            if (i > 0 && (idx - prevIndex) == 2) {
                long prevTimestamp = historyStore.readings.get(i - 1).timestamp;
                if ((h.timestamp - prevTimestamp) < (4 * DateUtils.MINUTE_IN_MILLIS)) {
                    float prevTemperature = historyStore.readings.get(i - 1).pm25;
                    if (prevTemperature != -1000f && h.pm25 != -1000f) {
                        temperatureSamples.set(idx - 1, (h.pm25 + prevTemperature) / 2);
                    }

                    float prevHumidity = historyStore.readings.get(i - 1).noise;
                    if (prevHumidity != -1000f && h.noise != -1000f) {
                        humiditySamples.set(idx - 1, (h.noise + prevHumidity) / 2);
                    }
                }
            }

            // prevIndex is the slot of the previous reading in the window. It starts at 0, so a
            // first reading in slot 2 can also trigger the one-slot fill if the reading before it
            // is within four minutes.
            prevIndex = idx;
        }

        // scroll to current position
        Calendar startCal = (Calendar) cal.clone();
        // startCal is today's midnight minus hourOffset hours, the left edge of today's page. The
        // gap from the window start, capped at 13 days, gives the first hour and sample drawn. A
        // 13-day gap gives hour 312 and sample 6240.
        startCal.add(Calendar.HOUR_OF_DAY, -HistoryFragment.hourOffset);
        long gap = startCal.getTimeInMillis() - historyStart;
        gap = Math.min(gap, DateUtils.DAY_IN_MILLIS * 13);
        firstHourIndex = (int) gap / (int) DateUtils.HOUR_IN_MILLIS;
        firstSampleIndex = (int) gap / (int) (3 * DateUtils.MINUTE_IN_MILLIS);
        // The date label is reset to today whenever the summary is rebuilt.
        selectedDate = Calendar.getInstance(timeZone);
        selectedDate.set(Calendar.HOUR_OF_DAY, 23);
        selectedDate.set(Calendar.MINUTE, 59);
        selectedDate.set(Calendar.SECOND, 59);
        updateDateLabel(selectedDate);

        float max = 0f;
        float dif = 0f;
        // Pads the temperature axis by 20% of the observed spread and at least 1 on each side. For
        // a 20 to 30 spread the padding is 2, giving 18 to 32; for 24 to 27 it is 0.6, raised to
        // 1, giving 23 to 28.
        if (minTemperature != Float.MAX_VALUE && maxTemperature != -Float.MAX_VALUE) {
            // increase temperature range
            dif = maxTemperature - minTemperature;
            max = dif * 0.2f;
            if (max < 1) {
                max = 1f;
            }
            minTemperature -= max;
            maxTemperature += max;
            temperatureChart.setYRange(minTemperature, maxTemperature);
        } else {
            temperatureChart.setYRange(DEFAULT_TEMPERATURE_RANGE[0], DEFAULT_TEMPERATURE_RANGE[1]);
        }
        
        // The same padding is used for humidity, except that the lower bound is clamped at 0.
        if (minHumidity != Float.MAX_VALUE && maxHumidity != -Float.MAX_VALUE) {
            // increase humidity range
            dif = maxHumidity - minHumidity;
            max = dif * 0.2f;
            if (max < 1) {
                max = 1f;
            }
            minHumidity -= max;
            if (minHumidity < 0) {
                minHumidity = 0f;
            }
            maxHumidity += max;
            humidityChart.setYRange(minHumidity, maxHumidity);
        } else {
            humidityChart.setYRange(DEFAULT_HUMIDITY_RANGE[0], DEFAULT_HUMIDITY_RANGE[1]);
        }

        // The PM2.5 axis always starts at 0. It stays at 0 to 250 while the peak is below 200;
        // otherwise it extends to 50 above the peak, e.g. a peak of 230 gives 0 to 280.
        if (minTemperatureSample != Float.MAX_VALUE && maxTemperatureSample != Float.MIN_VALUE) {
            if (maxTemperatureSample < 200) {
                pm25Chart.setYRange(0, 250);
            } else {
                pm25Chart.setYRange(0, maxTemperatureSample + 50);
            }
        } else {
            pm25Chart.setYRange(DEFAULT_PM25_RANGE[0], DEFAULT_PM25_RANGE[1]);
        }

        if (minHumiditySample != Float.MAX_VALUE && maxHumiditySample != Float.MIN_VALUE) {
            // increase noise range
            int totalHeight = secondIndex - AppUtils.dpToPx(getActivity(), 120);
            // The noise padding fraction is 50 dp over the height left after 120 dp, but never
            // below 0.2. A 2000 px screen at 2 px per dp gives 100 / 1760, so 0.2 is used.
            dif = maxHumiditySample - minHumiditySample;
            max = dif * Math.max(AppUtils.dpToPx(getActivity(), 50) / (float) totalHeight, 0.2f);
            if (max < 1) {
                max = 1;
            }
            minHumiditySample -= max;
            if (minHumiditySample < 0) {
                minHumiditySample = 0;
            }
            maxHumiditySample += max;
            noiseChart.setYRange(minHumiditySample, maxHumiditySample);
        } else {
            noiseChart.setYRange(DEFAULT_NOISE_RANGE[0], DEFAULT_NOISE_RANGE[1]);
        }

        // update charts immediately
        updateCharts();

        // pos is milliseconds since the left edge of today's page. Dividing by 60000 and
        // multiplying by 2 converts it to pixels, since 120 px make an hour. Subtracting half the
        // screen width places that point near the screen centre.
        int pos = (int) (Calendar.getInstance(timeZone).getTimeInMillis() - startCal.getTimeInMillis());
        scrollMode = 3;
        scrollToPosition(pos / 60000 * 2 - 18 * 2 - firstIndex / 2);
    }


    /**
     * Only the empty case hides the content here; the non-empty case goes through
     * updatePageVisibility, which also hides the loading layout.
     */
    @Override
    public final void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            historyScrollView.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            legendLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
        	updatePageVisibility();
        }
    }


    /**
     * Pushes all four series with their start offsets, so it must run after the lists and first
     * indexes are set. Only the noise chart is drawn with a bar colour. The PM2.5 chart then fills
     * the legend labels.
     */
    public final void updateCharts() {
        temperatureChart.setValues(hourlyTemperatures, firstHourIndex, temperatureColor, false, 0);
        humidityChart.setValues(hourlyHumidities, firstHourIndex, humidityColor, false, 0);
        pm25Chart.setValues(temperatureSamples, firstSampleIndex, pm25Color, false, 0);
        noiseChart.setValues(humiditySamples, firstSampleIndex, noiseColor, true,
                noiseBarColor);

        pm25Chart.addLabels(legendLayout, legendMinLabel, legendMaxLabel);
    }


    /**
     * Formats the date in the default locale's date style and in the calendar's own time zone, so
     * a day boundary follows timeZone rather than the device zone.
     */
    public final void updateDateLabel(Calendar calendar) {
        long time = calendar.getTimeInMillis();
        DateFormat format = DateFormat.getDateInstance();
        format.setTimeZone(calendar.getTimeZone());
        String date = format.format(time);
        dateLabel.setText(date);
    }


    /**
     * Screen size sets the page geometry before any chart is set up. With a 1080 px wide screen,
     * hourOffset is 1080 / 2 / 120 + 1 = 5, giving 34 hour cells, 346 hours and 6920 samples.
     * hourOffset is a static field on HistoryFragment, so every instance shares the last value
     * written.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sensor_history_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // get screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        firstIndex = metrics.widthPixels;
        secondIndex = metrics.heightPixels;
        HistoryFragment.hourOffset = firstIndex / 2 / 120 + 1;
        hourCellCount = HistoryFragment.hourOffset * 2 + 24;

        // find views
        chartPanelRight = (LinearLayout) root.findViewById(R.id.chart_panel_right);
        timeLabelLayout = (RelativeLayout) root.findViewById(R.id.time_label_layout);
        chartPanelLeft = (LinearLayout) root.findViewById(R.id.chart_panel_left);
        summaryLayout = (RelativeLayout) root.findViewById(R.id.statistic_summary);
        contentLayout = (RelativeLayout) root.findViewById(R.id.content_layout);
        loadingLayout = (RelativeLayout) root.findViewById(R.id.loading_layout);
        eventMarkerLayout = (RelativeLayout) root.findViewById(R.id.event_marker_layout);
        temperatureChart = (DataHistoryChart) root.findViewById(R.id.temperature);
        humidityChart = (DataHistoryChart) root.findViewById(R.id.humidity);
        pm25Chart = (DataHistoryDenseChart) root.findViewById(R.id.air_quality);
        noiseChart = (DataHistoryDenseChart) root.findViewById(R.id.humidity_sample);
        temperatureValue = (TextView) root.findViewById(R.id.temperature_value);
        humidityValue = (TextView) root.findViewById(R.id.humidity_value);
        pm25Value = (TextView) root.findViewById(R.id.air_quality_value);
        noiseValue = (TextView) root.findViewById(R.id.noise_value);
        legendLayout = (RelativeLayout) root.findViewById(R.id.air_quality_legend);
        legendMinLabel = (TextView) root.findViewById(R.id.air_quality_min);
        legendMaxLabel = (TextView) root.findViewById(R.id.air_quality_max);
        TextView temperatureUnit = (TextView) root.findViewById(R.id.temperature_unit);
        // AppUtils.version 2 selects the Fahrenheit unit label; onValuesChanged uses the same test
        // to convert the displayed temperature.
        if (AppUtils.version == 2) {
            temperatureUnit.setText(R.string.unit_in_f);
        } else {
            temperatureUnit.setText(R.string.unit_in_c);
        }

        // history scroll view
        historyScrollView = (DataHistoryScrollView) root.findViewById(R.id.sensor_history_scroll_view);
        historyScrollView.setScrollViewListener(this);

        // date label
        dateLabel = (TextView) root.findViewById(R.id.today);
        selectedDate = Calendar.getInstance(timeZone);
        selectedDate.set(Calendar.HOUR_OF_DAY, 23);
        selectedDate.set(Calendar.MINUTE, 59);
        selectedDate.set(Calendar.SECOND, 59);
        updateDateLabel(selectedDate);

        // hour labels
        hourCells = new RelativeLayout[hourCellCount];
        hourLabelContainer = (LinearLayout) root.findViewById(R.id.hour_label_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < hourCellCount; ++i) {
            hourCells[i] = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.sensor_history_hour_cell, container, false);

            // Cell labels begin hourOffset hours before midnight and wrap every 24 cells. With
            // hourOffset 5, cells 0 to 4 read 19 to 23, cell 5 reads 0, and cell 29 reads 0 again.
            int hour = (i + 24 - HistoryFragment.hourOffset) % 24;
            TextView lbl = (TextView) hourCells[i].findViewById(R.id.sensor_history_hour_label);
            lbl.setText(String.valueOf(hour));

            hourCells[i].setLayoutParams(params);
            hourLabelContainer.addView(hourCells[i]);
        }

        // set visible points
        hourCount = HistoryFragment.hourOffset * 2 + 14 * 24;
        sampleCount = hourCount * 20;
        temperatureChart.setPointsOnPage(HistoryFragment.hourOffset * 2 + 24);
        humidityChart.setPointsOnPage(HistoryFragment.hourOffset * 2 + 24);
        pm25Chart.setPointsOnPage((HistoryFragment.hourOffset * 2 + 24) * 20);
        noiseChart.setPointsOnPage((HistoryFragment.hourOffset * 2 + 24) * 20);

        // set total points
        int pageWidth = hourCellCount * 120;
        temperatureChart.setupChart(pageWidth, false);
        temperatureChart.setTempUnit(AppUtils.version);
        humidityChart.setupChart(pageWidth, false);
        pm25Chart.setupChart(pageWidth, false);
        noiseChart.setupChart(pageWidth, false);

        // range colors
        temperatureColor = getResources().getColor(R.color.data_history_temperature_range);
        humidityColor = getResources().getColor(R.color.data_history_humidity_range);
        pm25Color = getResources().getColor(R.color.data_history_air_quality_range);
        noiseColor = getResources().getColor(R.color.data_history_humidity_sample_range);
        noiseBarColor = getResources().getColor(R.color.data_history_humidity_range_opaque);

        // get camera settings
        LollipopContent.CamSetting cam = LollipopContent.CamSetting.findByCameraUid(getActivity(), cameraUid);
        // Without stored camera settings, the limit fields keep whatever values they already had.
        // temperatureMin and temperatureMax go to xValue and yValue, humidityMin and humidityMax
        // to zValue and minValue, and the air-quality limit to maxValue.
        if (cam != null) {
            xValue = cam.temperatureMin;
            yValue = cam.temperatureMax;
            zValue = cam.humidityMin;
            minValue = cam.humidityMax;
            maxValue = cam.airQualityLimit;
            noiseThreshold = cam.noiseLimit;
        }
        
        temperatureChart.setViewPort(60);
        humidityChart.setViewPort(60);
        pm25Chart.setViewPort(6);
        noiseChart.setViewPort(6);
        // The marker layer is given the page width so that marker offsets counted in 120 px cells
        // match the hour labels.
        ViewGroup.LayoutParams reLayout = eventMarkerLayout.getLayoutParams();
        reLayout.width = hourCellCount * 120;
        eventMarkerLayout.setLayoutParams(reLayout);
        updatePageVisibility();
        return root;
    }


    /**
     * Rebuilds one dot per hour that has events across the visible page, starting at
     * firstHourIndex. The work is posted to the marker layout's message queue, so the layout
     * height read inside comes from a later pass. hourlyEvents must already be filled by
     * updateChart, otherwise the get below fails.
     */
    public final void addEventMarkers() {
        eventMarkerLayout.post(new Runnable() {
        @Override
        public void run() {
            eventMarkerLayout.removeAllViews();
            final int WIDTH_SMALL = AppUtils.dpToPx(getActivity(), 30);
            final int WIDTH_MEDIUM = AppUtils.dpToPx(getActivity(), 40);
            final int WIDTH_LARGE = AppUtils.dpToPx(getActivity(), 50);

            // The loop reads hourlyEvents up to index firstHourIndex + 2 * hourOffset + 23, so
            // firstHourIndex must leave that many hours in the list.
            int end = HistoryFragment.hourOffset * 2 + 24;
            for (int hour = firstHourIndex; hour < firstHourIndex + end; ++hour) {
                int startSample = (hour - firstHourIndex) * 20;
                int endSample = (hour - firstHourIndex + 1) * 20;
                List<Event> events = hourlyEvents.get(hour);
                int size = events.size();
                if (size > 0) {
                    // Only the newest event of the hour is linked from its dot, whatever the
                    // count.
                    String eventId = events.get(size - 1).getObjectId();
                    ImageView eventImg = new ImageView(getActivity());
                    eventImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            MessageDialog.Builder builder = AlertDialogFactory
                                    .createBuilder(requireContext(),
                                            R.string.cry_event_message);
                            builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The OK button reopens MainActivity with CLEAR_TOP and
                                    // SINGLE_TOP, so an existing instance is brought forward and
                                    // receives the event extras instead of a new one stacking up.
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.putExtra("MainActivity.intent_type", 4);
                                    intent.putExtra("MainActivity.go_fragment", 8);
                                    intent.putExtra("MainActivity.camera_id", cameraUid);
                                    intent.putExtra("MainActivity.cry_event_id", eventId);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
         
                            Dialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    });
                    int width;
                    // Dot size reflects the event count: 1 or 2 events use 30 dp, 3 or 4 use 40
                    // dp, and 5 or more use 50 dp. For the third visible hour, a 40 dp dot at 2 px
                    // per dp sits at 240 + 60 - 40 = 260 px.
                    if (size < 3) {
                        width = WIDTH_SMALL;
                    } else if (size < 5) {
                        width = WIDTH_MEDIUM;
                    } else {
                        width = WIDTH_LARGE;
                    }
                    RelativeLayout.LayoutParams eventParams = new RelativeLayout.LayoutParams(width, width);
                    eventImg.setImageResource(R.drawable.dot);
                    // center the marker horizontally within its hour cell
                    int h = (hour - firstHourIndex) * 120 + 60 - (width / 2);
                    // place the marker at the highest noise level of the hour
                    float max = Float.MIN_VALUE;
                    // The hour's 20 samples are read from the noise chart by position on the page,
                    // matching startSample and endSample, not by absolute sample index.
                    for (int sample = startSample; sample < endSample; ++sample) {
                        float value = noiseChart.getValue(sample);
                        if (value > max) {
                            max = value;
                        }
                    }
                    // The bottom margin is the hour's peak noise as a fraction of the noise axis
                    // range, times the layout height. Example: peak 60 on an axis from 0 to 120
                    // in a 400 px layout gives 200 px.
                    YAxis noiseAxis = noiseChart.getAxis(YAxis.AxisDependency.LEFT);
                    float per = (max - noiseAxis.getAxisMinimum())
                            / (noiseAxis.getAxisMaximum() - noiseAxis.getAxisMinimum());
                    int targetY = (int) (per * eventMarkerLayout.getHeight());
                    eventParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    eventParams.setMargins(h, 0, 0, targetY);
                    eventMarkerLayout.addView(eventImg, eventParams);
                }
            }
        }});
    }


    /**
     * page visibility
     */
    public final void updatePageVisibility() {
    	// The page number comes from the "ARG_PAGE" argument and defaults to 0. Page 1 shows the
    	// side panels, the temperature, humidity and PM2.5 limit lines, and the legend. Page 0
    	// shows time labels, event markers, the summary and the noise limit line. Any other number
    	// only gets the first three visibility changes.
    	int pageNumber = 0;
        if (getArguments() != null) {
        	pageNumber = getArguments().getInt("ARG_PAGE");
    	}

        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        historyScrollView.setVisibility(View.VISIBLE);

        if (pageNumber == 1) {
            chartPanelRight.setVisibility(View.VISIBLE);
            chartPanelLeft.setVisibility(View.VISIBLE);
            timeLabelLayout.setVisibility(View.GONE);
            eventMarkerLayout.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            // Each call adds limit lines again, and this method runs from both onCreateView and
            // setEmptyState.
            temperatureChart.addLimitLines(new float[] {xValue, yValue});
            humidityChart.addLimitLines(new float[] {zValue, minValue});
            pm25Chart.addLimitLines(HistoryFragment.tempLimits);
            legendLayout.setVisibility(View.VISIBLE);
        } else if (pageNumber == 0) {
            chartPanelRight.setVisibility(View.GONE);
            chartPanelLeft.setVisibility(View.GONE);
            timeLabelLayout.setVisibility(View.VISIBLE);
            eventMarkerLayout.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            noiseChart.addLimitLines(new float[] {noiseThreshold});
            legendLayout.setVisibility(View.INVISIBLE);
        }
    }


	/**
     * Called when the scroll position of the history scroll view changes.
     */
    @Override
    public final void onValuesChanged(int newHorizontalPos, int oldHorizontalPos) {
        if (newHorizontalPos == lastScrollX) {
            // unchanged, do nothing
            return;
        }

        // The jump check compares this step with the last normal one. For example, with a recorded
        // step of 15 px and a sudden step of 900 px, the view is sent to old position + 15. It
        // returns before lastScrollX is updated, so the corrective scroll is not treated as
        // unchanged.
        int deltaX = newHorizontalPos - oldHorizontalPos;

        // auto correct scroll jump, once a step has been recorded
        if (scrollMode == 0 && pendingScrollOffset != Integer.MIN_VALUE
                && Math.abs(deltaX) > scrollJumpThreshold) {
            String.valueOf(pendingScrollOffset + oldHorizontalPos);

            scrollMode = 4;
            scrollToPosition(oldHorizontalPos + pendingScrollOffset);
            return;
        }

        lastScrollX = newHorizontalPos;
        // A step is recorded only during user scrolling and only if it is not itself a jump.
        if (scrollMode == 0 && (pendingScrollOffset == Integer.MIN_VALUE
                            || Math.abs(deltaX) <= scrollJumpThreshold)) {
            pendingScrollOffset = deltaX;
        }

        // thirdIndex is the content x under the screen centre. With a 1080 px screen and scroll
        // 1200, it is 1740, which is hour cell 14.
        thirdIndex = (firstIndex / 2) + newHorizontalPos;
        currentPage = thirdIndex / 120;

        int pageNumber = 0;
        if (getArguments() != null) {
            pageNumber = getArguments().getInt("ARG_PAGE");
        }

        if (previousPage != currentPage) {
            scrollMode = 0;

            // shift to left
            if (previousPage >= HistoryFragment.hourOffset && currentPage <= HistoryFragment.hourOffset - 1) {
                Calendar newDate = (Calendar) selectedDate.clone();
                newDate.add(Calendar.DATE, -1);
                
                if ((newDate.getTimeInMillis() - HistoryFragment.hourOffset * DateUtils.HOUR_IN_MILLIS) > firstSampleTime) {
                    firstHourIndex -= 24;
                    firstSampleIndex -= 480;

                    updateCharts();
                    if (pageNumber == 0) {
                        addEventMarkers();
                    }

                    // After the charts move back a day, the view jumps right by one day so the
                    // same time stays under the centre. With hourOffset 5 and a 1080 px screen,
                    // pos is 2940 and previousPage becomes 30. A callback landing on cell 29 then
                    // matches none of the day-change branches.
                    int pos = (HistoryFragment.hourOffset + 24) * 120 - firstIndex / 2;
                    selectedDate.get(Calendar.DATE);
                    int minus_pos = ((pos + firstIndex / 2) / 120);
                    previousPage = minus_pos + 1;
                    scrollMode = 1;
                    scrollToPosition(pos);

                    selectedDate.add(Calendar.DATE, -1);
                    updateDateLabel(selectedDate);
                } else {
                    updateDateLabel(newDate);
                }
            } else if (previousPage <= HistoryFragment.hourOffset + 23 && currentPage >= HistoryFragment.hourOffset + 24) {
                // shift to right
                if (DateUtils.isToday(selectedDate.getTimeInMillis())) {
                    Calendar newDate = (Calendar) selectedDate.clone();
                    newDate.add(Calendar.DATE, 1);
                    updateDateLabel(newDate);
                } else {
                    firstHourIndex += 24;
                    firstSampleIndex += 480;

                    updateCharts();
                    if (pageNumber == 0) {
                        addEventMarkers();
                    }

                    // After the charts move forward a day, the view jumps to the start of the
                    // selected day. previousPage is set one cell lower, so a callback landing at
                    // cell hourOffset takes the last branch below and only re-shows the date.
                    int pos = HistoryFragment.hourOffset * 120 - firstIndex / 2;
                    selectedDate.get(Calendar.DATE);
                    int minus_pos = ((pos + firstIndex / 2) / 120);
                    previousPage = minus_pos - 1;
                    scrollMode = 2;
                    scrollToPosition(pos);

                    selectedDate.add(Calendar.DATE, 1);
                    updateDateLabel(selectedDate);
                }
            } else if (previousPage == HistoryFragment.hourOffset + 24 && currentPage == HistoryFragment.hourOffset + 24 - 1) {
                // moved back into the selected day
                updateDateLabel(selectedDate);
            } else if (previousPage == HistoryFragment.hourOffset - 1 && currentPage == HistoryFragment.hourOffset) {
                // moved back into the selected day
                updateDateLabel(selectedDate);
            }
        }

        // Every cell is restyled on each callback; only the cell under the centre gets the top and
        // bottom bars and the highlight colour.
        int index = thirdIndex / 120;
        int highlightColor = getResources().getColor(R.color.data_history_blue);
        int normalColor = getResources().getColor(R.color.white_67);

        // highlight bar and hour label
        TextView label;
        View bar;
        for (int i = 0; i < hourCellCount; ++i) {
            label = (TextView) hourCells[i].findViewById(R.id.sensor_history_hour_label);
            bar = hourCells[i].findViewById(R.id.sensor_history_hour_bar_top1);
            View bar2 = hourCells[i].findViewById(R.id.sensor_history_hour_bar_bottom1);
            if (i == index) {
                bar.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                label.setTextColor(highlightColor);
            } else {
                bar.setVisibility(View.INVISIBLE);
                bar2.setVisibility(View.INVISIBLE);
                label.setTextColor(normalColor);
            }
        }

        // update chart values
        float temperature = temperatureChart.getValue(index);
        temperatureValue.setTextColor(normalColor);
        String temperatureString;
        // The temperature is highlighted when it is at or above yValue or below xValue. It is then
        // converted to Fahrenheit for version 2 and truncated for display.
        if (temperature != -1000f) {
        	if (temperature >= yValue || temperature < xValue) {
                // out of range
                temperatureValue.setTextColor(highlightColor);
            }
        	
        	if (AppUtils.version == 2) {
        		int temp = (int) AppUtils.celsiusToFahrenheit(temperature);
        		temperatureString = String.valueOf(temp);
        	} else {
        		int intTemp = (int) temperature;
        		temperatureString = String.valueOf(intTemp);
        	}
            
        } else {
            temperatureString = "--";
        }

        temperatureValue.setText(temperatureString);

        float humidity = humidityChart.getValue(index);
        humidityValue.setTextColor(normalColor);
        String humidityString;
        if (humidity != -1000f) {
            int intHumidity = (int) humidity;
            if (humidity >= minValue || humidity < zValue) {
                // out of range
                humidityValue.setTextColor(highlightColor);
            }
            humidityString = String.valueOf(intHumidity);
        } else {
            humidityString = "--";
        }

        humidityValue.setText(humidityString);

        // The dense charts use 6 px per sample (120 px over 20 samples). A centre at 1740 px reads
        // sample 290, inside hour cell 14.
        int sampleIndex = thirdIndex / 6;
        float pm25 = pm25Chart.getValue(sampleIndex);
        pm25Value.setTextColor(normalColor);
        String pm25String;
        
        
        
        if (pm25 != -1000f) {
            if (pm25 >= maxValue) {
                // out of range
                pm25Value.setTextColor(highlightColor);
            }
            pm25String = getTemperatureLabel(pm25);
        } else {
            pm25String = "--";
        }

        pm25Value.setText(pm25String);

        float noise = noiseChart.getValue(sampleIndex);
        noiseValue.setTextColor(normalColor);
        String noiseString;
        // Noise is truncated before it is compared with the threshold, so 59.9 against a threshold
        // of 60 is not highlighted.
        if (noise != -1000f) {
            int intValue = (int) noise;
            if (intValue >= noiseThreshold) {
                noiseValue.setTextColor(highlightColor);
            }

            noiseString = String.valueOf(intValue);
        } else {
            noiseString = "--";
        }

        noiseValue.setText(noiseString);

        // Storing the page here lets the next callback detect a page change; the day-shift
        // branches set previousPage themselves, but this line overwrites it before the next
        // callback.
        previousPage = currentPage;
    }


    /**
     * Every programmatic scroll goes through here, and each one makes the scroll view call
     * onValuesChanged again. Callers set scrollMode first so that this callback skips the jump
     * correction.
     */
    public final void scrollToPosition(int pos) {
        historyScrollView.scrollTo(pos, 0);
    }
}
