/*
 * Loads one camera's sensor records and events from the local database through two cursor loaders,
 * and hands the parsed results to subclasses through updateContentView, refreshSensorView and
 * refreshEventView. Loader 0 carries sensor data and loader 1 carries events, and both results
 * pass through handleLoadResult. The flags sensorDataLoaded and eventDataLoaded decide whether a
 * finished load is shown or starts a server fetch first; the sensor fetch also needs an available
 * network. A database-updated broadcast, registered only between onResume and onPause, sets the
 * sensor flag and forces the sensor loader to reload. The action bar lets the user pick the camera
 * and, through a popup, the category.
 */
package com.teltavio.lollipop.chart;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltavio.lollipop.ActionBarBaseFragment;
import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.analytics.Analytics;
import com.teltavio.lollipop.dialog.LoadingDialog;
import com.teltavio.lollipop.event.EventListener;
import com.teltavio.lollipop.event.EventManager;
import com.teltavio.lollipop.task.SensorDataSyncTask;
import com.teltavio.lollipop.util.BabyCameraManager;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.DeviceHelper;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.provider.EventListCursorLoader;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.service.DBBroadcastReceiver;
import com.teltavio.lollipop.service.DbJobIntentService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public abstract class DataHistoryFragment extends ActionBarBaseFragment implements LoaderManager.LoaderCallbacks {

    public static final String TAG = "DataHistoryFragment";
    /**
     * Hour offset used by getStartTimeMillis and getEndTimeMillis: the day boundary is set to hour
     * 24 minus this value.
     */
    public static int dayStartHour;
    /**
     * Extra days that getEndTimeMillis subtracts on top of its 14-day offset.
     */
    public static int dayOffsetDays;

	protected ActionBarHelper actionBar;
	/**
	 * Parsed sensor points from loader 0; cleared and refilled on every sensor load.
	 */
	public SensorDataSet sensorDataSet = SensorDataSet.create();
	public List<LollipopContent.Event> events = new ArrayList<>();
	/**
	 * Set true when the database broadcast reports an update; while false and the network is
	 * available, a finished sensor load starts a server sync instead of being shown.
	 */
	public boolean sensorDataLoaded = false;
	/**
	 * Set by the EventManager callback; while false, each finished event load asks for remote
	 * events again.
	 */
	public boolean eventDataLoaded = false;
	protected int categoryIndex = 2; //remember sensors 1  / events 2 selection
	protected String cameraUid;
    protected ArrayList<String> cameraUids = new ArrayList<>();
	protected LollipopContent.BabyCamera babyCamera;
	protected TimeZone timeZone;
	
	private DBBroadcastReceiver dbReceiver;
	protected int sensorStartIndex;
	protected int sensorEndIndex;
	protected int eventCount;
	
	protected float chartMinValue;
	protected float chartMaxValue;
	protected float chartScale;
	protected float chartOffset;
	protected float chartPadding;
	
	protected PopupWindow popupWindow;
	protected boolean sensorRequested = false;
	protected boolean eventRequested = false;

	protected SensorDataCursorLoader sensorLoader;
	protected EventListCursorLoader eventLoader;

    /**
     * Lock object handed to the SensorDataSyncTask this fragment creates.
     */
    private AsyncTaskBase.TaskLock cacheState = new AsyncTaskBase.TaskLock();

    public Handler handler = new Handler();
    /**
     * Posted with a one-minute delay by showLoadingProgress so the dialog closes even if no sync
     * callback arrives; hideLoadingProgress cancels it.
     */
    private Runnable progressTimeoutTask = new Runnable() {
        @Override
        public void run() {
            hideLoadingProgress();
        }
    };

    /**
     * Fixed chart ranges per metric; the air quality bounds match the thresholds in
     * getAirQualityText.
     */
    public static final float[] airQualityRange = {200F, 600F};
    public static final float[] temperatureRange = {20F, 50F};
    public static final float[] humidityRange = {0F, 100F};
    public static final float[] noiseRange = {0F, 250F};
    public static final float[] lightRange = {0F, 10F};

    /**
     * Non-null while a sync is running, which keeps loadRemoteSensorData from starting a second
     * one; both callbacks clear it.
     */
    private SensorDataSyncTask syncTask = null;

	@Override
    public void onLoadFinished (Loader loader, Object data) {
        // The loaders created here deliver cursors, so the raw result is cast before handling.
        handleLoadResult(loader, (Cursor) data);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset so the first sensor and event results for this view go through the remote-fetch
		// path again.
		sensorDataLoaded = false;
		eventDataLoaded = false;
        sensorRequested = false;
        eventRequested = false;

		// Must run before the loader restart because it sets cameraUid and timeZone, which
		// onCreateLoader reads.
		initActionBar2();
		cameraUids.clear();
        // Collects the uids of all known cameras; the sync task receives this whole list, not only
        // the selected camera.
        for (LollipopContent.BabyCamera babyCamera : BabyCameraManager.getInstance(getActivity()).getCameras()) {
            cameraUids.add(babyCamera.uid);
        }
		
        // Only the sensor loader (id 0) starts here; the event loader (id 1) starts through
        // onCategoryChanged(2).
        getLoaderManager().restartLoader(0, null, this);
		
		sendTrackEvent("entering");
		
		// Created here but registered only in onResume, so it must exist before the first
		// onResume.
		dbReceiver = new DBBroadcastReceiver();
        dbReceiver.setFinishListener(new DBBroadcastReceiver.FinishListener() {
            @Override
            public void onFinish(Intent intent) {
                Log.d(TAG, "mDBBroadcastReceiver finish");
                // Marks local data as current so the reload forced next is parsed and shown
                // instead of starting another sync.
                sensorDataLoaded = true;
                if (sensorLoader != null)
                    sensorLoader.forceLoad();
            }
        });
		
		return null;
	}

	protected void loadRemoteSensorData() {
		// Cleared so sensor results arriving before the database broadcast keep routing here
		// rather than being displayed.
		sensorDataLoaded = false;
		Log.d(TAG, "loadRemoteSensorData mData has no data, show progress");
		//If there's no sensor data in local DB, force to reload it from server.
        if (syncTask == null) {
            showLoadingProgress();
            syncTask = new SensorDataSyncTask(getActivity(), cacheState, cameraUids, new SensorDataSyncTask.SyncCallback() {
                @Override
                public void onUpdateFail() {
                    Log.d(TAG, "updateFail");
                    hideLoadingProgress();
                    syncTask = null;
                }

                @Override
                public void onUpdateFinish() {
                    Log.d(TAG, "updateFinish");
                    hideLoadingProgress();
                    syncTask = null;
                }
            });
            syncTask.start(new Void[0]);
        }
	}
	
	protected void loadRemoteEventData() {
        Log.w(TAG, "loadRemoteEventData");
		//If there's no event data in local DB, force to reload it from server.
		eventDataLoaded = false;
		EventManager.getInstance(getActivity()).loadEvents(getActivity(), new EventListener() {
			@Override
			public void onEventsLoaded(ArrayList<LollipopContent.Event> events) {
				Log.w(TAG, "getEvents onLoadFinished, total " + events.size() + " events.");
				eventDataLoaded = true;
				
				Log.i(TAG, "update " + events.size() + " event data.");
                // The local event cursor is reloaded only when the server returned at least one
                // event; the flag is set either way.
                if (eventLoader != null && events.size() > 0)
                    eventLoader.forceLoad();
			}
		});
	}
	
	protected void initActionBar2() {
        Log.d(TAG, "initActionBar()");
		actionBar = getActionBar();

        actionBar.setTitle(R.string.data_history_action_bar_title);

        cameraUid = actionBar.getSelectedCameraUid();
        babyCamera = LollipopContent.BabyCamera.getByUid(getActivity(), cameraUid);
        // The zone comes from the camera selected when the action bar is built and feeds
        // getStartTimeMillis for the sensor loader.
        timeZone = TimeZone.getTimeZone(babyCamera.timeZoneId);

		//hide the down arrow next to title
		actionBar.showTitleArrow(false);
        // The camera icon shows only when the camera has a snapshot URL; handleLoadResult applies
        // the same rule after each sensor load.
        if (TextUtils.isEmpty(babyCamera.snapshotUrl)) {
            setActionBarCameraVisible(false);
        } else {
            setActionBarCameraVisible(true);
        }

        actionBar.setLeftActionIcon(R.drawable.btn_action_bar_action_menu_bg);
        actionBar.setLeftActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMainActivity().toggleMenu();
            }
        });
		
		//show the popup window when clicked on the right more button.
        actionBar.setRightActionIcon(R.drawable.btn_more);
        actionBar.setRightActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap; later taps toggle it, and re-showing first
                // checks the radio for categoryIndex (1 for sensors, any other value for noise).
                if (popupWindow == null) {
                    showRightPopup(v);
                    return;
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    int xoffset = context.getResources().getDimensionPixelSize(R.dimen.right_popup_show_xoffset);
                    int yoffset = context.getResources().getDimensionPixelSize(R.dimen.right_popup_show_yoffset);
                    final View contentView = popupWindow.getContentView();

                    RadioButton sensor = (RadioButton) (categoryIndex == 1 ?
                            contentView.findViewById(R.id.popup_data_history_choose_sensor_radio) : contentView.findViewById(R.id.popup_data_history_choose_noise_radio));
                    sensor.setChecked(true);

                    popupWindow.update();
                    popupWindow.showAsDropDown(v, xoffset, yoffset);
                }
            }
        });
		
		actionBar.setTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionBar.showCameraSelector(v);
			}
		});
		
		//change the selected camera with the clicked camera position
		actionBar.setOnSelectCameraItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Saved before selectCamera so the check below can tell whether the uid changed.
                String oldCamera = actionBar.getSelectedCameraUid();
                actionBar.selectCamera(position);
                cameraUid = actionBar.getSelectedCameraUid();
                babyCamera = LollipopContent.BabyCamera.getByUid(getActivity(), cameraUid);
                //only if selection changes we should update data
                if (!oldCamera.equals(cameraUid)) {
                    // Clearing the flag sends the reload for the new camera through the server
                    // sync again when online.
                    sensorDataLoaded = false;

                    // Each loader keeps its own uid, so it is updated before the forced reload; a
                    // loader not yet created takes cameraUid in onCreateLoader.
                    if (sensorLoader != null) {
                        sensorLoader.setCameraUid(cameraUid);
                        sensorLoader.forceLoad();
                    }
                    if (eventLoader != null) {
                        eventLoader.setCameraUid(cameraUid);
                        eventLoader.forceLoad();
                    }
                }
            }

        });
	}
	
	/**
	 * Reports the given action, such as entering or change_category, under the data history
	 * screen.
	 */
	private void sendTrackEvent(String event) {
		new Analytics.AnalyticsBuilder()
			.setScreen("data_history_flow")
			.setCategory("event")
			.setAction(event)
			.build().send();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//register a receiver to get notified when DB is updated.
		IntentFilter dbIntentFilter = new IntentFilter(DbJobIntentService.ACTION_DB_UPDATED);
		// Pairs with the unregister in onPause, so the receiver is active only while the fragment
		// is resumed.
		getActivity().registerReceiver(dbReceiver, dbIntentFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//unregister the DB updated receiver
		getActivity().unregisterReceiver(dbReceiver);
	}

	//show the popup window from right top
	protected void showRightPopup(View v) {
		// Inflated against the fragment view for layout params, without attaching it.
		View view = LayoutInflater.from(context).inflate(R.layout.popup_data_history_choose_categoty, (ViewGroup)getView(), false);

        ViewHolder holder = new ViewHolder();
        holder.items = view.findViewById(R.id.popup_data_history_items);
        holder.items.setVisibility(View.VISIBLE);
		holder.title = (TextView)view.findViewById(R.id.popup_data_history_first_title);
        holder.title.setText(R.string.data_history_popup_choose_title);
        view.setTag(holder);

        final RadioButton sensor = (RadioButton) view.findViewById(R.id.popup_data_history_choose_sensor_radio);
		sensor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Choosing sensors (1) or noise (2) also stores the choice under
                // data_history_page_index before closing the popup.
                onCategoryChanged(1);
                PreferenceUtils.putInt(context, "data_history_page_index", 1);
				popupWindow.dismiss();

                sendTrackEvent("change_category");
			}
		});

		final RadioButton noise = (RadioButton) view.findViewById(R.id.popup_data_history_choose_noise_radio);
		noise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                onCategoryChanged(2);
                PreferenceUtils.putInt(context, "data_history_page_index", 2);
				popupWindow.dismiss();

                sendTrackEvent("change_category");
			}
		});

        // Pre-checks the radio for the current category; any other value leaves both unchecked.
        if (categoryIndex == 1)
            sensor.setChecked(true);
        else if (categoryIndex == 2)
            noise.setChecked(true);

		final int width = context.getResources().getDimensionPixelSize(R.dimen.right_popup_width);
		final int height = context.getResources().getDimensionPixelSize(R.dimen.right_popup_height);
		final int xoffset = context.getResources().getDimensionPixelSize(R.dimen.right_popup_show_xoffset);
		final int yoffset = context.getResources().getDimensionPixelSize(R.dimen.right_popup_show_yoffset);
		// The final true makes the popup focusable; the transparent background leaves the layout's
		// own look.
		popupWindow = new PopupWindow(view, width, height, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		//to get soft keyboard work in a popup window
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popupWindow.update();
		popupWindow.showAsDropDown(v, xoffset , yoffset);
	}
	
	protected void showLoadingProgress() {
        LoadingDialog.show(getActivity(), R.string.common_loading_data_progress_text);
		// 60000 ms is one minute; after that progressTimeoutTask dismisses the dialog.
		handler.postDelayed(progressTimeoutTask, 60000);
	}
	
	protected void hideLoadingProgress() {
        LoadingDialog.dismiss();
		// Removing the pending timeout keeps a stale task from dismissing a later dialog.
		handler.removeCallbacks(progressTimeoutTask);
	}

    /**
     * Goes back 14 days from now in the given zone and sets the hour to 24 minus dayStartHour;
     * Calendar is lenient by default, so hour 24 rolls into the next day. With dayStartHour 0 the
     * result is midnight starting the date 13 days ago; with 6 it is 18:00 fourteen days ago.
     */
    public static long getStartTimeMillis(TimeZone timeZone) {
        Calendar startTime = Calendar.getInstance(timeZone);
        startTime.add(Calendar.DATE, -14);
        startTime.set(Calendar.HOUR_OF_DAY, 24 - dayStartHour);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        return startTime.getTimeInMillis();
    }

    /**
     * Same rule as getStartTimeMillis but goes back 14 plus dayOffsetDays days: with dayOffsetDays
     * 0 it equals the start time, with 2 it lands 16 days back at hour 24 minus dayStartHour.
     */
    public static long getEndTimeMillis(TimeZone timeZone) {
        Calendar endTime = Calendar.getInstance(timeZone);
        endTime.add(Calendar.DATE, -13 - dayOffsetDays - 1);
        endTime.set(Calendar.HOUR_OF_DAY, 24 - dayStartHour);
        endTime.set(Calendar.MINUTE, 0);
        endTime.set(Calendar.SECOND, 0);
        return endTime.getTimeInMillis();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {

        Log.w(TAG, "onCreateLoader id = " + loaderID + "mCameraUid:" + cameraUid);
        // Both loaders take the current cameraUid, and the sensor loader's start time is fixed
        // when it is built; other ids yield null.
        switch (loaderID) {
            case 0:
                sensorLoader = new SensorDataCursorLoader(getActivity(), cameraUid, getStartTimeMillis(timeZone));
                return sensorLoader;
            case 1:
                eventLoader = new EventListCursorLoader(getActivity(), 2, cameraUid);
                return eventLoader;
        }
        return null;
    }

	public void handleLoadResult(Loader<Cursor> loader, Cursor data) {
		// Results can arrive after the fragment is detached; skipping them avoids calls on a
		// missing activity.
		if (!isAdded())
			return;
        Log.w(TAG, "onLoadFinished id = " + loader.getId() + "data getCount:" + data.getCount());
        if (loader.getId() == 0) {
			//step 1: load local data first
			if (!sensorDataLoaded) {
				// Without network the local data is shown as it is, even though it is not marked
				// as loaded.
				if (getActivity() != null && DeviceHelper.Network.isNetworkAvailable(getActivity())) {
					//step 2: load remote data if "local data is not fully updated" and "network is available"
					loadRemoteSensorData();
					// Returning keeps the local cursor from being shown; the database broadcast
					// later forces the reload that is displayed.
					return;
				}
			}
            
            loadSensorData(data);
            //step 3: update UI content after all data is loaded.
			if (sensorDataSet.hasData()) {
				// With data the content is built and both charts refresh; otherwise the empty
				// state is shown and any loading dialog closed.
				updateContentView(false);
				refreshSensorView();
				refreshEventView();
			} else {
				updateContentView(true);
				hideLoadingProgress();
			}

            setActionBarCameraVisible(!TextUtils.isEmpty(babyCamera.snapshotUrl));
		} else if (loader.getId() == 1) {
            loadEventData(data);
            // Local events are parsed and drawn before the remote check, and drawing waits until
            // sensor data exists.
            if (sensorDataSet.hasData() ) {
                refreshEventView();
            }
            //step 1: load local event data first
			if (!eventDataLoaded) {
				//step 2: load remote event data in case local data is not fully updated
				loadRemoteEventData();
				return;
			}
		}
	}

    protected void setActionBarCameraVisible(boolean cameraVisible) {
        if (actionBar != null)
            actionBar.getCameraView().setVisibility(cameraVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only category 2 restarts the event loader (id 1); restartLoader drops the old loader, so
     * onCreateLoader builds a new one with the current camera.
     */
    protected void onCategoryChanged(int index) {
        if (index == 2)
            getLoaderManager().restartLoader(1, null, this);
    }


    protected abstract void updateContentView(boolean refresh);

	protected abstract void refreshSensorView();
    protected abstract void refreshEventView();

    /**
     * Rebuilds the list from scratch, restoring one Event per row, then sorts it in the events'
     * natural order.
     */
    protected void loadEventData(Cursor cursor) {
        events.clear();
        if (cursor != null && cursor.moveToFirst() && !cursor.isClosed()) {
            do {
                LollipopContent.Event evt = new LollipopContent.Event();
                evt.restore(cursor);
                events.add(evt);
            } while (cursor.moveToNext());
        }

        Collections.sort(events);
        Log.d(TAG, "total " + events.size() + " cry events.");
    }

    protected void loadSensorData(Cursor cursor) {
        sensorDataSet.clear();
        // A null or empty cursor leaves the set empty.
        if (cursor != null && cursor.moveToFirst() && !cursor.isClosed()) {
            do {
                String data = cursor.getString(3);
                // each record is a comma separated list of 5-value groups
                String[] dParts = data.split(",");
                // Fields per group are timestamp, temperature, humidity, noise and light; e.g.
                // 1000,21.5,40,35,3,1060,21.6,41,36,3 yields two points. The field count must be a
                // multiple of five, or the loop indexes past the array.
                for (int i = 0; i < dParts.length; i+=5) {
                    SensorDataPoint point = new SensorDataPoint();
                    point.timestamp = Long.valueOf(dParts[i]);
                    point.temperature = Float.valueOf(dParts[i+1]);
                    point.humidity = Float.valueOf(dParts[i+2]);
                    point.noise = Float.valueOf(dParts[i+3]);
                    point.light = Float.valueOf(dParts[i+4]);
                    sensorDataSet.points.add(point);
                }
            } while (cursor.moveToNext());
        }
        // Points from all records are sorted together, since the cursor is ordered by record
        // creation time, not by point time.
        Collections.sort(sensorDataSet.points);

        Log.d(TAG, "updateSensorData(): #sensor points = " + sensorDataSet.points.size());
        if (sensorDataSet.points.size() > 0)
            Log.d(TAG, "first timestamp = " + sensorDataSet.points.get(0).timestamp
                + ", last timestamp = " +
                sensorDataSet.points.get(sensorDataSet.points.size()-1).timestamp);
    }

    /**
     * Expects points sorted ascending and non-empty, since get(0) is read first. Returns {-1,-1}
     * when both bounds lie before the first or after the last point; otherwise start is the first
     * index at or after from, and end is the index before the first point past to, or the last
     * index. E.g. timestamps 10,20,30,40 with from 15, to 35 give {1,2}; from 22, to 28 give
     * {2,1}, so callers must treat start above end as no points.
     */
    public int[] findIndexRange(ArrayList<SensorDataPoint> points, long from, long to) {
        int count = points.size();
        int startIndex = -1;
        int endIndex = -1;
        int[] retVal = {startIndex, endIndex};

        // return if start time is beyond range
        if (from < points.get(0).timestamp && to < points.get(0).timestamp) {
            return retVal;
        }

        // return if end time is beyond range
        if (from > points.get(count-1).timestamp && to > points.get(count-1).timestamp) {
            return retVal;
        }

        for (int i = 0; i < points.size(); i++) {
            long ts = points.get(i).timestamp;
            // startIndex is taken only once, at the first match.
            if (ts >= from && startIndex == -1) {
                startIndex = i;
            }
            if (ts > to) {
                endIndex = i - 1;
                break;
            }
        }
        if (endIndex == -1) {
            endIndex = count-1;
        }
        retVal[0] = startIndex;
        retVal[1] = endIndex;
        return retVal;
    }
    
    /**
     * Below 200 is good, below 600 normal, 600 and above poor; e.g. 450 gives normal.
     */
    public String getAirQualityText(float airQuality) {
        if (airQuality < 200) {
            return getResources().getString(R.string.data_history_air_quality_good);
        } else if (airQuality < 600) {
            return getResources().getString(R.string.data_history_air_quality_normal);
        } else {
            return getResources().getString(R.string.data_history_air_quality_poor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
	
	/**
	 * Attached as the popup view's tag, holding its title and item container.
	 */
	static class ViewHolder {
		TextView title;
		View items;
	}
}
