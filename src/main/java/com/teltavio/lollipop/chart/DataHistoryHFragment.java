/*
 * Shows a sensor history as horizontally scrolling day columns, each CHART_DAY_WIDTH pixels wide.
 * It holds temperature, humidity and air quality charts, or a cry-event count chart, plus a strip
 * of date labels in a scroll view and a readout of the values under the screen center.
 * onCreateView sizes everything from the screen width and builds the labels. refreshSensorView and
 * refreshEventView bucket raw points and events into per-day or per-hour lists and hand them to
 * the charts. Dragging the selected chart reaches onChartTranslate, which moves the other charts
 * and the label strip to match, with eventCount holding the center pixel position.
 */
package com.teltavio.lollipop.chart;

import android.graphics.RectF;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.widget.DataHistoryScrollView;
import com.teltavio.lollipop.widget.ScrollViewListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This fragment displays sensor data history in horizontal way.
 */
public class DataHistoryHFragment extends DataHistoryFragment
        implements View.OnTouchListener, ScrollViewListener, OnChartGestureListener {

    private static final String TAG = "DataHistoryHFragment";

    private static final int CHART_DAY_WIDTH = 200;  // Width of one day column in pixels
    private static final float MINIMUM_VALUE = -1000.0f;  // Marks a missing value
    private static final float CHART_Y_AXIS_EXPANDABLE = 0.2f;  // Part of the data range added above and below

    /**
     * Values for selectedSensor. EVENT is set only by onCategoryChanged for the event category and
     * has no tab, chart range or limit pair of its own.
     */
    private static final int INVALID_SENSOR = -1;
    private static final int TEMPERATURE = 1;
    private static final int HUMIDITY = 2;
    private static final int AIR_QUALITY = 3;
    private static final int EVENT = 4;

    /**
     * Category values passed to onCategoryChanged. The event category is chosen whenever the
     * camera has an empty deviceId, the sensor category otherwise.
     */
    private static final int CATEGORY_SENSOR = 1;
    private static final int CATEGORY_EVENT = 2;

    /**
     * Factor between the day-based x axis of the temperature, humidity and cry charts and the
     * hour-based x axis of the air chart. It is used for both entry counts and scroll positions.
     */
    private int hoursPerDay = 24;    // Hours per Day

    /**
     * Day column under the screen center, computed by onScrollChanged from the scroll position.
     */
    private int dayIndex = 0;

    private DataHistoryChart tempChart;
    private DataHistoryChart humidChart;
    private DataHistoryChart cryChart;
    private DataHistoryDenseChart airChart;
    private DataHistoryScrollView sensorDataScrollView;

    private LinearLayout timeLayout;
    /**
     * One inflated label view per day column, index 0 being the oldest day. updateUIByCenterXPos
     * highlights the label whose index matches the center column.
     */
    private RelativeLayout[] timeViews;
    private RelativeLayout tempLayout;
    private RelativeLayout humidLayout;
    private RelativeLayout airLayout;

    private RelativeLayout thaChartLayout;
    private RelativeLayout cryChartLayout;
    private RelativeLayout dataContainer;
    private RelativeLayout noDataLayout;
    private LinearLayout thaDataLayout;
    private RelativeLayout cryDataLayout;

    // Top area data
    private AppCompatImageView tempIcon;
    private AppCompatImageView humidIcon;
    private AppCompatImageView airIcon;
    private TextView tempDash;
    private TextView humidDash;
    private TextView tempUnit;

    private TextView tempMin;
    private TextView tempMax;
    private TextView humidMin;
    private TextView humidMax;
    private TextView airText;

    private TextView cryTimes;
    private int previousSelectedSensor  = INVALID_SENSOR;
    /**
     * Decides which chart onChartTranslate treats as the dragged one, and which readout is colored
     * rather than grayed. It stays INVALID_SENSOR until the first selectSensor or
     * onCategoryChanged call.
     */
    private int selectedSensor = INVALID_SENSOR;
    /**
     * Both fill colors stay 0, the fully transparent Android color int, and are passed as the fill
     * color to every chart.
     */
    private int tempFillColor = 0, airFillColor = 0;
    private int tempMinColor;
    private int tempMaxColor;
    private int humidMinColor;
    private int humidMaxColor;
    private int airLineColor;
    private int noiseLineColor;

    private RelativeLayout limitLineArea;
    private TextView airQualityNormalLabel;
    private TextView airQualityPoorLabel;

    /**
     * Per-day minimum and maximum lists of pointsPerPage entries, with MINIMUM_VALUE for a day
     * without readings. Entry i covers the day before date label i, so date label j is read at
     * entry j + 1.
     */
    private List<Float> tempMinValues;
    private List<Float> tempMaxValues;
    private List<Float> humidMinValues;
    private List<Float> humidMaxValues;
    /**
     * One count per date label with no index shift, unlike the sensor lists; days after today stay
     * at MINIMUM_VALUE.
     */
    private List<Float> cryCounts;
    /**
     * airEntriesCount hourly entries, the first starting 12 hours before the first label's
     * midnight.
     */
    private List<Float> airValues;  // low resolution, unit = 1Hr
    /**
     * Handler of the chart the user drags. updateSensorTab and onCategoryChanged point it at the
     * active chart, and onChartTranslate reads its horizontal translation, so one of them must run
     * before a drag.
     */
    private ViewPortHandler viewPortHandler;

    private int pointsPerPage;  // Number of points required per page
    private int dayEntriesCount;  // Number of date labels

    private float thcViewport;  // Temperature/Humidity Viewport Length
    private float airViewport;  // Air Viewport Length
    private int airEntriesCount;  // Number of hours for all the displayed days

    /**
     * Derives every size from the screen width before binding views, since the label count, chart
     * widths and entry counts all depend on dayOffsetDays. initCharts must run before
     * onCategoryChanged, because selectSensor applies the limits that initCharts loads from the
     * camera settings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_data_history_horizontal, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // Example: a 1080 pixel screen gives ceil(540 / 200) = 3 days, so pointsPerPage = 3*2+14+1
        // = 21, airEntriesCount = 504, thcViewport = (1080+200)/200 = 6.4 days and airViewport =
        // 153.6 hours. The dayOffsetDays columns after today are what let today's column reach the
        // screen center.
        dayOffsetDays = (int)Math.ceil((screenWidth / 2.0f) / CHART_DAY_WIDTH);  // days in half a screen
        pointsPerPage = dayOffsetDays * 2 + 14 + 1;
        airEntriesCount = (dayOffsetDays * 2 + 14 + 1) * hoursPerDay;
        thcViewport = (screenWidth + CHART_DAY_WIDTH) / (float)CHART_DAY_WIDTH;
        airViewport = thcViewport * hoursPerDay;
        Log.d(TAG, "mScreenWidth = " + screenWidth + ", Day Margin = " + dayOffsetDays + ", Num THN Entries = " + pointsPerPage + ", Num Air Entries = " + airEntriesCount + ", Num THC viewport = " + thcViewport + ", Num Air viewport = " + airViewport);

        // One less than pointsPerPage because the per-day sensor lists carry an extra leading day;
        // 20 labels in the example above.
        dayEntriesCount = dayOffsetDays * 2 + 14;

        // Bind UI elements
        sensorDataScrollView = (DataHistoryScrollView) view.findViewById(R.id.data_history_h_sensor_data_scroll_view);
        sensorDataScrollView.setOnTouchListener(this);
        timeViews = new RelativeLayout[dayEntriesCount];
        timeLayout = (LinearLayout) view.findViewById(R.id.data_history_h_time_layout);
        LinearLayout.LayoutParams timeLayoutParams;
        timeLayoutParams = new LinearLayout.LayoutParams(CHART_DAY_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
        Calendar calendar = Calendar.getInstance(timeZone);
        // The first label is 14 + dayOffsetDays - 1 days before today, so with dayOffsetDays = 3
        // the labels run from 16 days ago through today to 3 days ahead. refreshSensorView and
        // refreshEventView start their windows from the same offset, which keeps labels and data
        // aligned.
        calendar.add(Calendar.DATE, -(14 + dayOffsetDays -1));
        // Day of month plus short weekday name, in the default locale and formatted in timeZone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd EEE");
        formatter.setTimeZone(timeZone);
        for (int i = 0; i < dayEntriesCount; i++) {  // one date label per day
            // Each label is then given a fixed CHART_DAY_WIDTH width, so label i spans pixels
            // 200*i up to 200*i+199 of the strip. updateUIByCenterXPos relies on that mapping when
            // dividing the center pixel by CHART_DAY_WIDTH.
            timeViews[i] = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.radio_button_data_history_time, container, false);
            TextView t = (TextView) timeViews[i].findViewById(R.id.data_history_hour_text);
            t.setText(formatter.format(calendar.getTime()));
            timeViews[i].setLayoutParams(timeLayoutParams);
            timeLayout.addView(timeViews[i]);
            calendar.add(Calendar.DATE, 1);
        }

        thaChartLayout = (RelativeLayout) view.findViewById(R.id.data_history_h_line_tha_chart);
        cryChartLayout = (RelativeLayout) view.findViewById(R.id.data_history_h_line_cry_chart_layout);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.data_history_h_nodata_layout);
        dataContainer = (RelativeLayout) view.findViewById(R.id.data_history_h_data_container);
        thaDataLayout = (LinearLayout) view.findViewById(R.id.data_history_h_sensor_data_tha_layout);
        cryDataLayout = (RelativeLayout) view.findViewById(R.id.data_history_h_sensor_data_cry_layout);

        limitLineArea = (RelativeLayout) view.findViewById(R.id.data_history_h_chart_limit_line_area);
        airQualityNormalLabel = (TextView) view.findViewById(R.id.data_history_h_air_quality_normal_label);
        airQualityPoorLabel = (TextView) view.findViewById(R.id.data_history_h_air_quality_poor_label);

        tempChart = (DataHistoryChart) view.findViewById(R.id.data_history_h_line_temp_chart);
        humidChart = (DataHistoryChart) view.findViewById(R.id.data_history_h_line_humid_chart);
        cryChart = (DataHistoryChart) view.findViewById(R.id.data_history_h_line_cry_chart);
        airChart = (DataHistoryDenseChart) view.findViewById(R.id.data_history_h_line_air_chart);

        tempLayout = (RelativeLayout)view.findViewById(R.id.data_history_h_sensor_data_temp_layout);
        // Tapping a sensor's data area makes it the active tab through selectSensor.
        tempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSensor(TEMPERATURE);
            }
        });
        humidLayout = (RelativeLayout)view.findViewById(R.id.data_history_h_sensor_data_humid_layout);
        humidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSensor(HUMIDITY);
            }
        });
        airLayout = (RelativeLayout)view.findViewById(R.id.data_history_h_sensor_data_air_layout);
        airLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSensor(AIR_QUALITY);
            }
        });

        tempIcon = (AppCompatImageView)view.findViewById(R.id.data_history_h_sensor_data_temp_icon);
        humidIcon = (AppCompatImageView)view.findViewById(R.id.data_history_h_sensor_data_humid_icon);
        airIcon = (AppCompatImageView)view.findViewById(R.id.data_history_h_sensor_data_air_icon);
        tempDash = (TextView)view.findViewById(R.id.data_history_h_sensor_data_temp_dash);
        humidDash = (TextView)view.findViewById(R.id.data_history_h_sensor_data_humid_dash);
        tempUnit = (TextView)view.findViewById(R.id.data_history_h_sensor_data_temp_unit);
        // A temperatureUnit of 2 shows the Fahrenheit unit; any other value shows Celsius.
        if (PreferenceUtils.temperatureUnit == 2) {
            tempUnit.setText(R.string.common_temp_unit_f);
        }
        else {
            tempUnit.setText(R.string.common_temp_unit_c);
        }
        tempMin = (TextView)view.findViewById(R.id.data_history_h_sensor_data_temp_min);
        tempMax = (TextView)view.findViewById(R.id.data_history_h_sensor_data_temp_max);
        humidMin = (TextView)view.findViewById(R.id.data_history_h_sensor_data_humid_min);
        humidMax = (TextView)view.findViewById(R.id.data_history_h_sensor_data_humid_max);
        airText = (TextView)view.findViewById(R.id.data_history_h_sensor_data_air_text);

        cryTimes = (TextView)view.findViewById(R.id.data_history_h_sensor_data_cry_times);

        initCharts();

        // An empty deviceId selects the event view; otherwise the sensor view with temperature
        // preselected.
        if (TextUtils.isEmpty(babyCamera.deviceId)) {
            onCategoryChanged(CATEGORY_EVENT);
        }
        else {
            onCategoryChanged(CATEGORY_SENSOR);
        }

        return view;
    }

    /**
     * Gives all four charts the same total pixel width and per-page entry counts that match the
     * lists built later: pointsPerPage days, or airEntriesCount hours for the air chart. It then
     * loads limits from the stored camera setting; when none is found, the inherited values stay.
     */
    private void initCharts() {
        // Temperature Chart
        tempChart.setPointsOnPage(pointsPerPage);
        tempChart.setOnChartGestureListener(this);

        // Humidity Chart
        humidChart.setPointsOnPage(pointsPerPage);
        humidChart.setOnChartGestureListener(this);

        // Air Quality Chart
        airChart.setPointsOnPage(airEntriesCount);
        airChart.setOnChartGestureListener(this);

        // Cry Time Chart
        cryChart.setPointsOnPage(pointsPerPage);
        cryChart.setOnChartGestureListener(this);

        // Example: 20 labels * 200 pixels = 4000 pixels for each chart.
        int thisWidth = dayEntriesCount * CHART_DAY_WIDTH;  // width of all day columns
        tempChart.setChartWidth(thisWidth, true);
        tempChart.setTempUnit(PreferenceUtils.temperatureUnit);
        humidChart.setChartWidth(thisWidth, true);
        airChart.setChartWidth(thisWidth, true);
        cryChart.setChartWidth(thisWidth, true);

        tempMinColor = getResources().getColor(R.color.data_history_temperature_min_color);
        tempMaxColor = getResources().getColor(R.color.data_history_temperature_max_color);
        humidMinColor = getResources().getColor(R.color.data_history_humidity_min_color);
        humidMaxColor = getResources().getColor(R.color.data_history_humidity_max_color);
        airLineColor = getResources().getColor(R.color.data_history_air_line_color);
        noiseLineColor = getResources().getColor(R.color.data_history_noise_line_color);

        // chartMinValue and chartMaxValue act as temperature bounds, chartScale and chartOffset as
        // humidity bounds, and chartPadding as the air quality alert threshold, as
        // updateUIByCenterXPos uses them when coloring values red.
        LollipopContent.CamSetting camSetting = LollipopContent.CamSetting.find(getActivity(), cameraUid);
        if (camSetting != null) {
            chartMinValue = camSetting.minValue;
            chartMaxValue = camSetting.maxValue;
            chartScale = camSetting.scale;
            chartOffset = camSetting.offset;
            chartPadding = camSetting.padding;
        }
    }

    /**
     * Rebuilds the sensor lists from sensorDataSet.points, sets the Y ranges, draws, and centers
     * today. It relies on findIndexRange returning an inclusive index pair, with -1 when nothing
     * falls in the interval, as the checks below use.
     */
    @Override
    protected void refreshSensorView() {
        Log.d(TAG, "prepareDataForDisplay");

        // Windows start at midnight in the camera's time zone, then step back to the first label's
        // day.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(babyCamera.timeZoneId));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DATE, -(14 + dayOffsetDays -1));
        long firstDayBegin = c.getTimeInMillis();
        long begin;
        long end;

        // Every list is recreated and prefilled with MINIMUM_VALUE, so set(i, ...) below always
        // has a slot and an interval without data becomes a gap.
        tempMinValues = new ArrayList<>();
        tempMaxValues = new ArrayList<>();
        humidMinValues = new ArrayList<>();
        humidMaxValues = new ArrayList<>();
        airValues = new ArrayList<>();

        float min, max;
        for (int i = 0; i < pointsPerPage; i++) {
            tempMinValues.add((float) MINIMUM_VALUE);
            tempMaxValues.add((float) MINIMUM_VALUE);
            humidMinValues.add((float) MINIMUM_VALUE);
            humidMaxValues.add((float) MINIMUM_VALUE);
        }
        for (int i = 0; i < airEntriesCount; i++) {
            airValues.add((float) MINIMUM_VALUE);
        }

        // Phase 1: Prepare the temperature & humidity for display, one entry per day
        begin = firstDayBegin - 86400000L;  // one day earlier
        end = begin + 86400000L;
        for (int i = 0; i < pointsPerPage; i++) {
            int[] startEndIndex = findIndexRange(sensorDataSet.points, begin, end);
            int fromIndex = startEndIndex[0], toIndex = startEndIndex[1];
            min = Float.MAX_VALUE;
            max = -Float.MAX_VALUE;

            float minHumid = Float.MAX_VALUE;
            float maxHumid = -Float.MAX_VALUE;

            if (fromIndex != -1 && toIndex != -1) {  // from -> to index range per day
                for (int j = fromIndex; j <= toIndex; j++) {  // min & max per day data of temp & humid
                    SensorDataPoint point = sensorDataSet.points.get(j);
                    float temperature = point.temperature;
                    float humidity    = point.humidity;
                    // -1000 in a point marks a missing reading and is skipped, so a day whose
                    // readings are all missing keeps the start values.
                    if (temperature != -1000) {
                        if (temperature > max) max = temperature;
                        if (temperature < min) min = temperature;
                    }
                    if (humidity != -1000) {
                        if (humidity > maxHumid) maxHumid = humidity;
                        if (humidity < minHumid) minHumid = humidity;
                    }
                }
            }

            // Untouched start values become MINIMUM_VALUE. Real values are truncated toward zero
            // by the int cast, e.g. 23.8 becomes 23 and -2.6 becomes -2.
            min = (min == Float.MAX_VALUE ? MINIMUM_VALUE : (int) min);
            max = (max == -Float.MAX_VALUE ? MINIMUM_VALUE : (int) max);
            tempMinValues.set(i, min);
            tempMaxValues.set(i, max);

            minHumid = (minHumid == Float.MAX_VALUE ? MINIMUM_VALUE : (int) minHumid);
            maxHumid = (maxHumid == -Float.MAX_VALUE ? MINIMUM_VALUE : (int) maxHumid);
            humidMinValues.set(i, minHumid);
            humidMaxValues.set(i, maxHumid);

            begin = end;
            end = end + 86400000L;
        }

        // Phase 2: Prepare the air quality for display, one entry per hour
        long airBegin = firstDayBegin - 43200000L;  // half a day before the first day
        long airEnd = (long) airBegin + 3600 * 1000;
        for (int i = 0; i < airEntriesCount; i++) {

            int[] startEndIndex = findIndexRange(sensorDataSet.points, airBegin, airEnd);
            int fromIndex = startEndIndex[0], toIndex = startEndIndex[1];
            // Each hour keeps only its highest reading. max starts at Float.MIN_VALUE, which the
            // check below turns into MINIMUM_VALUE when no reading raised it.
            max = Float.MIN_VALUE;

            if (fromIndex != -1 && toIndex != -1) {
                for (int j = fromIndex; j <= toIndex; j++) {
                    SensorDataPoint point = sensorDataSet.points.get(j);
                    float airQ = point.airQuality;

                    if (airQ != -1000) {
                        if (airQ > max) max = airQ;
                    }
                }
            }

            max = max == Float.MIN_VALUE ? MINIMUM_VALUE : max;
            airValues.set(i, max);
            if(max > 200)
                Log.i(TAG, "air data i = " + i + ", value = " + max + ", ts = " + airBegin);

            airBegin = airEnd;
            airEnd = airEnd + 3600 * 1000;
        }

        // A pair still holding its start values tells setChartsYAxisRange that the whole page had
        // no data for that sensor.
        float tempMin = Float.MAX_VALUE;
        float tempMax = Float.MIN_VALUE;
        float hMin = Float.MAX_VALUE;
        float hMax = Float.MIN_VALUE;
        float aMin = Float.MAX_VALUE;
        float aMax = Float.MIN_VALUE;

        // Phase 3-1: Calculate the temperature and humidity Y-axis range
        for (int i = 0; i < pointsPerPage; i++) {
            float curMinT = tempMinValues.get(i);
            float curMaxT = tempMaxValues.get(i);
            float curMinH = humidMinValues.get(i);
            float curMaxH = humidMaxValues.get(i);

            // MINIMUM_VALUE entries are skipped, so gaps never widen the axis.
            if (curMinT != MINIMUM_VALUE && curMinT < tempMin) tempMin = curMinT;
            if (curMaxT != MINIMUM_VALUE && curMaxT > tempMax) tempMax = curMaxT;
            if (curMinH != MINIMUM_VALUE && curMinH < hMin) hMin = curMinH;
            if (curMaxH != MINIMUM_VALUE && curMaxH > hMax) hMax = curMaxH;
        }

        // Phase 3-2: Calculate the air quality Y-axis range
        for (int i = 0; i < airEntriesCount; i++) {
            float curAir = airValues.get(i);
            if (curAir == MINIMUM_VALUE) continue;
            if (curAir < aMin) aMin = curAir;
            if (curAir > aMax) aMax = curAir;
        }

        // Phase 4: Set the Y-axis range and draw charts
        setChartsYAxisRange(tempMin, tempMax, hMin, hMax, aMin, aMax);
        invalidateCharts();
        
        // Negative offsets of 100 pixels, half of CHART_DAY_WIDTH, on left and right make each
        // chart's content area wider than the view on both sides.
        tempChart.setViewPortOffsets(-100, 0, -100, 0);
        humidChart.setViewPortOffsets(-100, 0, -100, 0);
        airChart.setViewPortOffsets(-100, 0, -100, 0);
        cryChart.setViewPortOffsets(-100, 0, -100, 0);

        // Set the initial center position and scroll the charts to it
        eventCount = (int)((dayOffsetDays + 13 + 0.5f) * CHART_DAY_WIDTH);
        moveChartsToX(eventCount - (screenWidth / 2));
        Log.d(TAG, "initial centerXPos = " + eventCount);
        
        updateUIByCenterXPos(eventCount);
    }

    /**
     * A start value on either side of a pair means no data, and the inherited default range is
     * used. Otherwise the spread is padded by 20% on each side, at least 1 unit: temperatures 18
     * to 26 give 16.4 to 27.6, and 20 to 22 give an offset of 0.4 raised to 1, so 19 to 23. The
     * humidity floor is clamped to 0.
     */
    public void setChartsYAxisRange(float tempMin, float tempMax, float hMin, float hMax, float aMin, float aMax) {
        Log.w(TAG, "setChartsYAxisRange: tempMin = " + tempMin + ", tempMax = " + tempMax);

        if (tempMin == Float.MAX_VALUE || tempMax == Float.MIN_VALUE) {
            tempChart.setYAxisRange(temperatureRange[0], temperatureRange[1]);
        }
        else {
            float gap = tempMax - tempMin;
            float offset = gap * CHART_Y_AXIS_EXPANDABLE;  // expand to the top and bottom

            if (offset < 1)
                offset = 1;

            float expandedTempMin = tempMin - offset;
            float expandedTempMax = tempMax + offset;

            tempChart.setYAxisRange(expandedTempMin, expandedTempMax);
        }

        if (hMin == Float.MAX_VALUE || hMax == Float.MIN_VALUE) {
            humidChart.setYAxisRange(humidityRange[0], humidityRange[1]);
        }
        else {
            float gap = hMax - hMin;
            float offset = gap * CHART_Y_AXIS_EXPANDABLE;  // expand to the top and bottom

            if (offset < 1)
                offset = 1;

            float expandedHMin = hMin - offset;
            if (expandedHMin < 0)
                expandedHMin = 0.0f;

            float expandedHMax = hMax + offset;
            humidChart.setYAxisRange(expandedHMin, expandedHMax);
        }

        // Air ignores aMin and always starts at 0: 0 to 250 while the peak is below 200, otherwise
        // up to the peak plus 50, e.g. 320 gives 0 to 370.
        if (aMin == Float.MAX_VALUE || aMax == Float.MIN_VALUE) {
            airChart.setYAxisRange(noiseRange[0], noiseRange[1]);
        }
        else {
            if (aMax < 200)
                airChart.setYAxisRange(0, 250);
            else
                airChart.setYAxisRange(0, aMax + 50);
        }
    }

    /**
     * Same padding rule as temperature, with the floor clamped to 0 and lightRange as the no-data
     * fallback. Example: counts 0 to 5 give an offset of 1, so -1 is clamped and the range is 0 to
     * 6.
     */
    public void setCryYAxisRange(float cryMin, float cryMax) {
        if (cryMin == Float.MAX_VALUE || cryMax == Float.MIN_VALUE) {
            cryChart.setYAxisRange(lightRange[0], lightRange[1]);
        }
        else {
            float gap = cryMax - cryMin;
            float offset = gap * CHART_Y_AXIS_EXPANDABLE;

            if (offset < 1)
                offset = 1;

            float expandedCMin = cryMin - offset;
            if (expandedCMin < 0)
                expandedCMin = 0.0f;

            float expandedCMax = cryMax + offset;
            cryChart.setYAxisRange(expandedCMin, expandedCMax);
        }
    }

    /**
     * Counts events per day, starting at the first label's midnight with no leading extra day, so
     * updateUIByCenterXPos reads the cry chart at the date index directly. It marks eventRequested
     * so the cry readout is shown from then on.
     */
    @Override
    protected void refreshEventView() {
        Log.d(TAG, "prepareCryDataForDisplay");

        cryCounts = new ArrayList<>();
        float max;

        // Days the loop below never reaches, those after today, keep MINIMUM_VALUE and show as
        // "--". Reached days start at 0, so a day without events shows 0.
        for (int i = 0; i < pointsPerPage; i++) {
            cryCounts.add((float) MINIMUM_VALUE);
        }

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(babyCamera.timeZoneId));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DATE, -( 14 + dayOffsetDays - 1));
        long begin = c.getTimeInMillis();
        long end = begin + 86400000L;

        // count the events of each day, stopping after today
        int eventIndex = 0;
        // The loop stops once begin minus one second falls in today, which happens when begin
        // reaches tomorrow's midnight. For today's window, begin - 1000 is yesterday 23:59:59, so
        // today is still counted.
        for (int i = 0; i < pointsPerPage &&
                !DateUtils.isToday(begin - 1000); i++, begin = end, end += 86400000L) {
            boolean present;
            max = 0;

            // eventIndex is shared across days and only advances past an event inside the current
            // window. Events must therefore be in ascending timestamp order, and a day's counting
            // ends at the first event outside it.
            do {
                present = false;
                if (eventIndex < events.size()) {
                    LollipopContent.Event event = events.get(eventIndex);

                    if (event.timestamp >= begin && event.timestamp < end) {
                        present = true;
                        max++;
                        eventIndex++;
                    }
                }
            } while (present);

            cryCounts.set(i, max);
        }

        float cryMin = Float.MAX_VALUE;
        float cryMax = Float.MIN_VALUE;

        for (int i = 0; i < pointsPerPage; i++) {
            float count = cryCounts.get(i);
            if (count != MINIMUM_VALUE) {
                if (count > cryMax) cryMax = count;
                if (count < cryMin) cryMin = count;
            }
        }

        setCryYAxisRange(cryMin, cryMax);

        Log.d(TAG, "invalidate CryTime Charts");
        // The cry chart is drawn with the noise line color and shows at most thcViewport days at
        // once.
        cryChart.setLineData(cryCounts, tempFillColor, noiseLineColor, false, 0);
        cryChart.setVisibleXRangeMaximum(thcViewport);

        eventRequested = true;
    }

    /**
     * Pushes the lists built by refreshSensorView into the charts, so those lists must exist
     * first. It caps the visible span at thcViewport days, or airViewport hours for air, e.g. 6.4
     * days and 153.6 hours.
     */
    public void invalidateCharts() {
        Log.d(TAG, "invalidateCharts");
        tempChart.setMinMaxData(tempMinValues, tempMinColor, tempMaxValues, tempMaxColor, tempFillColor);
        humidChart.setMinMaxData(humidMinValues, humidMinColor, humidMaxValues, humidMaxColor, tempFillColor);
        airChart.setLineData(airValues, airFillColor, airLineColor, false, 0);

        tempChart.setVisibleXRangeMaximum(thcViewport);
        humidChart.setVisibleXRangeMaximum(thcViewport);
        airChart.setVisibleXRangeMaximum(airViewport);
    }

    /**
     * Converts a strip pixel to a day by integer division, e.g. 2760 gives 13. The air chart gets
     * 13*24 = 312, while the scroll view gets the exact pixel 2760.
     */
    private void moveChartsToX(int xPos) {
        tempChart.moveViewToX(xPos / CHART_DAY_WIDTH);
        humidChart.moveViewToX(xPos / CHART_DAY_WIDTH);
        airChart.moveViewToX((xPos / CHART_DAY_WIDTH) * hoursPerDay);
        cryChart.moveViewToX(xPos / CHART_DAY_WIDTH);

        sensorDataScrollView.scrollTo(xPos, 0);
    }

    /**
     * While loading, hides every data view and shows only the no-data layout. Once loading ends,
     * it reapplies the category, which for sensor cameras also reselects temperature.
     */
    @Override
    protected void updateContentView(boolean loading) {
        if (!loading) {
            if (TextUtils.isEmpty(babyCamera.deviceId)) {
                // Event data is shown
                onCategoryChanged(CATEGORY_EVENT);
            }
            else {
                // Sensor data is shown
                onCategoryChanged(CATEGORY_SENSOR);
            }
        }
        else {
            sensorDataScrollView.setVisibility(View.INVISIBLE);
            dataContainer.setVisibility(View.INVISIBLE);
            thaChartLayout.setVisibility(View.INVISIBLE);
            cryChartLayout.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for EVENT and unknown ids. Returning airChart here means DataHistoryDenseChart
     * is a DataHistoryChart subclass.
     */
    private DataHistoryChart getChartForSensor(int sensor) {
        if (sensor == TEMPERATURE) {
            return tempChart;
        }
        else if (sensor == HUMIDITY) {
            return humidChart;
        }
        else if (sensor == AIR_QUALITY) {
            return airChart;
        }

        return null;
    }

    /**
     * Each pair is lower bound first. For humidity that is chartScale then chartOffset, the same
     * lower and upper limits updateUIByCenterXPos uses; air returns the inherited array itself.
     */
    private float[] getRangeForSensor(int sensor) {
        if (sensor == TEMPERATURE) {
            return new float[] {chartMinValue, chartMaxValue};
        }
        else if (sensor == HUMIDITY) {
            return new float[] {chartScale, chartOffset};
        }
        else if (sensor == AIR_QUALITY) {
            return airQualityRange;
        }

        return null;
    }

    /**
     * Callers pass only TEMPERATURE, HUMIDITY or AIR_QUALITY, the ids for which getChartForSensor
     * returns a chart.
     */
    private void applyChartRange(int sensor) {
        DataHistoryChart chart = getChartForSensor(sensor);
        chart.setLimitRange(getRangeForSensor(sensor));
    }

    /**
     * Stores the category in the inherited categoryIndex after the superclass call. The sensor
     * branch leaves viewPortHandler to selectSensor; the event branch points it at cryChart
     * directly. Other values keep the containers visible but leave the chart layouts unchanged.
     */
    @Override
    protected void onCategoryChanged(int categoryIndex) {
        super.onCategoryChanged(categoryIndex);

        this.categoryIndex = categoryIndex;
        dataContainer.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.INVISIBLE);
        sensorDataScrollView.setVisibility(View.VISIBLE);

        if (this.categoryIndex == CATEGORY_SENSOR) {
            thaChartLayout.setVisibility(View.VISIBLE);
            thaDataLayout.setVisibility(View.VISIBLE);
            cryChartLayout.setVisibility(View.GONE);
            cryDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            selectSensor(TEMPERATURE);
        }
        else if (this.categoryIndex == CATEGORY_EVENT) {
            thaChartLayout.setVisibility(View.GONE);
            thaDataLayout.setVisibility(View.GONE);
            cryChartLayout.setVisibility(View.VISIBLE);
            cryDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            selectedSensor = EVENT;
            viewPortHandler = cryChart.getViewPortHandler();
            limitLineArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Here centerXPos is the sensor entry index, the center day column plus 1, e.g. center 3300
     * gives 16 + 1 = 17. Limits are checked only when sensorRequested is set. A value is red when
     * it is at or above the upper bound or below the lower one, so with bounds 18 and 28 a maximum
     * of 28 is red and 18 is white.
     */
    private void updateSensorTab(int sensor, boolean activeTab) {
        int textColorRed = getResources().getColor(R.color.lollipop_red);
        int textColorGray;
        int textColorWhite;

        textColorWhite = getResources().getColor(R.color.data_history_text_color);
        textColorGray = getResources().getColor(R.color.data_history_gray_text_color);

        int centerXPos = eventCount / CHART_DAY_WIDTH + 1;

        if (activeTab) {
            if (sensor == TEMPERATURE) {
                tempChart.setVisibility(View.VISIBLE);

                if (sensorRequested) {
                    tempDash.setTextColor(textColorWhite);

                    // Min of Temperature Notification
                    float tempMinVal = (int) tempChart.getMinValue(centerXPos);
                    if ((tempMinVal >= chartMaxValue) || (tempMinVal < chartMinValue)) {
                        tempMin.setTextColor(textColorRed);
                    }
                    else {
                        tempMin.setTextColor(textColorWhite);
                    }

                    // Max of Temperature Notification
                    float tempMaxVal = (int) tempChart.getMaxValue(centerXPos);
                    if ((tempMaxVal >= chartMaxValue) || (tempMaxVal < chartMinValue)) {
                        tempMax.setTextColor(textColorRed);
                    }
                    else {
                        tempMax.setTextColor(textColorWhite);
                    }
                }
                else {
                    tempMin.setTextColor(textColorWhite);
                    tempMax.setTextColor(textColorWhite);
                }
                // The active tab's chart becomes the one whose drags onChartTranslate follows.
                tempIcon.setImageResource(R.drawable.icon_temperature);
                viewPortHandler = tempChart.getViewPortHandler();
            }
            else if (sensor == HUMIDITY) {
                humidChart.setVisibility(View.VISIBLE);
                humidDash.setTextColor(textColorWhite);

                if (sensorRequested) {
                    // Min of Humidity Notification
                    float humidMinVal = (int) humidChart.getMinValue(centerXPos);
                    if ((humidMinVal >= chartOffset) || (humidMinVal < chartScale)) {
                        humidMin.setTextColor(textColorRed);
                    }
                    else {
                        humidMin.setTextColor(textColorWhite);
                    }

                    // Max of Humidity Notification
                    float humidMaxVal = (int) humidChart.getMaxValue(centerXPos);
                    if ((humidMaxVal >= chartOffset) || (humidMaxVal < chartScale)) {
                        humidMax.setTextColor(textColorRed);
                    }
                    else {
                        humidMax.setTextColor(textColorWhite);
                    }
                }
                else {
                    humidMin.setTextColor(textColorWhite);
                    humidMax.setTextColor(textColorWhite);
                }

                humidIcon.setImageResource(R.drawable.icon_humidity);
                viewPortHandler = humidChart.getViewPortHandler();
            }
            else if (sensor == AIR_QUALITY) {
                airChart.setVisibility(View.VISIBLE);
                airIcon.setImageResource(R.drawable.icon_air_quality);
                airText.setTextColor(textColorWhite);
                viewPortHandler = airChart.getViewPortHandler();
            }
        }
        else {
            // INVISIBLE keeps the hidden chart's layout space, so the charts stay stacked in
            // place.
            if (sensor == TEMPERATURE) {
                tempChart.setVisibility(View.INVISIBLE);
                tempDash.setTextColor(textColorGray);
                tempMin.setTextColor(textColorGray);
                tempMax.setTextColor(textColorGray);
                tempIcon.setImageResource(R.drawable.icon_temperature_gray);
            }
            else if (sensor == HUMIDITY) {
                humidChart.setVisibility(View.INVISIBLE);
                humidDash.setTextColor(textColorGray);
                humidMin.setTextColor(textColorGray);
                humidMax.setTextColor(textColorGray);
                humidIcon.setImageResource(R.drawable.icon_humidity_gray);
            }
            else if (sensor == AIR_QUALITY) {
                airChart.setVisibility(View.INVISIBLE);
                airText.setTextColor(textColorGray);
                airIcon.setImageResource(R.drawable.icon_air_quality_gray);
            }
        }
    }

    /**
     * Activates one tab, grays the other two, and applies its limit range. Only air wires the
     * limit lines to their labels and shows that area; an unknown id changes only selectedSensor.
     */
    private void selectSensor(int sensor) {
        selectedSensor = sensor;

        if (sensor == TEMPERATURE) {
            updateSensorTab(TEMPERATURE, true);
            updateSensorTab(HUMIDITY, false);
            updateSensorTab(AIR_QUALITY, false);

            applyChartRange(sensor);

            limitLineArea.setVisibility(View.INVISIBLE);
        }
        else if (sensor == HUMIDITY) {
            updateSensorTab(TEMPERATURE, false);
            updateSensorTab(HUMIDITY, true);
            updateSensorTab(AIR_QUALITY, false);

            applyChartRange(sensor);

            limitLineArea.setVisibility(View.INVISIBLE);
        }
        else if (sensor == AIR_QUALITY) {
            updateSensorTab(TEMPERATURE, false);
            updateSensorTab(HUMIDITY, false);
            updateSensorTab(AIR_QUALITY, true);

            applyChartRange(sensor);

            airChart.setLimitLineViews(limitLineArea, airQualityNormalLabel, airQualityPoorLabel);
            limitLineArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered on sensorDataScrollView in onCreateView, so the strip moves only through the
     * scrollTo calls in moveChartsToX and onChartTranslate.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consume all touches so the user cannot scroll the scroll view directly
        return true;
    }

    @Override
    public void onScrollChanged(DataHistoryScrollView scrollView, int currX, int currY, int previousX, int previousY) {
        // Example: left edge 2760 on a 1080 pixel screen gives center 3300 and dayIndex 16.
        // Readouts are not refreshed here; onChartTranslate does that.
        eventCount = currX + (screenWidth / 2);  // current center position = left pos + half width
        dayIndex = eventCount / CHART_DAY_WIDTH;

        Log.d(TAG, "onScrollChanged: dayIndex = " + dayIndex + ", centerXPos = " + eventCount);
    }

    /**
     * Maps the center pixel to four indices: date = center / 200, sensor entry = date + 1, cry =
     * date, air = floor(center / 200 * 24) + 12. Example: 3300 gives date 16, entry 17 and air 396
     * + 12 = 408, the hour starting 12:00 on label 16's day.
     */
    private void updateUIByCenterXPos(int centerXPos) {
        Log.d(TAG, "updateUIByCenterXPos = " + centerXPos);
        int centerDateIndex = centerXPos / CHART_DAY_WIDTH;
        int centerThcIndex = centerDateIndex + 1;

        int textColorRed = getResources().getColor(R.color.lollipop_red);
        int textColorGray;
        int textColorWhite;

        textColorWhite = getResources().getColor(R.color.data_history_text_color);
        textColorGray = getResources().getColor(R.color.data_history_gray_text_color);

        Log.d(TAG, "thc index = " + centerThcIndex + ", date index = " + centerDateIndex);

        // Phase 1: Highlight the date label at the center
        for (int i = 0; i < dayEntriesCount; i++) {
            TextView t = (TextView) timeViews[i].findViewById(R.id.data_history_hour_text);  // DATE
            View lv = timeViews[i].findViewById(R.id.data_history_hour_left_border);
            View rv = timeViews[i].findViewById(R.id.data_history_hour_right_border);

            if (i == centerDateIndex) {
                lv.setVisibility(View.VISIBLE);
                rv.setVisibility(View.VISIBLE);
                t.setTextColor(textColorRed);
            } else {
                lv.setVisibility(View.INVISIBLE);
                rv.setVisibility(View.INVISIBLE);
                t.setTextColor(textColorWhite);
            }
        }

        // Phase 2: Update the data of each sensor
        // Temperature
        String tempMinStr;
        String tempMaxStr;
        float minTValue = tempChart.getMinValue(centerThcIndex);
        // A gap shows "--" in white for the selected sensor, gray otherwise; limits are not
        // checked.
        if (minTValue == MINIMUM_VALUE) {
            tempMinStr = "--";

            if (selectedSensor == TEMPERATURE) {
                tempMin.setTextColor(textColorWhite);
            }
            else {
                tempMin.setTextColor(textColorGray);
            }
        }
        else {
            if (selectedSensor == TEMPERATURE) {
                // Limits are compared in the stored unit; the Fahrenheit conversion below applies
                // only to the displayed text.
                if ((minTValue >= chartMaxValue) || (minTValue < chartMinValue)) {
                    tempMin.setTextColor(textColorRed);
                }
                else {
                    tempMin.setTextColor(textColorWhite);
                }
            }
            else {
                tempMin.setTextColor(textColorGray);
            }

            if(PreferenceUtils.temperatureUnit == 2) {
                minTValue = PreferenceUtils.convertTemperature(minTValue);
            }
            // The int cast truncates, e.g. 71.6 shows as 71.
            tempMinStr = "" + (int) minTValue;
        }
        tempMin.setText(tempMinStr);

        float maxTValue = tempChart.getMaxValue(centerThcIndex);
        if (maxTValue == MINIMUM_VALUE) {
            tempMaxStr = "--";

            if (selectedSensor == TEMPERATURE) {
                tempMax.setTextColor(textColorWhite);
            }
            else {
                tempMax.setTextColor(textColorGray);
            }
        }
        else {
            if (selectedSensor == TEMPERATURE) {
                if ((maxTValue >= chartMaxValue) || (maxTValue < chartMinValue)) {
                    tempMax.setTextColor(textColorRed);
                }
                else {
                    tempMax.setTextColor(textColorWhite);
                }
            }
            else {
                tempMax.setTextColor(textColorGray);
            }

            if(PreferenceUtils.temperatureUnit == 2) {
                maxTValue = PreferenceUtils.convertTemperature(maxTValue);
            }
            tempMaxStr = "" + (int) maxTValue;
        }
        tempMax.setText(tempMaxStr);

        // Humidity
        float minHValue = humidChart.getMinValue(centerThcIndex);
        String humidMinStr;
        if (minHValue == MINIMUM_VALUE) {
            humidMinStr = "--";

            if (selectedSensor == HUMIDITY) {
                humidMin.setTextColor(textColorWhite);
            }
            else {
                humidMin.setTextColor(textColorGray);
            }
        }
        else {
            if (selectedSensor == HUMIDITY) {
                // chartScale is the lower and chartOffset the upper humidity limit. Humidity has
                // no unit conversion.
                if ((minHValue >= chartOffset) || (minHValue < chartScale)) {
                    humidMin.setTextColor(textColorRed);
                }
                else {
                    humidMin.setTextColor(textColorWhite);
                }
            }
            else {
                humidMin.setTextColor(textColorGray);
            }

            humidMinStr = "" + (int) minHValue;
        }
        humidMin.setText(humidMinStr);

        float maxHValue = humidChart.getMaxValue(centerThcIndex);
        String humidMaxStr;
        if (maxHValue == MINIMUM_VALUE) {
            humidMaxStr = "--";

            if (selectedSensor == HUMIDITY) {
                humidMax.setTextColor(textColorWhite);
            }
            else {
                humidMax.setTextColor(textColorGray);
            }
        }
        else {
            if (selectedSensor == HUMIDITY) {
                if ((maxHValue >= chartOffset) || (maxHValue < chartScale)) {
                    humidMax.setTextColor(textColorRed);
                }
                else {
                    humidMax.setTextColor(textColorWhite);
                }
            }
            else {
                humidMax.setTextColor(textColorGray);
            }

            humidMaxStr = "" + (int) maxHValue;
        }
        humidMax.setText(humidMaxStr);

        // Cry
        if (eventRequested) {
            float cryCount = cryChart.getValue(centerDateIndex);
            String cryCountStr;
            cryTimes.setTextColor(textColorWhite);

            if (cryCount == MINIMUM_VALUE) {
                cryCountStr = "--";
            }
            else {
                cryCountStr = "" + (int) cryCount;
            }
            cryTimes.setText(cryCountStr);
        }

        // Air Quality
        int centerAirIndex = (int) Math.floor(centerXPos / (float) CHART_DAY_WIDTH * hoursPerDay) + 12;
        Log.d(TAG, "air index = " + centerAirIndex);
        float airQuality = airChart.getValue(centerAirIndex);
        String airStr;
        if (airQuality == MINIMUM_VALUE) {
            airStr = "--";

            if (selectedSensor == AIR_QUALITY) {
                airText.setTextColor(textColorWhite);
            }
            else {
                airText.setTextColor(textColorGray);
            }
        }
        else {
            if (selectedSensor == AIR_QUALITY) {
                // Air has only an upper threshold, chartPadding; the text comes from
                // getAirQualityText.
                if (airQuality >= chartPadding) {
                    airText.setTextColor(textColorRed);
                }
                else {
                    airText.setTextColor(textColorWhite);
                }
            }
            else {
                airText.setTextColor(textColorGray);
            }

            airStr = getAirQualityText(airQuality);
        }
        airText.setText(airStr);
    }

    /**
     * Only translation is acted on; the other chart gestures do nothing.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    /**
     * Follows a drag of the chart behind viewPortHandler. -transX is the scrolled pixel distance,
     * and dividing by CHART_DAY_WIDTH gives days, e.g. transX -2760 gives 13.8 days, 331.2 air
     * hours and center 2760 + 540 = 3300. Each branch skips the dragged chart, which the library
     * has already moved.
     */
    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i(TAG, "onChartTranslate() dX = " + dX);

        RectF scrollRange = viewPortHandler.getContentRect();
        float translateX = viewPortHandler.getTransX();

        Log.w(TAG, "left = " + scrollRange.left + ", right = " + scrollRange.right + ", translateX = " + translateX);

        float xPos = -translateX;
        float posFactor = xPos / (float)CHART_DAY_WIDTH;
        if (selectedSensor == TEMPERATURE) {
            humidChart.moveViewToX(posFactor);
            airChart.moveViewToX(posFactor * hoursPerDay);
            cryChart.moveViewToX(posFactor);
        } else if (selectedSensor == HUMIDITY) {
            tempChart.moveViewToX(posFactor);
            airChart.moveViewToX(posFactor * hoursPerDay);
            cryChart.moveViewToX(posFactor);
        } else if (selectedSensor == AIR_QUALITY) {
            tempChart.moveViewToX(posFactor);
            humidChart.moveViewToX(posFactor);
            cryChart.moveViewToX(posFactor);
        } else if (selectedSensor == EVENT) {
            tempChart.moveViewToX(posFactor);
            humidChart.moveViewToX(posFactor);
            airChart.moveViewToX(posFactor * hoursPerDay);
        }

        sensorDataScrollView.scrollTo((int)xPos, 0);  // translateX & position is opposite

        // The center is recomputed from the new left edge so the readouts match the drag.
        eventCount = (int) xPos + (screenWidth / 2);
        Log.d(TAG, "onChartTranslate centerXPos = " + eventCount);

        updateUIByCenterXPos(eventCount);
    }
}
