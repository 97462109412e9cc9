/*
 * Abstract base for a screen that charts the sensor history of the camera whose uid is stored
 * under current_camera_uid; subclasses supply updateChart, updateSummary and setEmptyState.
 * onAttach resolves the camera, and onActivityCreated starts cursor loader 0, builds a
 * DBBroadcastReceiver and observes the activity-scoped view model. onStart shows a loading dialog,
 * arms a 60 s timeout and starts a SensorHistorySyncTask whose callback cancels both. Each loader
 * result is parsed into SessionManager readings and passed to the subclass. The receiver,
 * registered from onResume to onPause, reloads the cursor when the last piece of a bulk insert is
 * stored, and preference changes retarget the loader and the view model.
 */
package com.teltavio.lollipop.sensorhistory;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.lifecycle.ViewModelProvider;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.provider.LollipopContent;

import app.camera.dialog.ActionBarFragment;
import app.camera.dialog.DialogHelper;
import history.CameraCursorLoader;
import app.history.ui.DataHistoryViewModel;
import com.teltavio.lollipop.data.Event;
import app.history.ui.SensorReading;
import app.history.ui.SessionManager;
import app.media.AppUtils;
import app.media.BackgroundTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public abstract class HistoryFragment extends ActionBarFragment implements LoaderManager.LoaderCallbacks, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * This is static, so all instances share it; getWindowStartMillis uses it to shift the start
     * hour of the loaded window.
     */
    public static int hourOffset;
    public static int lastCount;
    public static final String TAG = HistoryFragment.class.getSimpleName();
    /**
     * 200 and 600 match the thresholds in getTemperatureLabel and the label heights in
     * DataHistoryChart.addLabels.
     */
    public static final float[] tempLimits = new float[]{200.0f, 600.0f};
    public static final float[] humidityLimits = new float[]{20.0f, 50.0f};
    public static final float[] percentLimits = new float[]{0.0f, 100.0f};
    public static final float[] pressureLimits = new float[]{0.0f, 250.0f};
    public static final float[] ratioLimits = new float[]{0.0f, 10.0f};

    public float minValue;
    public float maxValue;
    public DBBroadcastReceiver historyReceiver;
    public DataHistoryViewModel chartViewModel;
    public CameraCursorLoader cursorLoader;
    public String cameraUid;
    public LollipopContent.BabyCamera camera;
    public TimeZone timeZone;
    public int firstIndex;
    public int secondIndex;
    public int thirdIndex;
    public float xValue;
    public float yValue;
    public float zValue;
    /**
     * onLoadFinished clears its readings and refills them from each new cursor.
     */
    public SessionManager historyStore = SessionManager.getInstance();
    /**
     * Copy of the view model's latest event list, refreshed by the observer set up in
     * onActivityCreated.
     */
    public ArrayList<Event> latestItems = new ArrayList();

    public boolean isLoaded = false;

    public BackgroundTask.CallbackHolder syncGate = new BackgroundTask.CallbackHolder();

    /**
     * Built with the looper of the thread that constructs the fragment, so the timeout task runs
     * on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Fires 60 s after onStart unless the sync callback cancels it first, and closes the loading
     * dialog either way.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            cancelTimeout();
        }
    };

    /**
     * Start of a 14-day window in the given zone. Calendar is lenient, so hour 24 rolls over to
     * the next midnight: with hourOffset 0 the result is 00:00 thirteen days ago, and with
     * hourOffset 3 it is 21:00 fourteen days ago. Minutes and seconds are zeroed, but milliseconds
     * are kept.
     */
    public static long getWindowStartMillis(TimeZone timeZone) {
        Calendar now = Calendar.getInstance(timeZone);
        now.add(Calendar.DATE, -14);
        now.set(Calendar.HOUR_OF_DAY, 24 - hourOffset);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        return now.getTimeInMillis();
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (isAdded()) {
            int id = loader.getId();
            cursor.getCount();
            if (loader.getId() == 0) {
                // Clearing first makes the readings mirror the latest cursor, instead of building
                // up across reloads.
                this.historyStore.clear();
                if (cursor.moveToFirst() && !cursor.isClosed()) {
                    do {
                        // each row holds groups of five comma separated values
                        String[] parts = cursor.getString(3).split(",");
                        for (int i = 0; i < parts.length; i += 5) {
                            SensorReading reading = new SensorReading();
                            reading.timestamp = Long.valueOf(parts[i]);
                            reading.temperature = Float.valueOf(parts[i + 1]);
                            reading.humidity = Float.valueOf(parts[i + 2]);
                            reading.pm25 = Float.valueOf(parts[i + 3]);
                            reading.noise = Float.valueOf(parts[i + 4]);
                            this.historyStore.readings.add(reading);
                        }
                    } while (cursor.moveToNext());
                }
                // Sorted by SensorReading's own ordering before rendering.
                Collections.sort(this.historyStore.readings);
                this.historyStore.readings.size();
                if (this.historyStore.readings.size() > 0) {
                    long firstTimestamp = this.historyStore.readings.get(0).timestamp;
                    ArrayList<SensorReading> readings = this.historyStore.readings;
                    long lastTimestamp = readings.get(readings.size() - 1).timestamp;
                }
                // Subclasses render the summary and chart only when readings exist, and show the
                // empty state otherwise.
                if (this.historyStore.readings.size() > 0) {
                    setEmptyState(false);
                    updateSummary();
                    updateChart();
                } else {
                    setEmptyState(true);
                }
            }
        }
    }

    /**
     * Picks one of three strings by threshold: 150 gives the first, 450 gives the second, and 600
     * or more gives the third.
     */
    public final String getTemperatureLabel(float value) {
        if (value < 200.0f) {
            return getResources().getString(R.string.history_fragment_text);
        }
        if (value < 600.0f) {
            return getResources().getString(R.string.history_fragment_text_2);
        }
        return getResources().getString(R.string.history_fragment_text_3);
    }

    /**
     * Expects a non-empty list sorted by ascending timestamp and returns the inclusive index range
     * of readings between startTimestamp and endTimestmap. It returns {-1, -1} when both bounds
     * lie before the first reading or after the last one, and an empty list throws.
     */
    public final int[] findIndexRange(ArrayList<SensorReading> activity, long startTimestamp, long endTimestmap) {
        int size = activity.size();
        int[] pair = new int[]{-1, -1};

        if (startTimestamp < activity.get(0).timestamp && endTimestmap < activity.get(0).timestamp) {
            return pair;
        }

        if (startTimestamp > activity.get(size - 1).timestamp && endTimestmap > activity.get(size - 1).timestamp) {
            return pair;
        }

        int index;
        SensorReading item;
        long timestamp;
        for (index = 0; index < activity.size(); index++) {
            item = activity.get(index);
            timestamp = item.timestamp;
            // Example: timestamps 10, 20, 30, 40 with bounds 15 and 35 give {1, 2}; bounds 25 and
            // 26 give {2, 1}, a start above the end, when no reading falls inside.
            if (timestamp >= startTimestamp && pair[0] == -1) {
                pair[0] = index;
            }
            if (timestamp > endTimestmap) {
                pair[1] = index - 1;
                break;
            }
        }
        // No reading passed the end bound, so the range runs to the last index.
        if (pair[1] == -1) {
            pair[1] = size - 1;
        }
        return pair;
    }

    /**
     * Called from the timeout task, the sync callback and onDestroy; it closes the loading dialog
     * and removes any pending timeout.
     */
    public final void cancelTimeout() {
        DialogHelper.dismissActive();
        this.handler.removeCallbacks(this.timeoutTask);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.isLoaded = false;
        // onCreateLoader creates loader 0, and its results arrive in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        this.historyReceiver = new DBBroadcastReceiver();
        // When DbJobIntentService finishes the last piece of a bulk insert, this makes the cursor
        // loader query again.
        historyReceiver.setFinishListener(new DBBroadcastReceiver.FinishListener() {
            @Override
            public void onFinish() {
                String s = TAG;
                CameraCursorLoader loader = cursorLoader;
                if (loader != null) {
                    loader.onContentChanged();
                }
            }
        });

        // The view model is scoped to the activity, so it outlives this fragment and is shared
        // with other fragments in the same activity.
        this.chartViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(DataHistoryViewModel.class);

        // Bound to the view lifecycle; new events redraw the chart only once readings have been
        // loaded.
        this.chartViewModel.getEvents().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object data) {
                List<Event> items = (List) data;
                String s = TAG;
                items.size();

                latestItems.clear();
                latestItems.addAll(items);
                if (historyStore.readings.size() > 0) {
                    updateChart();
                }
            }
        });

        this.chartViewModel.selectCamera(this.cameraUid);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // cameraUid must be set here because onActivityCreated, onStart and onCreateLoader all
        // read it.
        this.cameraUid = AppUtils.getStringPref(context, "current_camera_uid");
        this.camera = LollipopContent.BabyCamera.findByUid(context, this.cameraUid);
        this.timeZone = TimeZone.getDefault();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        cancelTimeout();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(this.historyReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(DbJobIntentService.ACTION_BULK_INSERT);
        // From Android 13, a receiver registered at runtime must declare whether it is exported;
        // older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(this.historyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(this.historyReceiver, filter);
        }

    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // refreshEvent runs on every change of this key, but the camera and loader are switched
        // only when the uid differs from the current one.
        if ("current_camera_uid".equals(key)) {
            String uid = preferences.getString("current_camera_uid", null);
            if (uid == null) {
                return;
            }
            this.chartViewModel.refreshEvent(uid);
            if (!this.cameraUid.equals(uid)) {
                this.cameraUid = uid;
                this.camera = LollipopContent.BabyCamera.findByUid(requireContext(), uid);
                CameraCursorLoader loader = this.cursorLoader;
                if (loader != null) {
                    // Retargets the existing loader and forces a reload, instead of creating a new
                    // loader.
                    loader.cameraUid = uid;
                    loader.onContentChanged();
                }
                this.chartViewModel.selectCamera(this.cameraUid);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppUtils.registerPrefListener(requireContext(), this);
        Context activity = getActivity();
        // The dialog stays until cancelTimeout runs, called either by the sync callback or by the
        // 60 s timeout.
        DialogHelper.showDialogCancelable(activity, activity.getResources().getString(R.string.history_loading), Boolean.FALSE);
        this.handler.postDelayed(this.timeoutTask, 60000L);
        // The sync callback ends the loading state early; syncGate is passed through to the task.
        new SensorHistorySyncTask(getActivity(), this.syncGate, this.cameraUid, new FragmentLoadCallback(this)).execute(new Void[0]);
        this.chartViewModel.refreshEvent(this.cameraUid);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with registerPrefListener in onStart.
        AppUtils.unregisterPrefListener(requireContext(), this);
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.your_baby_title);
    }

    public abstract void updateChart();

    public abstract void updateSummary();

    public abstract void setEmptyState(boolean emptyState);

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            // The window start is computed here from timeZone and hourOffset; any id other than 0
            // gets null.
            this.cursorLoader = new CameraCursorLoader(getActivity(), this.cameraUid, getWindowStartMillis(this.timeZone));
            return this.cursorLoader;
        }
        return null;
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

}
