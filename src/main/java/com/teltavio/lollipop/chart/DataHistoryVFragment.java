/*
 * Shows sensor history as a horizontally scrolling day page: temperature and humidity as hourly
 * averages, air quality and noise as 3-minute samples, and cry events as icons above the noise
 * chart, with every hour column 120 px wide. onCreateView sizes the page from the screen width and
 * builds the hour labels and chart geometry. The inherited refresh hooks then fill the hourly and
 * sample lists, set the chart ranges and bucket events per hour. startHourIndex and pointOffset
 * are shared offsets into those lists that pick the day on screen. onScrollChanged moves them by a
 * day when the screen centre crosses a page edge, and updateHourLabels reads the values under the
 * centre.
 */
package com.teltavio.lollipop.chart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.teltavio.lollipop.widget.DataHistoryScrollView;
import com.teltavio.lollipop.widget.ScrollViewListener;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Listens to its own scroll view, so the scroll position drives the highlighted hour, the value
 * readouts and day paging.
 */
public class DataHistoryVFragment extends DataHistoryFragment implements ScrollViewListener {
    private static final String TAG = "DataHistoryVFragment";

    /**
     * Hour column under the screen centre, computed as (scroll x + half the screen width) / 120.
     */
    private int currentHour = 0;
    /**
     * Hour seen by the previous scroll callback. Starting at -1 makes the first callback count as
     * an hour change. The paging branches overwrite it so that the scroll they start does not trip
     * the opposite edge.
     */
    private int previousHour = -1;

    /**
     * Fallback Y ranges used by setChartRanges when no valid reading of that kind fell in the data
     * window.
     */
    private static final float[] defaultTempRange  = new float[] {20, 50};
    private static final float[] defaultHumidRange = new float[] {0, 100};
    private static final float[] defaultAirRange = new float[] {0, 250};
    private static final float[] defaultNoiseRange = new float[] {0, 180};

    /**
     * Last accepted per-callback scroll delta while the user scrolls. Integer.MIN_VALUE means none
     * has been recorded yet, and in that state the jump check in onScrollChanged is off.
     */
    public int lastReasonableDiff = Integer.MIN_VALUE;
    /**
     * Largest per-callback delta accepted, in pixels; 480 px is four hour columns.
     */
    public int maxReasonableDiff = 480;

    private LinearLayout thaChartLayout;
    private RelativeLayout noiseChartLayout;
    private LinearLayout thaDataLayout;
    private RelativeLayout noiseDataLayout;
    private RelativeLayout chartLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout cryChartLayout;
    private DataHistoryChart tempChart;
    private DataHistoryChart humidChart;
    private DataHistoryDenseChart airChart;
    private DataHistoryDenseChart noiseChart;
    private TextView noiseValueText;
    private TextView tempValueText;
    private TextView humidValueText;
    private TextView airValueText;
    private RelativeLayout airLimitLineArea;
    private TextView airQualityNormalLabel;
    private TextView airQualityPoorLabel;
    private DataHistoryScrollView scrollView;
    private TextView dateText;
    private TextView tempUnitText;

    private RelativeLayout[] hourViews;
    private LinearLayout timeLayout;

    private int tempLineColor;
    private int humidLineColor;
    private int airLineColor;
    private int noiseLineColor;
    private int noiseFillColor;
    /**
     * Noise threshold from the stored settings: it draws the noise limit line and turns the noise
     * readout red at or above it.
     */
    private float noiseLimit;

    /**
     * Hour columns on one page: 24 plus dayStartHour on each side, so the screen centre can reach
     * midnight at either end of the day.
     */
    private int hourCount;
    /**
     * Hourly slots in the data window: 336 hours (14 days) plus both margins.
     */
    private int hourlyPointCount;
    /**
     * 20 sample slots per hour, one every 3 minutes (180000 ms).
     */
    private int samplePointCount;

    /**
     * Index, in the hourly lists and cryEventsPerHour, of the first hour column on the page.
     * pointOffset is the same position counted in 3-minute slots, so it stays 20 times this value.
     */
    private int startHourIndex;

    /**
     * Day shown in the date text. It is held at 23:59:59 and moved one day at a time by paging.
     */
    private Calendar selectedDate;

    /**
     * Per-hour averages counted from the window start; -1000 marks an hour with no reading.
     */
    private List<Float> hourlyTemps;
    private List<Float> hourlyHumids;

    /**
     * 3-minute slots: sampleTemps holds air quality and sampleHumids holds noise, both defaulting
     * to -1000.
     */
    private List<Float> sampleTemps;
    private List<Float> sampleHumids;

    private int prevScrollX;
    private int scrollX;

    /**
     * Timestamp of the first item at or after the window start, or -1 if there is none. Paging
     * left stops loading once the previous day would begin at or before it.
     */
    private long firstDataTimestamp;
    /**
     * Set to a nonzero value before each programmatic scroll. This skips the jump check in
     * onScrollChanged until the centre enters a new hour, which resets the mode to 0.
     */
    private int scrollMode;
    private int pointOffset;

