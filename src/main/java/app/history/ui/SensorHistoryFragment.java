/*
 * Builds a sensor history screen for one camera: a horizontally scrolling row of 200-pixel day
 * labels sized from the screen width, plus four charts. Three charts have one point per day and
 * one has a point per hour. updateChart fills the daily event-count overview chart from
 * latestItems. updateSummary fills the daily min/max temperature and humidity charts and the
 * hourly air-quality chart from historyStore.readings, then scrolls everything so today's label
 * sits at the screen centre. When the chart behind activeViewPortHandler is dragged,
 * onChartTranslate moves the other charts and the label row with it, and updateValueLabels
 * rewrites the value texts for the day under the centre. onCreateView must run first, because
 * every other method uses the views and sizes it sets up.
 */
package app.history.ui;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.Event;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.sensorhistory.DataHistoryChart;
import com.teltavio.lollipop.sensorhistory.DataHistoryDenseChart;
import com.teltavio.lollipop.sensorhistory.HistoryFragment;
import com.teltavio.lollipop.widget.DataHistoryScrollView;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.media.AppUtils;
import app.ui.OnValuesChangedListener;

/**
 * Shows the sensor history of a camera in four charts that scroll together
 * with a row of day labels.
 */
public class SensorHistoryFragment extends HistoryFragment
        implements OnValuesChangedListener, OnChartGestureListener, View.OnTouchListener {

    /**
     * Passed as the last argument of every setValues call and added into the initial scroll
     * position in updateSummary; with 0 it adds no offset there.
     */
    public static final int DUMMY_INDEX = 0;

    /**
     * Dense points per day. updateSummary fills the dense chart with one-hour buckets of 3600000
     * ms, which gives 24 per day.
     */
    public int denseRatio = 24;
    
    // How many data points fit in the view port
    // Note that the hourly (dense) chart has "denseRatio" points per day
    public float visibleRange, denseVisibleRange;
    /**
     * dayCount is one more than the number of day labels, because the daily charts carry an extra
     * leading day. densePointCount gives the dense chart denseRatio points for each of those days.
     * On a 1080-px screen, dayCount = 21 and densePointCount = 504.
     */
    public int dayCount, densePointCount;

    // Number of day labels
    public int dayViewCount;

    // Current selected tab
    public int selectedTab = -1;

    // Number of events per day
    public ArrayList dailyCounts;

    // View port of the chart the user is dragging
    public ViewPortHandler activeViewPortHandler;
    
    // Background, Foreground and loading image view container
    public LinearLayout page1Container;
    public RelativeLayout page0Container;
    public RelativeLayout page0Layout;
    public RelativeLayout page1Layout;
    public RelativeLayout loadingLayout;

    public RelativeLayout chartsLayout;
    /**
     * The marker views are only shown while tab 3 is selected; selectTab attaches them to the
     * dense chart before showing them.
     */
    public RelativeLayout markerLayout;
    public TextView markerTextTop;
    public TextView markerTextBottom;
    
    /**
     * Daily charts. updateSummary fills primary with temperature min/max and secondary with
     * humidity min/max. updateChart fills overview with event counts.
     */
    public DataHistoryChart primaryChart, secondaryChart, overviewChart;
    /**
     * One point per hour of air-quality readings; every x position it gets is the daily position
     * multiplied by denseRatio.
     */
    public DataHistoryDenseChart denseChart;

    // The text label of first tabs' title
    public TextView tabTitle1, tabTitle2;

    // The icons on the buttons of all tabs
    public ImageView tabIcon1, tabIcon2, tabIcon3;

    /**
     * Holds dayContainer. Its own touch handling is blocked by onTouch, so it moves only through
     * the scrollTo calls that follow the charts.
     */
    public DataHistoryScrollView scrollView;

    public LinearLayout dayContainer;
    /**
     * One label view per shown day, oldest first. Label i is today when i equals lastCount + 13.
     */
    public RelativeLayout[] dayViews;

    // The value labels of the tabs
    public TextView primaryValueA, primaryValueB;
    public TextView secondaryValueA, secondaryValueB;
    public TextView denseValue, overviewValue;

    // Colors
    public int primaryColorA, primaryColorB, secondaryColorA, secondaryColorB, denseColor, overviewColor;

    // Daily min & max values and hourly values
    public ArrayList primaryMinValues, primaryMaxValues, secondaryMinValues, secondaryMaxValues;
    /**
     * Every list holds Float values, with -1000 marking a day or hour without data. The min/max
     * scans and updateValueLabels test for that exact value.
     */
    public ArrayList denseValues;

    /**
     * Sizes everything from the screen width at 200 px per day, builds the labels, looks up the
     * views and configures the charts, but loads no data. Worked example for a 1080-px wide
     * display: lastCount = ceil(1080 / 2 / 200) = 3, dayCount = 21, densePointCount = 504,
     * visibleRange = 6.4 days, denseVisibleRange = 153.6 hours and dayViewCount = 20.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the view is attached when this method returns it.
        View rootView = inflater.inflate(R.layout.history_chart, container, false);
        // The view the superclass returns is not used; the layout inflated above is the one
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);

        // Get the screen dimension
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // From here on firstIndex holds the screen width in pixels; later code uses firstIndex / 2
        // as the pixel at the horizontal centre of the screen.
        firstIndex = metrics.widthPixels;
        // Days that fit in half of the screen
        lastCount = (int) Math.ceil((float) firstIndex / 2 / 200);
        
        // Plus one: a dummy index also included in charts
        dayCount = lastCount * 2 + 14 + 1;
        densePointCount = dayCount * denseRatio;
        
        // One extra 200-px day is added to the screen width, so 1080 px gives (1080 + 200) / 200 =
        // 6.4 visible days, and the dense chart gets 6.4 * 24 = 153.6 hours.
        visibleRange = (firstIndex + 200) / 200.0f;
        denseVisibleRange = (float) (firstIndex + 200) / 200.0f * denseRatio;

        // One fewer than dayCount, because the charts' extra leading day has no label. The labels
        // cover lastCount + 13 days before today, today itself and lastCount days after it.
        dayViewCount = lastCount * 2 + 14;

        scrollView = (DataHistoryScrollView) rootView.findViewById(R.id.history_scrollview);
        // onTouch consumes each touch on the scroll view, so the label row moves only when a chart
        // is dragged.
        scrollView.setOnTouchListener(this);

        dayViews = new RelativeLayout[dayViewCount];
        dayContainer = (LinearLayout) rootView.findViewById(R.id.history_chart_day_container);

        // Every label is exactly 200 px wide, and every pixel-to-day conversion in this class
        // divides by the same 200. A single LayoutParams object is shared by all labels.
        LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.MATCH_PARENT);

        Calendar cal = Calendar.getInstance(timeZone);
        // The labels start lastCount + 13 days back. With lastCount 3, they run from 16 days ago
        // to 3 days ahead.
        cal.add(Calendar.DAY_OF_MONTH, -13 - lastCount);
        // Day of month and short weekday name, formatted in the default locale.
        DateFormat sdf = new SimpleDateFormat("dd EEE");

        // One 200px wide label per day
        for (int i = 0; i < dayViewCount; i++) {
            dayViews[i] = (RelativeLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.history_chart_item_day, container, false);

            TextView tv = (TextView) dayViews[i].findViewById(R.id.cam_history_chart_day_item_text);
            tv.setText(sdf.format(cal.getTime()));

            dayViews[i].setLayoutParams(dayParams);
            dayContainer.addView(dayViews[i]);

            // Advancing after formatting makes label i show the first day plus i days.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        page1Layout = (RelativeLayout) rootView.findViewById(R.id.history_chart_q_default_layout);
        page0Layout = (RelativeLayout) rootView.findViewById(R.id.history_chart_default_layout);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.history_chart_loading_layout);
        chartsLayout = (RelativeLayout) rootView.findViewById(R.id.history_chart_layout);

        page1Container = (LinearLayout) rootView.findViewById(R.id.history_chart_q_layout);
        page0Container = (RelativeLayout) rootView.findViewById(R.id.history_chart_background);

        markerLayout = (RelativeLayout) rootView.findViewById(R.id.history_chart_density_layout);
        markerTextTop = (TextView) rootView.findViewById(R.id.history_chart_density_textview1);
        markerTextBottom = (TextView) rootView.findViewById(R.id.history_chart_density_textview2);

        primaryChart = (DataHistoryChart) rootView.findViewById(R.id.history_chart_tablayout1_layout);
        
        secondaryChart = (DataHistoryChart) rootView.findViewById(R.id.history_chart_tablayout2_layout);

        overviewChart = (DataHistoryChart) rootView.findViewById(R.id.history_chart_tablayout3_layout);
        denseChart = (DataHistoryDenseChart) rootView.findViewById(R.id.history_chart_dense_history);

        // Event handler: 1st tab
        RelativeLayout tab1Layout = (RelativeLayout) rootView.findViewById(R.id.history_chart_tab1_btn);
        // Each tab click goes through selectTab, which switches the visible chart and the view
        // port that dragging follows.
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        // Event handler: 2nd tab
        RelativeLayout tab2Layout = (RelativeLayout) rootView.findViewById(R.id.history_chart_tab2_btn);
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        // Event handler: 3rd tab
        RelativeLayout tab3Layout = (RelativeLayout) rootView.findViewById(R.id.history_chart_tab3_btn);
        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });

        tabIcon1 = (ImageView) rootView.findViewById(R.id.history_chart_tab1_image_view);
        tabIcon2 = (ImageView) rootView.findViewById(R.id.history_chart_tab2_image_view);
        tabIcon3 = (ImageView) rootView.findViewById(R.id.history_chart_tab3_image_view);

        tabTitle1 = (TextView) rootView.findViewById(R.id.history_chart_tab1_text_view);
        tabTitle2 = (TextView) rootView.findViewById(R.id.history_chart_tab2_text_view);

        TextView tab1BottomText = (TextView) rootView.findViewById(R.id.history_chart_tablayout1_text_view);

        // Label on the bottom-left of tablayout1
        if (AppUtils.version == 2) {
            tab1BottomText.setText(R.string.cam_state_temperature);
        }
        else {
            tab1BottomText.setText(R.string.cam_state_temperature_fahrenheit);
        }

        primaryValueA = (TextView) rootView.findViewById(R.id.history_chart_tablayout1_data1_text);
        primaryValueB = (TextView) rootView.findViewById(R.id.history_chart_tablayout1_data2_text);
        secondaryValueA = (TextView) rootView.findViewById(R.id.history_chart_tablayout2_data1_text);
        secondaryValueB = (TextView) rootView.findViewById(R.id.history_chart_tablayout2_data2_text);

        denseValue = (TextView) rootView.findViewById(R.id.history_chart_dense_text);
        overviewValue = (TextView) rootView.findViewById(R.id.history_chart_tablayout3_text);

        // DataHistoryChart settings
        primaryChart.setPointsOnPage(dayCount);
        // Each chart reports its gestures to this fragment, but only onChartTranslate acts on
        // them.
        primaryChart.setOnChartGestureListener(this);

        secondaryChart.setPointsOnPage(dayCount);
        secondaryChart.setOnChartGestureListener(this);

        denseChart.setPointsOnPage(densePointCount);
        denseChart.setOnChartGestureListener(this);
        
        overviewChart.setPointsOnPage(dayCount);
        overviewChart.setOnChartGestureListener(this);

        // Total width of all day views
        int boxAndTextLength = dayViewCount * 200;
        // All four charts get the label row's total width: 20 labels give 4000 px.
        primaryChart.setContentWidth(boxAndTextLength, true);
        // The chart's temperature unit follows the same AppUtils.version value that picks the
        // bottom label text above.
        primaryChart.setTempUnit(AppUtils.version);
        secondaryChart.setContentWidth(boxAndTextLength, true);

        denseChart.setContentWidth(boxAndTextLength, true);
        overviewChart.setContentWidth(boxAndTextLength, true);
        
        // Colors are resolved once. Each A/B pair goes to setRangeValues as the min series color
        // and the max series color.
        primaryColorA = getResources().getColor(R.color.history_tablayout1_data1);
        primaryColorB = getResources().getColor(R.color.history_tablayout1_datazone);
        secondaryColorA = getResources().getColor(R.color.history_tablayout2_data1);
        secondaryColorB = getResources().getColor(R.color.history_tablayout1_datazone);
        
        denseColor = getResources().getColor(R.color.history_tablayout3_dense_data1);
        overviewColor = getResources().getColor(R.color.history_tablayout3_data1);

        // The thresholds for highlight colors and limit zones come from the camera's stored
        // settings. temperatureMin and temperatureMax go to xValue and yValue, humidityMin and
        // humidityMax go to zValue and minValue, and airQualityLimit goes to maxValue. When no
        // setting is found, these inherited fields keep whatever values they already had.
        LollipopContent.CamSetting camSetting = LollipopContent.CamSetting.findByCameraUid(getActivity(), cameraUid);
        if (camSetting != null) {
            xValue = camSetting.temperatureMin;
            yValue = camSetting.temperatureMax;
            
            zValue = camSetting.humidityMin;
            minValue = camSetting.humidityMax;
            
            maxValue = camSetting.airQualityLimit;
        }

        // Show background or foreground page
        showPageFromArgs();

        return rootView;
    }

    /**
     * Counts events per shown day for the overview chart and fits its y range. Slots run from
     * lastCount + 13 days before today through today; slots after today keep -1000, so the chart
     * has no point there. It then sets isLoaded, which updateValueLabels checks before reading the
     * overview chart.
     */
    @Override
    public final void updateChart() {
        // Count the events of each shown day (2 weeks, 14 days, and the days beside them)
        
        // Calculate the first shown day timestamp (00:00:00)
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(camera.timeZoneId));
        // Setting hour, minute and second to zero moves the calendar to midnight in the camera's
        // time zone, so day buckets follow the camera's calendar.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Starts on the same day as the first label.
        cal.add(Calendar.DAY_OF_MONTH, -13 - lastCount);
        
        long startTimeStamp = cal.getTimeInMillis();

        // new a dummy day's data for two weeks history
        dailyCounts = new ArrayList();
        for (int i = 0; i < dayCount; i++) {
            dailyCounts.add((float)-1000);
        }
        
        // 86400000 ms is one day. Every bucket is stepped as exactly 24 hours.
        long endTimeStamp = startTimeStamp + 86400000;
        int idx = 0, cnt;
        boolean hasData;
        
        // Stop at today; the events are consumed in order
        for (int i = 0; i < dayCount; i++) {
            // Stops once the day about to be counted starts after today: one second before its
            // start falls in today only when the start is the next midnight. With lastCount 3,
            // slots 0 to 16 are counted and slot 17 ends the loop, leaving slots 17 to 20 at
            // -1000.
            if (DateUtils.isToday(startTimeStamp - 1000)) {
                break;
            }
            
            cnt = 0;
            
            // Counting relies on latestItems being sorted by ascending event time. The inner loop
            // stops at the first event outside the current day, and idx carries on from there for
            // the next day. An event earlier than the current day also stops the scan, and idx
            // does not move past it.
            for (int j = idx; j < latestItems.size(); j++) {
                hasData = false;
                
                Event e = (Event) latestItems.get(j);
                if (e.getEventTime() >= startTimeStamp && e.getEventTime() < endTimeStamp) {
                    hasData = true;
                    
                    idx++;
                    cnt++;
                }
                
                if (!hasData) { break; }
            }
            
            // Each day the loop reaches stores its count, which is 0 rather than -1000 when no
            // event fell inside it.
            dailyCounts.set(i, (float) cnt);
            startTimeStamp = endTimeStamp;
            endTimeStamp += 86400000;
        }

        // Find the highest & lowest valid daily count (-1000 means no data)
        float maxVal = Float.MIN_VALUE, minVal = Float.MAX_VALUE;
        
        for (int i = 0; i < dayCount; i++) {
            // The raw list holds boxed Float values; the cast unboxes them.
            float vCount = (float) dailyCounts.get(i);
            if (vCount == -1000) { continue; }               // Skip invalid data

            if (vCount > maxVal) { maxVal = vCount; }
            if (vCount < minVal) { minVal = vCount; }
        }

        // Compute the MAX & MIN value of this data-set
        if (minVal != Float.MAX_VALUE && maxVal != Float.MIN_VALUE) {
            // The y range is padded by 20% of the spread, at least 1, and is never below 0. Counts
            // from 2 to 12 give dx = 2 and a range of 0 to 14. A constant count of 5 gives dx = 1
            // and a range of 4 to 6.
            float dx = (maxVal - minVal) * 0.2f;
            if (dx < 1) {
                dx = 1;
            }
            
            minVal -= dx;
            if (minVal < 0) {
                minVal = 0;
            }
            
            maxVal += dx;
            overviewChart.setYRange(minVal, maxVal);
        }
        else {
            // When no counted day is found, the range comes from ratioLimits instead.
            overviewChart.setYRange(ratioLimits[0], ratioLimits[1]);
        }
        
        // The chart receives this list object. A later updateChart builds a new list instead of
        // changing this one.
        overviewChart.setValues(dailyCounts, 0, overviewColor, false, DUMMY_INDEX);
        // Limits the visible width to visibleRange days, which is 6.4 on a 1080-px screen.
        overviewChart.setVisibleXRangeMaximum(visibleRange);

        isLoaded = true;
    }
    
    /**
     * Fills the temperature, humidity and air-quality charts from historyStore.readings, fits each
     * y range, and then positions all four charts and the label row so today is centred. Daily
     * slots start one day before the first label, which is why updateValueLabels reads chart index
     * label + 1. Hourly slots start 12 hours before the first label's midnight.
     */
    @Override
    public final void updateSummary() {
        // Build the daily and hourly values
        
        // Find the oldest day timestamp (00:00:00)
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(camera.timeZoneId));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -13 - lastCount);    
        
        long startTimeStamp = cal.getTimeInMillis();

        // Find the extreme value (Min and Max) in Daily History data
        primaryMinValues = new ArrayList();
        primaryMaxValues = new ArrayList();

        secondaryMinValues = new ArrayList();
        secondaryMaxValues = new ArrayList();
        
        long endTimeStamp;
        
        // new a dummy day's data for two weeks history
        for (int i = 0; i < dayCount; i++) {
            primaryMinValues.add((float)-1000);
            primaryMaxValues.add((float)-1000);
            
            secondaryMinValues.add((float)-1000);
            secondaryMaxValues.add((float)-1000);
        }

        denseValues = new ArrayList();
        for (int i = 0; i < densePointCount; i++) {
            denseValues.add((float)-1000);
        }

        // Start one day before the first shown day
        startTimeStamp -= 86400000;
        endTimeStamp = startTimeStamp + 86400000;

        int[] range;
        int startIdx, endIdx;
        float primaryMin, primaryMax;
        float secondaryMin, secondaryMax;
        
        // Find daily history data
        for (int i = 0; i < dayCount; i++) {
            // findIndexRange yields a pair of indices into readings for the span; a -1 in either
            // position is treated as no readings. Otherwise the loop below walks startIdx to
            // endIdx inclusive.
            range = findIndexRange(historyStore.readings, startTimeStamp, endTimeStamp);
            
            startIdx = range[0];
            endIdx = range[1];

            if (startIdx == -1 || endIdx == -1) {
                // Both sentinel pairs are reset every day, so a day without readings cannot
                // inherit the previous day's extremes.
                primaryMax = Float.MIN_VALUE;
                primaryMin = Float.MAX_VALUE;
                
                secondaryMax = Float.MIN_VALUE;
                secondaryMin = Float.MAX_VALUE;
            }
            else {
                // Find Min & Max value (iterate through the backlog history store)
                primaryMax = Float.MIN_VALUE;
                primaryMin = Float.MAX_VALUE;
                
                secondaryMax = Float.MIN_VALUE;
                secondaryMin = Float.MAX_VALUE;
                
                for (int k = startIdx; k <= endIdx; k++) {
                    SensorReading reading = historyStore.readings.get(k);
                    float primaryValue = reading.temperature;
                    float secondaryValue = reading.humidity;
                    
                    // -1000 in a reading marks a missing value for that sensor only; the other
                    // sensor of the same reading is still used.
                    if (primaryValue != -1000) {
                        if (primaryValue > primaryMax) {
                            primaryMax = primaryValue;
                        }
                        if (primaryValue < primaryMin) {
                            primaryMin = primaryValue;
                        }
                    }
                    
                    if (secondaryValue != -1000) {
                        if (secondaryValue > secondaryMax) {
                            secondaryMax = secondaryValue;
                        }
                        if (secondaryValue < secondaryMin) {
                            secondaryMin = secondaryValue;
                        }
                    }
                }
                
            }

            // Extremes that were found are cut to whole numbers toward zero, so 23.7 becomes 23
            // and -1.5 becomes -1. Untouched sentinels become -1000.
            primaryMin = (primaryMin == Float.MAX_VALUE) ? (float)-1000: (int) primaryMin;
            primaryMax = (primaryMax == Float.MIN_VALUE) ? (float)-1000: (int) primaryMax;

            secondaryMin = (secondaryMin == Float.MAX_VALUE) ? (float)-1000: (int) secondaryMin;
            secondaryMax = (secondaryMax == Float.MIN_VALUE) ? (float)-1000: (int) secondaryMax;
            
            primaryMinValues.set(i, primaryMin);
            primaryMaxValues.set(i, primaryMax);

            secondaryMinValues.set(i, secondaryMin);
            secondaryMaxValues.set(i, secondaryMax);
            
            startTimeStamp = endTimeStamp;
            endTimeStamp += 86400000;
        }
        
        // Find hourly history data, starting half a day before the first shown day
        float densityValue, densityMax;
        // The first bucket starts half a day before the first label's midnight. updateValueLabels
        // adds 12 to its hour index to undo this shift.
        startTimeStamp = cal.getTimeInMillis() - 43200000;
        endTimeStamp = startTimeStamp + 3600000;
        
        // Each slot holds the highest air-quality reading in its hour, or -1000. With lastCount 3
        // there are 504 hourly slots.
        for (int i = 0; i < densePointCount; i++) {
            range = findIndexRange(historyStore.readings, startTimeStamp, endTimeStamp);
            
            startIdx = range[0];
            endIdx = range[1];
            
            if (startIdx == -1 || endIdx == -1) {
                densityMax = Float.MIN_VALUE;
            }
            else {
                densityMax = Float.MIN_VALUE;
                
                for (int k = startIdx; k <= endIdx; k++) {
                    SensorReading reading = historyStore.readings.get(k);
                    float denseValue = reading.airQuality;

                    if (denseValue != -1000) {
                        if (denseValue > densityMax) {
                            densityMax = denseValue;
                        }
                    }
                }
            }

            // Unlike the daily values, hourly maxima keep their fraction.
            densityValue = (densityMax == Float.MIN_VALUE) ? (float)-1000 : densityMax;

            denseValues.set(i, densityValue);
            
            startTimeStamp = endTimeStamp;
            endTimeStamp += 3600000;
        }

        // Min & Max computing
        // Compute the MAX & MIN value of this data-set
        
        float primaryGlobalMax = Float.MIN_VALUE, primaryGlobalMin = Float.MAX_VALUE;
        float secondaryGlobalMax = Float.MIN_VALUE, secondaryGlobalMin = Float.MAX_VALUE;
        float denseGlobalMax = Float.MIN_VALUE, denseGlobalMin = Float.MAX_VALUE;
        
        // The global extremes skip every -1000 slot and are used only to size the y axes below.
        for (int j = 0; j < dayCount; j++) {
            float m1 = (float) primaryMinValues.get(j);
            float m2 = (float) primaryMaxValues.get(j);

            float s1 = (float) secondaryMinValues.get(j);
            float s2 = (float) secondaryMaxValues.get(j);

            if (m1 != -1000 && m1 < primaryGlobalMin) {
                primaryGlobalMin = m1;
            }
            if (m2 != -1000 && m2 > primaryGlobalMax) {
                primaryGlobalMax = m2;
            }

            if (s1 != -1000 && s1 < secondaryGlobalMin) {
                secondaryGlobalMin = s1;
            }
            if (s2 != -1000 && s2 > secondaryGlobalMax) {
                secondaryGlobalMax = s2;
            }
        }
        
        float d;
        
        for (int i = 0; i < densePointCount; i++) {
            d = (float) denseValues.get(i);
            
            if (d == -1000) {
                continue;
            }
            if (d < denseGlobalMin) {
                denseGlobalMin = d;
            }
            if (d > denseGlobalMax) {
                denseGlobalMax = d;
            }
        }

        // First
        if (primaryGlobalMin != Float.MAX_VALUE && primaryGlobalMax != Float.MIN_VALUE) {
            // Padding is 20% of the spread, at least 1, and temperatures may stay below 0. A span
            // of 18 to 28 gives dx = 2 and a range of 16 to 30.
            float dx = (primaryGlobalMax - primaryGlobalMin) * 0.2f;
            if (dx < 1) {
                dx = 1;
            }
            
            primaryGlobalMin -= dx;
            primaryGlobalMax += dx;
            
            primaryChart.setYRange(primaryGlobalMin, primaryGlobalMax);   // Let Y zone bigger
        }
        else {
            // When no day has a temperature, the range comes from humidityLimits.
            primaryChart.setYRange(humidityLimits[0], humidityLimits[1]);
        }

        // Second
        if (secondaryGlobalMin != Float.MAX_VALUE && secondaryGlobalMax != Float.MIN_VALUE) {
            // Uses the same padding but clamps at 0. A span of 40 to 60 gives 36 to 64, and 2 to
            // 10 gives dx = 1.6 and 0.4 to 11.6.
            float dx = (secondaryGlobalMax - secondaryGlobalMin) * 0.2f;
            if (dx < 1) {
                dx = 1;
            }

            secondaryGlobalMin -= dx;
            if (secondaryGlobalMin < 0) {
                secondaryGlobalMin = 0;
            }
            
            secondaryGlobalMax += dx;
            secondaryChart.setYRange(secondaryGlobalMin, secondaryGlobalMax);
        }
        else {
            secondaryChart.setYRange(percentLimits[0], percentLimits[1]);
        }

        // Dense
        if (denseGlobalMin != Float.MAX_VALUE && denseGlobalMax != Float.MIN_VALUE) {
            // The dense axis always starts at 0 and spans at least 0 to 250. A peak of 320 gives 0
            // to 370.
            if (denseGlobalMax < 200f) {
                denseChart.setYRange(0f, 250f);
            }
            else {
                denseChart.setYRange(0f, denseGlobalMax + 50);
            }
        }
        else {
            denseChart.setYRange(pressureLimits[0], pressureLimits[1]);
        }

        // Slot i of each min and max list is the same day, as filled by the daily loop above.
        primaryChart.setRangeValues(primaryMinValues, primaryColorA, primaryMaxValues, primaryColorB);
        secondaryChart.setRangeValues(secondaryMinValues, secondaryColorA, secondaryMaxValues, secondaryColorB);

        denseChart.setValues(denseValues, 0, denseColor, false, DUMMY_INDEX);

        primaryChart.setVisibleXRangeMaximum(visibleRange);
        secondaryChart.setVisibleXRangeMaximum(visibleRange);
        denseChart.setVisibleXRangeMaximum(denseVisibleRange);

        // All four charts get the same offsets, so their x positions stay comparable with each
        // other.
        primaryChart.setViewPortOffsets(-100, 0, -100, 0);
        secondaryChart.setViewPortOffsets(-100, 0, -100, 0);

        denseChart.setViewPortOffsets(-100, 0, -100, 0);
        overviewChart.setViewPortOffsets(-100, 0, -100, 0);

        // Label index of today: the labels start lastCount + 13 days back, so today is label
        // lastCount + 13, which is 16 with lastCount 3.
        int daysAfterToday = HistoryFragment.lastCount + DUMMY_INDEX + 13;
        float startPoint = (float) daysAfterToday + 0.5f;

        // thirdIndex becomes the centre pixel of today's label; with lastCount 3, 16.5 * 200 =
        // 3300.
        thirdIndex = (int) (startPoint * 200);
        // Subtracting half the screen puts that pixel in the middle: 3300 - 540 = 2760 on a
        // 1080-px screen.
        int realOffset = thirdIndex - firstIndex / 2;
        // Whole days only
        float indexX = realOffset / 200;

        // Integer division gives 2760 / 200 = 13, so the charts start at day 13 while the label
        // row scrolls the full 2760 px. The dense chart moves to 13 * 24 = 312.
        primaryChart.moveViewToX(indexX);
        secondaryChart.moveViewToX(indexX);
        denseChart.moveViewToX(indexX * denseRatio);
        overviewChart.moveViewToX(indexX);

        scrollView.scrollTo(realOffset, 0);
        // Highlights today's label and fills the value texts for it.
        updateValueLabels(thirdIndex);
    }

    /**
     * Only translation is acted on; taps, long presses, double taps, scaling, flings and gesture
     * start or end are ignored.
     */
    @Override
    public final void onChartSingleTapped(MotionEvent evt) {

    }

    @Override
    public final void onChartLongPressed(MotionEvent evt) {

    }

    @Override
    public final void onChartDoubleTapped(MotionEvent evt) {

    }

    @Override
    public final void onChartScale(MotionEvent evt, float scaleX, float scaleY) {

    }

    @Override
    public final void onChartGestureStart(MotionEvent evt, ChartTouchListener.ChartGesture gesture) {

    }

    @Override
    public final void onChartGestureEnd(MotionEvent evt, ChartTouchListener.ChartGesture gesture) {

    }

    @Override
    public final void onChartFling(MotionEvent evt, MotionEvent evt2, float velocityX, float velocityY) {

    }

    /**
     * Returning true consumes each touch given to the scroll view's listener, so the view's own
     * touch handling does not run and the row moves only through scrollTo.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Recomputes thirdIndex, the pixel under the screen centre, from a scroll offset. With
     * firstIndex 1080 and scrollX 2760, thirdIndex is 3300. The labels are not refreshed here.
     */
    @Override
    public final void onValuesChanged(int scrollX, int scrollY) {
        thirdIndex = firstIndex / 2 + scrollX;
        int index = thirdIndex / 200;
    }

    /**
     * Keeps the non-dragged charts and the label row in step with the chart whose view port is
     * active. getTransX is the pixel translation of the dragged content, negative when it has
     * moved left. So x = -transX / 200 is its position in days, and the dense chart gets x * 24.
     * Example: transX -2760 gives x = 13.8, a label scroll of 2760 and thirdIndex 540 + 2760 =
     * 3300, which is label 16.
     */
    @Override
    public final void onChartTranslate(MotionEvent me, float dX, float dY) {
        RectF contentRect = activeViewPortHandler.getContentRect();
        float baseX = activeViewPortHandler.getTransX();
        float left = contentRect.left;

        float x = -baseX / 200;
        
        // Keep the other charts aligned with the dragged one
        if (selectedTab == 1) {
            secondaryChart.moveViewToX(x);
            denseChart.moveViewToX(x * denseRatio);
            overviewChart.moveViewToX(x);
        }
        else if (selectedTab == 2) {
            primaryChart.moveViewToX(x);
            denseChart.moveViewToX(x * denseRatio);
            overviewChart.moveViewToX(x);
        }
        else if (selectedTab == 3) {
            primaryChart.moveViewToX(x);
            secondaryChart.moveViewToX(x);
            overviewChart.moveViewToX(x);
        }
        else if (selectedTab == 4){
            primaryChart.moveViewToX(x);
            secondaryChart.moveViewToX(x);
            denseChart.moveViewToX(x * denseRatio);
        }

        // baseX is truncated toward zero before scrolling, so the label row moves in whole pixels.
        int i = (int) baseX;
        scrollView.scrollTo(-i, 0);

        thirdIndex = firstIndex / 2 - i;

        updateValueLabels(thirdIndex);
    }

    /**
     * When isEmpty is true, the charts, the label row and both pages are hidden and only the
     * loading layout shows. When it is false, the page chosen by the fragment arguments is
     * restored, which also reselects tab 1 on page 1.
     */
    @Override
    public final void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            scrollView.setVisibility(View.INVISIBLE);
            chartsLayout.setVisibility(View.INVISIBLE);
            page1Layout.setVisibility(View.INVISIBLE);
            page0Layout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
        else {
            showPageFromArgs();
        }
    }

    /**
     * Shows or hides one of tabs 1 to 3 and recolors its texts and icon. Showing a tab also makes
     * its chart's view port the one onChartTranslate follows. Values other than 1 to 3 change
     * nothing. The colors set here can be replaced by the next updateValueLabels, which picks a
     * color per value.
     */
    public final void setChartVisible(int tabIndex, boolean showHide) {
        int whiteColor = getResources().getColor(R.color.white);
        int blueColor = getResources().getColor(R.color.status_bar_theme_color);
        int lightGrayColor = getResources().getColor(R.color.history_tablayout_disable_color);
        
        int i = thirdIndex / 200;
        
        if (showHide) {
            if (tabIndex == 1) {
                primaryChart.setVisibility(View.VISIBLE);
                primaryValueA.setTextColor(blueColor);
                primaryValueB.setTextColor(blueColor);

                tabIcon1.setImageResource(R.drawable.ac_spot_kbh_temp_btn_on);
                activeViewPortHandler = primaryChart.getViewPortHandler();
            }
            else if (tabIndex == 2) {
                secondaryChart.setVisibility(View.VISIBLE);
                tabTitle2.setTextColor(blueColor);
                secondaryValueA.setTextColor(blueColor);
                secondaryValueB.setTextColor(blueColor);

                tabIcon2.setImageResource(R.drawable.ac_spot_kbh_humi_btn_on);
                activeViewPortHandler = secondaryChart.getViewPortHandler();
            }
            else if (tabIndex == 3) {
                denseChart.setVisibility(View.VISIBLE);

                tabIcon3.setImageResource(R.drawable.ac_spot_kbh_density_btn_on);
                denseValue.setTextColor(blueColor);

                activeViewPortHandler = denseChart.getViewPortHandler();
            }
        }
        else {
            if (tabIndex == 1) {
                primaryChart.setVisibility(View.INVISIBLE);
                tabTitle1.setTextColor(lightGrayColor);
                primaryValueA.setTextColor(lightGrayColor);
                primaryValueB.setTextColor(lightGrayColor);

                tabIcon1.setImageResource(R.drawable.ac_spot_kbh_temp_btn_disable);
            }
            else if (tabIndex == 2) {
                secondaryChart.setVisibility(View.INVISIBLE);
                tabTitle2.setTextColor(lightGrayColor);
                secondaryValueA.setTextColor(lightGrayColor);
                secondaryValueB.setTextColor(lightGrayColor);

                tabIcon2.setImageResource(R.drawable.ac_spot_kbh_humi_btn_disable);
            }
            else if (tabIndex == 3) {
                denseChart.setVisibility(View.INVISIBLE);
                denseValue.setTextColor(lightGrayColor);

                tabIcon3.setImageResource(R.drawable.ac_spot_kbh_density_btn_disable);
            }
        }
    }
    
    /**
     * Hands one tab's limit pair to its chart: the stored temperature thresholds for tab 1, the
     * humidity thresholds for tab 2 and tempLimits for tab 3. Only 1 to 3 are valid; any other
     * index leaves chart null, and setLimitZone then throws a NullPointerException.
     */
    public final void setChartLimits(int tabIndex) {
        // Set the limit zone of the chart of the tab
        DataHistoryChart chart = null;
        float[] topLimits = null;
        
        if (tabIndex == 1)
            chart = primaryChart;
        else if (tabIndex == 2)
            chart = secondaryChart;
        else if (tabIndex == 3)
            chart = denseChart;
        
        if (tabIndex == 1) {
            topLimits = new float[] {xValue, yValue};
        }
        else if (tabIndex == 2) {
            topLimits = new float[] {zValue, minValue};
        }
        else if (tabIndex == 3) {
            topLimits = tempLimits;
        }

        chart.setLimitZone(topLimits);
    }
    
    /**
     * Makes one of tabs 1 to 3 the only visible chart and applies its limits. Hiding a tab never
     * touches activeViewPortHandler, so after the three calls it points at the shown chart. Only
     * tab 3 shows the marker, after attaching it to the dense chart. Any other index only stores
     * selectedTab.
     */
    public final void selectTab(int index) {
        selectedTab = index;
        
        if (index == 1) {
            setChartVisible(1, true);
            setChartVisible(2, false);
            setChartVisible(3, false);
            
            setChartLimits(index);
            markerLayout.setVisibility(View.INVISIBLE);
        }
        else if (index == 2) {
            setChartVisible(1, false);
            setChartVisible(2, true);
            setChartVisible(3, false);

            setChartLimits(index);
            markerLayout.setVisibility(View.INVISIBLE);
        }
        else if (index == 3) {
            setChartVisible(1, false);
            setChartVisible(2, false);
            setChartVisible(3, true);

            setChartLimits(index);
            
            denseChart.attachMarker(markerLayout, markerTextTop, markerTextBottom);
            markerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads ARG_PAGE, which stays 0 when no arguments are given. Page 1 shows with tab 1 selected.
     * Page 0 shows the overview chart as tab 4, with its view port as the dragged one. For any
     * other page value only the three lines below run, leaving both pages as they were.
     */
    public final void showPageFromArgs() {
        // 0: Page0
        // 1: Page1
        
        int page = 0;
        
        if (getArguments() != null) {
            page = getArguments().getInt("ARG_PAGE");
        }

        // These lines run for every page value and undo the hiding done by setEmptyState(true).
        chartsLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        scrollView.setVisibility(View.VISIBLE);

        if (page == 1) {
            page1Layout.setVisibility(View.VISIBLE);
            page1Container.setVisibility(View.VISIBLE);

            page0Layout.setVisibility(View.GONE);
            page0Container.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            selectTab(1);
        }
        else if (page == 0) {
            page1Layout.setVisibility(View.GONE);
            page1Container.setVisibility(View.GONE);

            page0Layout.setVisibility(View.VISIBLE);
            page0Container.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            selectedTab = 4;
            activeViewPortHandler = overviewChart.getViewPortHandler();

            markerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes a pixel position on the label row, normally the screen centre thirdIndex, highlights
     * the label under it and writes that day's values into the tab texts. Point 3300 gives label
     * index 16 and chart index 17, because the daily charts from updateSummary start one day
     * before the first label. A value of -1000 shows as --. On the selected tab, values outside
     * the stored thresholds turn white and others blue; unselected tabs are gray.
     */
    public final void updateValueLabels(int point) {
        // Set the text label and color of bottom-left corner
        int index = point / 200;
        int rightSideIndex = index + 1;

        int whiteColor = getResources().getColor(R.color.white);
        int blueColor = getResources().getColor(R.color.status_bar_theme_color);
        int lightGrayColor = getResources().getColor(R.color.history_tablayout_disable_color);

        for (int i = 0; i < dayViewCount; i++) {
            RelativeLayout parent = (RelativeLayout) dayViews[i];
            TextView txt = (TextView) parent.findViewById(R.id.cam_history_chart_day_item_text);
            
            // Markers beside the selected day
            View lSpace = parent.findViewById(R.id.cam_history_chart_day_item_space1);
            View rSpace = parent.findViewById(R.id.cam_history_chart_day_item_space2);

            // The day under point gets both side markers and white text; every other day gets blue
            // text without markers.
            if (i == index) {
                lSpace.setVisibility(View.VISIBLE);
                rSpace.setVisibility(View.VISIBLE);
                
                txt.setTextColor(whiteColor);
            }
            else {
                lSpace.setVisibility(View.INVISIBLE);
                rSpace.setVisibility(View.INVISIBLE);
                
                txt.setTextColor(blueColor);
            }
        }

        float px, py;
        String labelA = "--", labelB = "--";

        // Primary Tab
        px = primaryChart.getFirstValue(rightSideIndex);
        py = primaryChart.getSecondValue(rightSideIndex);

        // -1000 means no reading that day, so the text shows -- in the tab's normal color.
        if (px == -1000) {
            if (selectedTab == 1) {
                primaryValueA.setTextColor(blueColor);
            }
            else {
                primaryValueA.setTextColor(lightGrayColor);
            }
            labelA = "--";
        }
        else {
            if (selectedTab == 1) {
                // Temperatures at or above yValue (loaded from temperatureMax) or below xValue
                // (loaded from temperatureMin) are highlighted in white.
                if (px >= yValue || px < xValue) {
                    primaryValueA.setTextColor(whiteColor);
                }
                else {
                    primaryValueA.setTextColor(blueColor);
                }
            }
            else {
                primaryValueA.setTextColor(lightGrayColor);
            }
            
            // 2: Fahrenheit
            labelA = String.valueOf((int) (AppUtils.version == 2 ?
                    AppUtils.celsiusToFahrenheit(px): px));
        }

        primaryValueA.setText(labelA);

        if (py == -1000) {
            if (selectedTab == 1) {
                primaryValueB.setTextColor(blueColor);
            }
            else {
                primaryValueB.setTextColor(lightGrayColor);
            }
            labelB = "--";
        }
        else {
            if (selectedTab == 1) {
                if (py >= yValue || py < xValue) {
                    primaryValueB.setTextColor(whiteColor);
                }
                else {
                    primaryValueB.setTextColor(blueColor);
                }
            }
            else {
                primaryValueB.setTextColor(lightGrayColor);
            }
            
            labelB = String.valueOf((int) (AppUtils.version == 2 ?
                    AppUtils.celsiusToFahrenheit(py): py));
        }
        
        primaryValueB.setText(labelB);
        
        // Humid & Percent Tab
        px = secondaryChart.getFirstValue(rightSideIndex);
        py = secondaryChart.getSecondValue(rightSideIndex);

        if (px == -1000) {
            if (selectedTab == 2) {
                secondaryValueA.setTextColor(blueColor);
            }
            else {
                secondaryValueA.setTextColor(lightGrayColor);
            }
            labelA = "--";
        }
        else {
            if (selectedTab == 2) {
                // The same rule for humidity: at or above minValue (loaded from humidityMax) or
                // below zValue (loaded from humidityMin) is highlighted.
                if (px >= minValue || px < zValue) {
                    secondaryValueA.setTextColor(whiteColor);
                }
                else {
                    secondaryValueA.setTextColor(blueColor);
                }
            }
            else {
                secondaryValueA.setTextColor(lightGrayColor);
            }
            
            // The humidity value is cut to a whole number with no unit conversion.
            labelA = String.valueOf((int) px);
        }

        secondaryValueA.setText(labelA);

        if (py == -1000) {
            if (selectedTab == 2) {
                secondaryValueB.setTextColor(blueColor);
            }
            else {
                secondaryValueB.setTextColor(lightGrayColor);
            }
            labelB = "--";
        }
        else {
            if (selectedTab == 2) {
                if (py >= minValue || py < zValue) {
                    secondaryValueB.setTextColor(whiteColor);
                }
                else {
                    secondaryValueB.setTextColor(blueColor);
                }
            }
            else {
                secondaryValueB.setTextColor(lightGrayColor);
            }
            
            labelB = String.valueOf((int) py);
        }

        secondaryValueB.setText(labelB);

        // Overview Tab
        if (isLoaded) {
            px = overviewChart.getValue(rightSideIndex);
            overviewValue.setTextColor(blueColor);
            labelB = "--";

            if (px != -1000) {
                labelB = String.valueOf((int) px);
            }
            overviewValue.setText(labelB);
        }

        // Dense Tab
        int denseIndex = 12 + (int) Math.floor((float)point / 200 * denseRatio);
        
        // The hour index adds back the 12-hour shift of the dense data. Point 3300 is 16.5 days
        // into the labels, and 16.5 * 24 = 396, plus 12 gives slot 408. That is the hour starting
        // 16.5 days after the first label's midnight.
        px = denseChart.getValue(denseIndex);
        labelB = "--";
        
        if (px == -1000) { 
            if (selectedTab == 3) {
                denseValue.setTextColor(blueColor);
            }
            else {
                denseValue.setTextColor(lightGrayColor);
            }
        }
        else {
            if (selectedTab == 3) {
	            // On tab 3, air quality from maxValue (loaded from airQualityLimit) upward is
	            // highlighted.
	            if (px >= maxValue) {
	                denseValue.setTextColor(whiteColor);
	            }
	            else {
	                denseValue.setTextColor(blueColor);
	            }
            }
            else {
                denseValue.setTextColor(lightGrayColor);
            }
            
            // Formatted by getTemperatureLabel instead of being cast to int like the other values.
            labelB = getTemperatureLabel(px);
        }
        
        denseValue.setText(labelB);
    }
    
}