    /**
     * One event list per hourly slot, indexed like hourlyTemps. refreshEventView fills it and
     * refreshCryEvents reads it.
     */
    private List<List<LollipopContent.Event>> cryEventsPerHour;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_data_history_vertical, container, false);
        // super runs after this layout is inflated, and its returned view is not used; rootView is
        // what this fragment returns.
        super.onCreateView(inflater, container, savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width and height in pixels go into these inherited fields. Half the width is the
        // offset from scroll x to the screen centre, and the height sizes the noise chart padding.
        sensorStartIndex = dm.widthPixels;
        sensorEndIndex = dm.heightPixels;
        // Margin in hours on each side of the day: enough 120 px columns to cover half the screen,
        // plus one. Example: a 1080 px wide screen gives 540 / 120 = 4, plus 1 = 5, which makes 34
        // hour columns.
        dayStartHour = (sensorStartIndex / 2 / 120) + 1; // Pixel per hour = 120

        // Generate hour indicators
        hourCount = 24 + (dayStartHour * 2);
        Log.d(TAG, "Hour Margin = " + dayStartHour + ", " + hourCount + " hours on page");

        thaChartLayout = (LinearLayout) rootView.findViewById(R.id.data_history_v_tha_chart_layout);
        noiseChartLayout = (RelativeLayout) rootView.findViewById(R.id.data_history_v_noise_chart_layout);
        thaDataLayout = (LinearLayout) rootView.findViewById(R.id.data_history_v_tha_data_layout);
        noiseDataLayout = (RelativeLayout) rootView.findViewById(R.id.data_history_v_noise_data_layout);
        chartLayout = (RelativeLayout) rootView.findViewById(R.id.data_history_v_chart_layout);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.data_history_v_nodata_layout);
        cryChartLayout = (RelativeLayout) rootView.findViewById(R.id.data_history_v_cry_chart_layout);

        tempChart = (DataHistoryChart) rootView.findViewById(R.id.data_history_v_temp_chart);
        humidChart = (DataHistoryChart) rootView.findViewById(R.id.data_history_v_humid_chart);
        airChart = (DataHistoryDenseChart) rootView.findViewById(R.id.data_history_v_air_chart);
        noiseChart = (DataHistoryDenseChart) rootView.findViewById(R.id.data_history_v_noise_chart);

        tempValueText = (TextView) rootView.findViewById(R.id.data_history_v_temp_data_value);
        humidValueText = (TextView) rootView.findViewById(R.id.data_history_v_humid_data_value);
        airValueText = (TextView) rootView.findViewById(R.id.data_history_v_air_data_value);
        noiseValueText = (TextView) rootView.findViewById(R.id.data_history_v_noise_data_value);

        airLimitLineArea = (RelativeLayout) rootView.findViewById(R.id.data_history_v_air_chart_limit_line_area);
        airQualityNormalLabel = (TextView) rootView.findViewById(R.id.data_history_v_air_quality_normal_label);
        airQualityPoorLabel = (TextView) rootView.findViewById(R.id.data_history_v_air_quality_poor_label);
        tempUnitText = (TextView) rootView.findViewById(R.id.data_history_v_temp_data_unit);
        // 2 = Fahrenheit
        if (PreferenceUtils.temperatureUnit == 2) {
            tempUnitText.setText(R.string.common_temp_unit_f);
        } else {
            tempUnitText.setText(R.string.common_temp_unit_c);
        }

        scrollView = (DataHistoryScrollView) rootView.findViewById(R.id.data_history_v_scrollview);
        scrollView.setScrollViewListener(this);
        dateText = (TextView) rootView.findViewById(R.id.data_history_v_date_text);

        // Today
        selectedDate = Calendar.getInstance(timeZone);
        // Set to last hour and last minute of today
        selectedDate.set(Calendar.HOUR_OF_DAY, 23);
        selectedDate.set(Calendar.MINUTE, 59);
        selectedDate.set(Calendar.SECOND, 59);
        updateDateText(selectedDate);

        // One label per column, where the first dayStartHour columns show the previous day's late
        // hours. With a margin of 5, column 0 reads 19, column 5 reads 0, and column 29 reads 0
        // again for the next midnight.
        hourViews = new RelativeLayout[hourCount];
        timeLayout = (LinearLayout) rootView.findViewById(R.id.data_history_time_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < hourCount; i++) {
            hourViews[i] = (RelativeLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.radio_button_data_history_time, container, false);
            ((TextView) hourViews[i].findViewById(R.id.data_history_hour_text)).setText(String.valueOf((i + 24 - dayStartHour) % 24));
            hourViews[i].setLayoutParams(params);
            timeLayout.addView(hourViews[i]);
        }

        // Runs before onCategoryChanged, because the limit lines that method applies come from the
        // settings loaded here.
        configureCharts();

        // Setup cry chart layout
        ViewGroup.LayoutParams cryChartLayoutParams = cryChartLayout.getLayoutParams();
        // The cry layout spans every hour column, so each icon can be placed by its column's pixel
        // offset.
        cryChartLayoutParams.width = hourCount * 120;
        cryChartLayout.setLayoutParams(cryChartLayoutParams);

        // Without a sensor id only category 2 (noise and cry events) is shown; otherwise the page
        // starts on category 1 (temperature, humidity and air).
        if (TextUtils.isEmpty(babyCamera.sensorId)) {
            onCategoryChanged(2);
        } else {
            onCategoryChanged(1);
        }

        return rootView;
    }

    /**
     * Switches the visible panels. Category 1 shows the temperature, humidity and air charts with
     * their limit lines; category 2 shows the noise chart, the cry icons and the noise limit. Any
     * other index only makes the chart layout and scroll view visible and hides the no-data view.
     */
    @Override
    protected void onCategoryChanged(int categoryIndex) {
        super.onCategoryChanged(categoryIndex);

        this.categoryIndex = categoryIndex;

        // Undoes the no-data state that updateContentView may have set, before the chosen category
        // adjusts its own panels.
        chartLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.INVISIBLE);
        scrollView.setVisibility(View.VISIBLE);

        if (this.categoryIndex == 1) {
            thaChartLayout.setVisibility(View.VISIBLE);
            thaDataLayout.setVisibility(View.VISIBLE);
            noiseChartLayout.setVisibility(View.GONE);
            cryChartLayout.setVisibility(View.GONE);
            noiseDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);

            applyTempHumidAirLimits();
            airLimitLineArea.setVisibility(View.VISIBLE);
        } else if (this.categoryIndex == 2) {
            thaChartLayout.setVisibility(View.GONE);
            thaDataLayout.setVisibility(View.GONE);
            noiseChartLayout.setVisibility(View.VISIBLE);
            cryChartLayout.setVisibility(View.VISIBLE);
            noiseDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

            applyNoiseLimit();
            airLimitLineArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With no content, hides the charts and scroll view and shows the no-data layout. Otherwise it
     * reapplies the category chosen from the sensor id, which restores the visibility the no-data
     * state changed.
     */
    @Override
    protected void updateContentView(boolean noContent) {
        if (noContent) {
            // No data to display
            scrollView.setVisibility(View.INVISIBLE);
            chartLayout.setVisibility(View.INVISIBLE);
            airLimitLineArea.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(babyCamera.sensorId)) {
                onCategoryChanged(2);
            } else {
                onCategoryChanged(1);
            }
        }
    }

    /**
     * Derives the slot counts from dayStartHour, sizes all four charts to the page width and loads
     * the limits from the stored settings for cameraUid.
     */
    private void configureCharts() {
        // Example: a margin of 5 gives 346 hourly slots and 6920 sample slots.
        hourlyPointCount = dayStartHour * 2 + 336;
        samplePointCount = hourlyPointCount * 20;

        // The hourly charts show one point per column, and the dense charts show 20 per column.
        tempChart.setPointsOnPage(24 + dayStartHour * 2);
        humidChart.setPointsOnPage(24 + dayStartHour * 2);
        airChart.setPointsOnPage((24 + dayStartHour * 2) * 20);
        noiseChart.setPointsOnPage((24 + dayStartHour * 2) * 20);

        int totalChartWidth = hourCount * 120;
        tempChart.setChartWidth(totalChartWidth, false);
        tempChart.setTempUnit(PreferenceUtils.temperatureUnit);
        humidChart.setChartWidth(totalChartWidth, false);
        airChart.setChartWidth(totalChartWidth, false);
        noiseChart.setChartWidth(totalChartWidth, false);

        tempLineColor = getResources().getColor(R.color.data_history_temperature_line_color);
        humidLineColor = getResources().getColor(R.color.data_history_humidity_line_color);
        airLineColor = getResources().getColor(R.color.data_history_air_line_color);
        noiseLineColor = getResources().getColor(R.color.data_history_noise_line_color);
        noiseFillColor = getResources().getColor(R.color.data_history_noise_fill_color);

        // If no setting is stored, the limit fields keep whatever values they already had.
        LollipopContent.CamSetting setting = LollipopContent.CamSetting.load(getActivity(), cameraUid);
        if (null != setting) {
            tempMinLimit = setting.tempMin;
            tempMaxLimit = setting.tempMax;
            humidMinLimit = setting.humidMin;
            humidMaxLimit = setting.humidMax;
            airLimit = setting.airLimit;
            noiseLimit = setting.noiseLimit;
        }

        tempChart.setViewPort(60);
        humidChart.setViewPort(60);
        airChart.setViewPort(6);
        noiseChart.setViewPort(6);
    }

    /**
     * Formats in timeZone's id rather than the device default, to match the calendars built with
     * timeZone.
     */
    protected void updateDateText(Calendar calendar) {
        dateText.setText(DateFormatter.format(calendar.getTimeInMillis(),
                "MMM dd, yyyy", timeZone.getID(), false));
    }

    /**
     * Rebuilds all four series from sensorDataSet.items over the window that starts at
     * getStartTimeMillis. It places today's page, sets the Y ranges and pushes the data to the
     * charts. Finally it scrolls so that the current time sits under the screen centre.
     */
    @Override
    protected void refreshSensorView() {
        Log.d(TAG, "prepareDataForDisplay");

        // Reset so that the sample pass below records the first item inside the window.
        this.firstDataTimestamp = -1;

        //Generate data
        long startTimeInMillis = getStartTimeMillis(timeZone);

        Calendar convertedEndCalendar = Calendar.getInstance(timeZone);
        convertedEndCalendar.set(Calendar.HOUR_OF_DAY, 0);
        convertedEndCalendar.set(Calendar.MINUTE, 0);
        convertedEndCalendar.set(Calendar.SECOND, 0);

        // End of today's page (midnight plus 24 hours plus the right margin); it is only logged
        // here.
        Calendar convertedEndCalendar3 = (Calendar) convertedEndCalendar.clone();
        convertedEndCalendar3.add(Calendar.HOUR_OF_DAY, 24 + dayStartHour);

        Log.d(TAG, "data start time: " + startTimeInMillis
                + ", data end time = " + convertedEndCalendar3.getTimeInMillis());

        /*
         * Prepare data points
         */

        hourlyTemps = new ArrayList<>();
        hourlyHumids = new ArrayList<>();

        sampleTemps = new ArrayList<>();
        sampleHumids = new ArrayList<>();

        // Default value: -1000
        for (int i = 0; i < hourlyPointCount; i++) {
            hourlyTemps.add(-1000f);
            hourlyHumids.add(-1000f);
        }
        for (int i = 0; i < samplePointCount; i++) {
            sampleTemps.add(-1000f);
            sampleHumids.add(-1000f);
        }

        // Use for checking if data are out of range
        float a30TempMin = Float.MAX_VALUE;
        float a30TempMax = -Float.MAX_VALUE;
        float a30HumidMin = Float.MAX_VALUE;
        float a30HumidMax = -Float.MAX_VALUE;

        // Prepare gen data 60
        long nextTime60 = startTimeInMillis + 3600000;
        long currentTime60 = startTimeInMillis;
        // Each slot covers one hour from the window start, and -1000 readings are skipped so an
        // hour averages only real values. Example: 22.4, 23.1 and -1000 give (22.4 + 23.1) / 2 =
        // 22.75, stored as 22 because of the int cast.
        for (int i = 0; i < hourlyPointCount; i++) {
            float t60 = -1000;
            float h60 = -1000;

            // Find the range of items within this hour
            int[] indexs = findIndexRange(sensorDataSet.items, currentTime60, nextTime60);
            int start = indexs[0];
            int end = indexs[1];
            if (start != -1 && end != -1) {
                float tSum = 0;
                float p60Sum = 0;
                int p60Counter = 0;
                int tCounter = 0;

                for (int k = start; k <= end; k++) {
                    SensorDataPoint p = sensorDataSet.items.get(k);
                    if (p.temperature != -1000) {
                        tCounter++;
                        tSum += p.temperature;
                        // The minimum and maximum are taken across the whole window and passed to
                        // setChartRanges.
                        a30TempMax = p.temperature > a30TempMax ? p.temperature : a30TempMax;
                        a30TempMin = p.temperature < a30TempMin ? p.temperature : a30TempMin;
                    }
                    if (p.humidity != -1000) {
                        p60Counter++;
                        p60Sum += p.humidity;
                        a30HumidMax = p.humidity > a30HumidMax ? p.humidity : a30HumidMax;
                        a30HumidMin = p.humidity < a30HumidMin ? p.humidity : a30HumidMin;
                    }
                }
                if (tCounter > 0) {
                    t60 = (int) (tSum / tCounter);
                }
                if (p60Counter > 0) {
                    h60 = (int) (p60Sum / p60Counter);
                }
            }
            hourlyTemps.set(i, t60);
            hourlyHumids.set(i, h60);

            currentTime60 = nextTime60;
            nextTime60 += 3600000;
        }

        // Prepare gen data 1
        float a3Max = Float.MIN_VALUE;
        float a3Min = Float.MAX_VALUE;
        float noiseMax = Float.MIN_VALUE;
        float noiseMin = Float.MAX_VALUE;
        int lastStampIndex = 0;
        // Items are walked in list order and the walk stops at the first item past the sample
        // window, so the list is expected in ascending timestamp order.
        for (int i = 0; i < sensorDataSet.items.size(); i++) {
            SensorDataPoint p = sensorDataSet.items.get(i);
            if (p.timestamp >= startTimeInMillis) {
                // Record start data timestamp
                if (firstDataTimestamp == -1) {
                    firstDataTimestamp = p.timestamp;
                    Log.d(TAG, "mFirstDataTimestamp = " + firstDataTimestamp);
                }

                // The slot is the elapsed time in 3-minute steps. Example: an item 1 h 7 min after
                // the start is 4020000 ms, which gives slot 22.
                int index = (int) (p.timestamp - startTimeInMillis) / 180000;
                if (index >= samplePointCount) {
                    break;
                }
                // A later item in the same slot overwrites the earlier one.
                sampleTemps.set(index, p.airQuality);
                sampleHumids.set(index, p.noise);
                if (p.airQuality != -1000) {
                    if (p.airQuality > a3Max) {
                        a3Max = p.airQuality;
                    }
                    if (p.airQuality < a3Min) {
                        a3Min = p.airQuality;
                    }
                }
                if (p.noise != -1000) {
                    if (p.noise > noiseMax) {
                        noiseMax = p.noise;
                    }
                    if (p.noise < noiseMin) {
                        noiseMin = p.noise;
                    }
                }

                // Fill middle point between items with few item gaps (< 4 min)
                if (i > 0 && index - lastStampIndex == 2) {

                    // When consecutive items land two slots apart and less than 4 minutes apart,
                    // the empty slot between them gets their average, so the dense line has no
                    // one-slot hole. Example: air 40 in slot 10 and 50 in slot 12 put 45 in slot
                    // 11, provided neither value is -1000.
                    long lastStamp = sensorDataSet.items.get(i - 1).timestamp;
                    long currentStamp = sensorDataSet.items.get(i).timestamp;

                    // If few item gaps (< 4 min) generate middle point
                    if ((currentStamp - lastStamp) < 4 * 60 * 1000) {
                        float lastT = sensorDataSet.items.get(i - 1).airQuality;
                        float currentT = sensorDataSet.items.get(i).airQuality;
                        if (lastT != -1000 && currentT != -1000) {
                            float middleT = (lastT + currentT) / 2;
                            sampleTemps.set(index - 1, middleT);
                        }
                        float lastH = sensorDataSet.items.get(i - 1).noise;
                        float currentH = sensorDataSet.items.get(i).noise;
                        if (lastH != -1000 && currentH != -1000) {
                            float middleH = (lastH + currentH) / 2;
                            sampleHumids.set(index - 1, middleH);
                        }
                    }
                }

                lastStampIndex = index;
            }
        }

        // Left edge of today's page: today's midnight minus the margin hours.
        Calendar overviewMinCalendar = (Calendar) convertedEndCalendar.clone();
        overviewMinCalendar.add(Calendar.HOUR_OF_DAY, -dayStartHour);

        // Calculate start offset, at most 13 days back
        startHourIndex = (int) Math.min(
                overviewMinCalendar.getTimeInMillis() - startTimeInMillis,
                1123200000L) / 3600000;
        // startHourIndex and pointOffset are the distance from the window start to that edge,
        // capped at 1123200000 ms (13 days). The cap is 312 hours or 6240 slots. With the cap, 312
        // plus a page of 24 + 2·margin hours ends exactly at hourlyPointCount.
        pointOffset = (int) Math.min(
                overviewMinCalendar.getTimeInMillis() - startTimeInMillis,
                1123200000L) / 180000;

        // Set to last hour and last minute of today
        selectedDate = Calendar.getInstance(timeZone);
        // Paging may have moved selectedDate, so a refresh returns it to 23:59:59 today.
        selectedDate.set(Calendar.HOUR_OF_DAY, 23);
        selectedDate.set(Calendar.MINUTE, 59);
        selectedDate.set(Calendar.SECOND, 59);
        updateDateText(selectedDate);

        setChartRanges(a30TempMin, a30TempMax, a30HumidMin, a30HumidMax,
                a3Min, a3Max, noiseMin, noiseMax);

        invalidateCharts();

        // Scroll to current time
        Calendar currentCal = Calendar.getInstance(timeZone);
        // A page has two pixels per minute (120 px per hour). Subtracting half the screen width
        // puts the time 18 minutes before now under the centre. Example: at 10:30 with a margin of
        // 5, the edge is 930 minutes back; (930 − 18) · 2 = 1824, minus 540 on a 1080 px screen
        // gives 1284.
        int scrollPosition = (int) (currentCal.getTimeInMillis()
                - overviewMinCalendar.getTimeInMillis()) / 60000 - 18;
        // Marks this as a programmatic scroll, so the jump check does not treat it as spurious.
        scrollMode = 3;
        scrollToPosition(scrollPosition * 2 - sensorStartIndex / 2);
    }

    /**
     * Buckets events into the hourly slots and then redraws the icons. Every slot ends up with a
     * list, empty if it has no events, which refreshCryEvents relies on when it calls size().
     */
    @Override
    protected void refreshEventView() {
        Log.d(TAG, "prepareCryDataForDisplay");

        this.cryEventsPerHour = new ArrayList<List<LollipopContent.Event>>();

        // One slot per hour
        for (int i = 0; i < hourlyPointCount; i++) {
            cryEventsPerHour.add(null);
        }

        long startTimeInMillis = getStartTimeMillis(timeZone);
        long endTimeInMillis = startTimeInMillis + 3600000;
        int eventIndex = 0;
        for (int i = 0; i < hourlyPointCount; i++) {
            List<LollipopContent.Event> cryEventsInThisHour = new ArrayList<LollipopContent.Event>();
            // A single cursor walks events across all hours, so events are expected in ascending
            // timestamp order. An hour takes events while they fall inside it, and the first event
            // outside stops that hour.
            while (eventIndex < events.size()) {
                LollipopContent.Event event = events.get(eventIndex);
                if (event.timestamp >= startTimeInMillis
                        && event.timestamp < endTimeInMillis) {
                    cryEventsInThisHour.add(event);
                    eventIndex++;
                } else {
                    break;
                }
            }
            cryEventsPerHour.set(i, cryEventsInThisHour);

            startTimeInMillis = endTimeInMillis;
            endTimeInMillis += 3600000;
        }

        refreshCryEvents();
    }

    /**
     * Sets each chart's Y range from the observed minimum and maximum. When the minimum is still
     * Float.MAX_VALUE, no reading was seen, and the default range is used.
     */
    public void setChartRanges(float tempMin, float tempMax, float humidMin,
                               float humidMax, float airMin, float airMax, float noiseMin60,
                               float noiseMax60) {
        Log.d(TAG, "tempMin=" + tempMin + ",tempMax=" + tempMax + ",humidMin="
                + humidMin + ",humidMax=" + humidMax + ",airMin=" + airMin
                + ",airMax=" + airMax + ",noiseMin=" + noiseMin60 + ",noiseMax="
                + noiseMax60);

        if (tempMin == Float.MAX_VALUE || tempMax == Float.MIN_VALUE) {
            tempChart.setYRange(defaultTempRange[0], defaultTempRange[1]);
        } else {
            // Pads by 20% of the span, with at least 1. Example: 22 to 27 gives a pad of 1 and a
            // range of 21 to 28.
            float mTemperatureRangeDelta = (tempMax - tempMin) * 0.2f;
            if (mTemperatureRangeDelta < 1) {
                mTemperatureRangeDelta = 1;
            }
            tempChart.setYRange(tempMin - mTemperatureRangeDelta, tempMax
                    + mTemperatureRangeDelta);
        }
        if (humidMin == Float.MAX_VALUE || humidMax == Float.MIN_VALUE) {
            humidChart.setYRange(defaultHumidRange[0], defaultHumidRange[1]);
        } else {
            float mHumidityRangeDelta = (humidMax - humidMin) * 0.2f;
            if (mHumidityRangeDelta < 1) {
                mHumidityRangeDelta = 1;
            }
            // Do not display negative Y value.
            float yHumidityRangeStart = humidMin - mHumidityRangeDelta;
            if (yHumidityRangeStart < 0) {
                yHumidityRangeStart = 0;
            }
            humidChart.setYRange(yHumidityRangeStart, humidMax + mHumidityRangeDelta);
        }

        if (airMin == Float.MAX_VALUE || airMax == Float.MIN_VALUE) {
            airChart.setYRange(defaultAirRange[0], defaultAirRange[1]);
        } else {
            // Below 200 the air axis is fixed at 0 to 250. From 200 up, the top is the peak plus
            // 50; for example, 230 gives 0 to 280.
            if (airMax < 200f) {
                airChart.setYRange(0, 250f);
            } else {
                int yAirRangeHighErrorGap = 50;
                airChart.setYRange(0, airMax + yAirRangeHighErrorGap);
            }
        }

        if (noiseMin60 == Float.MAX_VALUE || noiseMax60 == Float.MIN_VALUE) {
            noiseChart.setYRange(defaultNoiseRange[0], defaultNoiseRange[1]);
        } else {
            // Leave room for the cry icons shown above the chart
            int chartHeight = sensorEndIndex - PreferenceUtils.toPixels(getActivity(), 120);
            // The chart height is the screen height minus 120 dp. The pad fraction is the 50 dp
            // icon offset over that height, but at least 0.2. Example: noise from 40 to 70 with a
            // fraction of 0.2 pads by 6, giving 34 to 76.
            int iconBottomOffset = 50;
            float iconProportion = (float) PreferenceUtils.toPixels(getActivity(), iconBottomOffset) / (float) chartHeight;
            float marginFactor = Math.max(iconProportion, 0.2f);
            Log.d(TAG, "iconProportion = " + iconProportion + ", final marginFactor = " + marginFactor);
            float deltaGap = (float) ((noiseMax60 - noiseMin60) * marginFactor);
            if (deltaGap < 1) {
                deltaGap = 1;
            }
            float rangeStart60 = noiseMin60 - deltaGap;
            if (rangeStart60 < 0) {
                rangeStart60 = 0;
            }
            noiseChart.setYRange(rangeStart60, noiseMax60 + deltaGap);
        }
    }

    /**
     * The limits come from the fields loaded in configureCharts; the air chart takes the airLimits
     * array as it stands.
     */
    private void applyTempHumidAirLimits() {
        tempChart.setLimitLines(new float[]{tempMinLimit, tempMaxLimit});
        humidChart.setLimitLines(new float[]{humidMinLimit, humidMaxLimit});
        airChart.setLimitLines(airLimits);
    }

    private void applyNoiseLimit() {
        noiseChart.setLimitLines(new float[]{this.noiseLimit});
    }

    /**
     * Hands each chart the full series with the current offset, so paging only changes
     * startHourIndex and pointOffset and calls this again. Only the noise chart is drawn filled.
     */
    public void invalidateCharts() {
        Log.d(TAG, "invalidateCharts");

        tempChart.setData(hourlyTemps, startHourIndex, tempLineColor, false, 0);
        humidChart.setData(hourlyHumids, startHourIndex, humidLineColor, false, 0);
        airChart.setData(sampleTemps, pointOffset, airLineColor, false, 0);
        noiseChart.setData(sampleHumids, pointOffset, noiseLineColor, true, noiseFillColor);

        airChart.setAirLimitViews(airLimitLineArea, airQualityNormalLabel, airQualityPoorLabel);
    }

    /**
     * Rebuilds the cry icons for the page's hour columns from cryEventsPerHour, so it needs
     * refreshEventView to have run first. Each icon's size grows with the hour's event count, and
     * its height follows that hour's noise peak.
     */
    public void refreshCryEvents() {
        cryChartLayout.removeAllViews();
        int smallIconSize = PreferenceUtils.toPixels(getActivity(), 30);
        int mediumIconSize = PreferenceUtils.toPixels(getActivity(), 40);
        int largeIconSize = PreferenceUtils.toPixels(getActivity(), 50);

        int viewportHours = dayStartHour * 2 + 24;
        // Reads slots from startHourIndex through startHourIndex + page hours − 1, so the list
        // must hold at least that many.
        for (int i = this.startHourIndex; i < this.startHourIndex + viewportHours; i++) {
            int localIndex = i - this.startHourIndex;
            List<LollipopContent.Event> cryEvents = this.cryEventsPerHour.get(i);
            int cryCount = cryEvents.size();
            if (cryCount > 0) {
                // Tapping the icon leads to the hour's last event in list order.
                final String eventId = cryEvents.get(cryCount - 1).eventId;

                ImageView cryIcon = new ImageView(getActivity());
                cryIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ConfirmDialog.Builder builder = DialogUtils.createConfirmDialog((Context) context, R.string.data_history_go_event_notify);
                        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.putExtra("MainActivity.intent_type", 5);
                                intent.putExtra("MainActivity.go_fragment", 1);
                                intent.putExtra("MainActivity.camera_id", cameraUid);
                                intent.putExtra("MainActivity.cry_event_id", eventId);
                                // Clear-top together with single-top brings an existing
                                // MainActivity forward with these extras instead of stacking a new
                                // one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        Dialog messageDialog = builder.build();
                        messageDialog.setCanceledOnTouchOutside(true);
                        messageDialog.show();

                    }
                });


                // Fewer than 3 events get 30 dp, 3 or 4 get 40 dp, and 5 or more get 50 dp.
                int cryIconSize = cryCount < 3 ? smallIconSize :
                        (cryCount < 5 ? mediumIconSize : largeIconSize);
                RelativeLayout.LayoutParams cryIconParams = new RelativeLayout.LayoutParams(cryIconSize, cryIconSize);

                cryIcon.setImageResource(R.drawable.icon_cry_event);
                // Centres the icon in its 120 px column. Example: column 3 with a 90 px icon gives
                // 3 · 120 + 60 − 45 = 375.
                int leftMargin = (i - this.startHourIndex) * 120 + 60 - cryIconSize / 2;
                int bottomMargin = getCryIconBottomMargin(localIndex);

                cryIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cryIconParams.setMargins(leftMargin, 0, 0, bottomMargin);
                cryChartLayout.addView(cryIcon, cryIconParams);
            }
        }
    }

    /**
     * Turns each scroll position into the hour under the screen centre and pages the day when that
     * hour crosses an edge. The left edge is column dayStartHour and the right edge is
     * dayStartHour + 24. Paging moves both data offsets by a day and scrolls to the opposite edge,
     * so the same instant stays under the centre.
     */
    @Override
    public void onScrollChanged(DataHistoryScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        String scrollDetail = oldx + " -> " + x;
        // A repeated callback for the last accepted x is dropped.
        if (x == this.scrollX) {
            // logging for tracking bug
            Log.v(TAG, scrollDetail + " .. [duplicated x]");
            return;
        }

        int diff = x - oldx;

        // During user scrolling, a jump larger than maxReasonableDiff, once a delta has been
        // recorded, is replaced by a scroll of the last accepted delta. Example: oldx 2000, x 3500
        // and a last delta of 12 scroll to 2012. Mode 4 keeps the correction itself from being
        // checked again.
        if (this.scrollMode == 0
                && this.lastReasonableDiff != Integer.MIN_VALUE
                && Math.abs(diff) > this.maxReasonableDiff) {
            Log.e(TAG, scrollDetail + ", diff = " + diff + " .. [wrong x]");
            Log.w(TAG, "assign last reasonable diff = " + this.lastReasonableDiff);
            Log.w(TAG, "scroll chart to targetPos = "
                    + String.valueOf(this.lastReasonableDiff + oldx));

            this.scrollMode = 4;
            scrollToPosition(oldx + this.lastReasonableDiff);
            return;
        }

        prevScrollX = oldx;
        this.scrollX = x;

        if (this.scrollMode == 0) {
            if (this.lastReasonableDiff != Integer.MIN_VALUE
                    && Math.abs(diff) > this.maxReasonableDiff) {
                Log.e(TAG, "wrong reasonable diff = " + diff);
            } else {
                this.lastReasonableDiff = diff;
            }
        }

        Log.i(TAG, scrollDetail);
        // Pixel under the screen centre, stored in an inherited field.
        eventCount = x + sensorStartIndex / 2;
        currentHour = eventCount / 120;

        if (previousHour != currentHour) {
            // Hour is changed
            this.scrollMode = 0;

            // Crossed the left edge. If the previous day would start at or before the first data
            // item, there is nothing earlier to load, and only the date text changes.
            if (previousHour >= dayStartHour && currentHour <= dayStartHour - 1) {
                // Scrolled to the left-most: previous day
                Calendar copyCal = (Calendar) selectedDate.clone();
                copyCal.add(Calendar.DAY_OF_MONTH, -1);
                long copyMillis = copyCal.getTimeInMillis();
                if (copyMillis - dayStartHour * 3600000 <= this.firstDataTimestamp) {
                    updateDateText(copyCal);
                } else {
                    // One day back is 24 hourly slots or 480 samples.
                    startHourIndex -= 24;
                    pointOffset -= 480;
                    invalidateCharts();
                    if (categoryIndex == 2) {
                        refreshCryEvents();
                    }
                    // Lands the centre on column dayStartHour + 24, the right edge, which now
                    // shows the previous day's data. Example: a margin of 5 on a 1080 px screen
                    // gives 29 · 120 − 540 = 2940.
                    int targetPos = (dayStartHour + 24) * 120 - (sensorStartIndex / 2);
                    int day = selectedDate.get(Calendar.DAY_OF_MONTH);
                    Log.w(TAG, "change date " + day + " to " + (day - 1)
                            + ", target scroll pos = " + targetPos);
                    // Set to dayStartHour + 25, one past the landing column. The callback from
                    // this scroll then fails the right-edge test, which needs previousHour at most
                    // dayStartHour + 23.
                    previousHour = (sensorStartIndex / 2 + targetPos) / 120 + 1;
                    scrollMode = 1;
                    scrollToPosition(targetPos);

                    selectedDate.add(Calendar.DAY_OF_MONTH, -1);
                    updateDateText(selectedDate);
                }

            } else if (previousHour <= dayStartHour + 23 && currentHour >= dayStartHour + 24) {
                // Scrolled to the right-most: next day
                // No more future data to fill this big blank region
                if (DateUtils.isToday(selectedDate.getTimeInMillis())) {
                    // Paging right from today has no later data, so only the date text advances.
                    Calendar copyCal = (Calendar) selectedDate.clone();
                    copyCal.add(Calendar.DAY_OF_MONTH, 1);
                    updateDateText(copyCal);
                } else {
                    // One day forward is 24 hourly slots or 480 samples.
                    startHourIndex += 24;
                    pointOffset += 480;
                    invalidateCharts();
                    if (categoryIndex == 2) {
                        refreshCryEvents();
                    }
                    // Lands the centre on column dayStartHour, the left edge.
                    int targetPos = dayStartHour * 120 - (sensorStartIndex / 2);
                    int day = selectedDate.get(Calendar.DAY_OF_MONTH);
                    Log.w(TAG, "change date " + day + " to " + (day + 1)
                            + ", target scroll pos = " + targetPos);
                    // Set to dayStartHour − 1, below the left-edge test, which needs previousHour
                    // at least dayStartHour.
                    previousHour = (sensorStartIndex / 2 + targetPos) / 120 - 1;
                    scrollMode = 2;
                    scrollToPosition(targetPos);

                    selectedDate.add(Calendar.DAY_OF_MONTH, 1);
                    updateDateText(selectedDate);
                }
            } else if (previousHour == dayStartHour + 24
                    && currentHour == dayStartHour + 23) {
                // Switch back to scroll bound, so change date text back again
                updateDateText(selectedDate);
            } else if (previousHour == dayStartHour - 1
                    && currentHour == dayStartHour) {
                // Switch back to scroll bound, so change date text back again
                updateDateText(selectedDate);
            }
        }

        // Runs on every accepted callback, not only on hour changes, because the sample readouts
        // change every 6 px.
        updateHourLabels(eventCount);
        previousHour = currentHour;
    }

    private void scrollToPosition(int targetX) {
        scrollView.scrollTo(targetX, 0);
    }

    /**
     * Highlights the column under the centre and fills the four readouts. The hourly charts are
     * read by column and the dense charts by 3-minute slot. A value of -1000 shows as "--", and a
     * value past its limit turns red.
     */
    private void updateHourLabels(int eventCount) {
        int hour = eventCount / 120;

        int red = getResources().getColor(R.color.lollipop_red);
        int white = getResources().getColor(R.color.data_history_text_color);
        for (int i = 0; i < hourCount; i++) {
            TextView tv = (TextView) hourViews[i].findViewById(R.id.data_history_hour_text);
            View hv = hourViews[i].findViewById(R.id.data_history_hour_left_border);
            View cv = hourViews[i].findViewById(R.id.data_history_hour_right_border);
            if (i == hour) {
                hv.setVisibility(View.VISIBLE);
                cv.setVisibility(View.VISIBLE);
                tv.setTextColor(red);
            } else {
                hv.setVisibility(View.INVISIBLE);
                cv.setVisibility(View.INVISIBLE);
                tv.setTextColor(white);
            }
        }


        float tempValue60 = tempChart.getValueAt(hour);
        tempValueText.setTextColor(white);
        String tempValueString60;
        if (tempValue60 == -1000) {
            tempValueString60 = "--";
        } else {
            // Compared in stored units, before the optional Fahrenheit conversion. The readout is
            // red at or above the maximum or below the minimum.
            if (tempValue60 >= tempMaxLimit || tempValue60 < tempMinLimit) {
                tempValueText.setTextColor(red);
            }
            int tempValueInt60 = (int) tempValue60;
            // 2 = Fahrenheit
            if (PreferenceUtils.temperatureUnit == 2) {
                tempValueInt60 = (int) PreferenceUtils.toFahrenheit(tempValue60);
            }
            tempValueString60 = String.valueOf(tempValueInt60);
        }
        tempValueText.setText(tempValueString60);

        float humidValue60 = humidChart.getValueAt(hour);
        humidValueText.setTextColor(white);
        String humidValueString60;
        if (humidValue60 == -1000) {
            humidValueString60 = "--";
        } else {
            if (humidValue60 >= humidMaxLimit || humidValue60 < humidMinLimit) {
                humidValueText.setTextColor(red);
            }
            int humidValueInt60 = (int) humidValue60;
            humidValueString60 = String.valueOf(humidValueInt60);
        }
        humidValueText.setText(humidValueString60);

        // 6 px per sample (120 px / 20). Example: centre pixel 1530 gives hour 12 and sample 255.
        int dataIndex = eventCount / 6;
        float airValue = airChart.getValueAt(dataIndex);
        airValueText.setTextColor(white);
        String airValueString;
        if (airValue == -1000) {
            airValueString = "--";
        } else {
            if (airValue >= airLimit) {
                airValueText.setTextColor(red);
            }
            airValueString = getAirQualityText(airValue);
        }
        airValueText.setText(airValueString);

        float noiseValue = noiseChart.getValueAt(dataIndex);
        noiseValueText.setTextColor(white);
        String noiseValueString;
        if (noiseValue == -1000) {
            noiseValueString = "--";
        } else {
            int noiseValueInt = (int) noiseValue;
            // Noise is compared after truncation to int.
            if (noiseValueInt >= noiseLimit) {
                noiseValueText.setTextColor(red);
            }
            noiseValueString = String.valueOf(noiseValueInt);
        }
        noiseValueText.setText(noiseValueString);
    }

    /**
     * Puts the icon at the height of the hour's noise peak. The peak of the column's 20 samples is
     * divided by the left axis maximum and multiplied by the cry layout height. Example: a peak of
     * 60 on an axis of 90 in a 300 px layout gives 200 px.
     */
    private int getCryIconBottomMargin(int localIndex) {
        Log.d(TAG, "Cry data index = " + localIndex);

        float noiseMax60 = Float.MIN_VALUE;
        for (int i = localIndex * 20; i < (localIndex + 1) * 20; i++) {
            float value60 = noiseChart.getValueAt(i);
            noiseMax60 = value60 > noiseMax60 ? value60 : noiseMax60;
        }
        float maxRange = noiseChart.getAxis(YAxis.AxisDependency.LEFT).getAxisMaximum();
        int cryLayoutHeight = cryChartLayout.getHeight();

        Log.d(TAG, "noise max value = " + noiseMax60);
        // -1000 samples never beat the Float.MIN_VALUE start. An hour with no samples therefore
        // gives a margin near 0, as does a layout that has not been measured (height 0).
        return (int) ((noiseMax60 / maxRange) * cryLayoutHeight);
    }
}
