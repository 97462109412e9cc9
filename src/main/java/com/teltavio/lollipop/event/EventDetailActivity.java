/*
 * Shows one camera event: its video, if any, goes to the player base class, and its recorded
 * readings appear as a list of icon-and-title rows. onCreate reads the event and camera from the
 * extras that createIntent writes, binds the views, then markRetryStartTime picks the video path,
 * fills the header through scheduleBufferCheck and builds the EventItem list for EventAdapter. The
 * export button goes through showController's storage-permission check to toggleController, which
 * runs DownloadVideoTask and opens the saved file when it ends. The event and camera fields are
 * shared by nearly every method, and when the event extra is missing nothing is populated.
 */
package com.teltavio.lollipop.event;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.Event;
import com.teltavio.lollipop.player.Mp4PlayerBaseActivity;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.utils.AppPathUtils;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.FileUtil;
import com.teltavio.lollipop.utils.FileUtils;
import com.teltavio.lollipop.utils.ScreenHeightUtil;
import com.teltavio.lollipop.utils.PreferenceUtils;
import toast.ToastHolder;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.teltavio.lollipop.widget.ZoomAndDragVideoView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class EventDetailActivity extends Mp4PlayerBaseActivity implements View.OnClickListener {
	private final static String TAG2 = EventDetailActivity.class.getSimpleName();

	public static final String EVENT_UPDATED_FLAG = "EventDetailActivity.event_updated";

	private static final String EXTRA_EVENT = "extra_event";
	private static final String EXTRA_CAMERA = "extra_camera";

	private RecyclerView eventList;
	private ArrayList<EventItem> eventItems;
	private EventAdapter eventAdapter;
	private TextView dateText, cameraNameText;
	private ZoomAndDragVideoView videoView;

	private View downloadButton;

	private Event event;

	private LollipopContent.BabyCamera camera;

	private DownloadVideoTask downloadTask;

	private View portraitInfoView;

	private ConfirmDialog loadingDialog = null;

	private View infoView;

	private boolean eventUpdated = false;

	private AsyncTaskBase.TaskLock taskLock = new AsyncTaskBase.TaskLock();

	/**
	 * Builds the launch intent; onCreate reads the event and camera back under the same two keys.
	 */
	public static Intent createIntent(Context context, Event event, LollipopContent.BabyCamera camera) {
		Bundle extra = new Bundle();
		extra.putParcelable(EXTRA_EVENT, event);
		extra.putParcelable(EXTRA_CAMERA, camera);
		return new Intent(context, EventDetailActivity.class).putExtras(extra);
	}

	/**
	 * One list row: type comes from the "event_type" key and data holds the whole JSON object,
	 * except for the type 1000 placeholder, whose data stays null.
	 */
	public class EventItem {
		int type;
		JSONObject data;
	}

	/**
	 * Downloads the event video in the background, then tells the user the outcome on the UI
	 * thread.
	 */
	public class DownloadVideoTask extends AsyncTaskBase<Void, Void, Void> {

		private final Context context;
		private final String url;
		private final String fileName;
		/**
		 * Set only after downloadFile returns without throwing, so onPostExecute treats any
		 * IOException as a failed download.
		 */
		private boolean downloadSucceeded;
		private String downloadedPath;

		public DownloadVideoTask(Context context, String url, String fileName) {
			super(taskLock);
			this.downloadSucceeded = false;
			this.context = context;
			this.url = url;
			this.fileName = fileName;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				downloadedPath = FileUtil.downloadFile(url, fileName);
				downloadSucceeded = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Playback resumes whether or not the download worked.
			startPlayback();
			if (downloadSucceeded) {
				showErrorMessage(R.string.playback_download_success);
				// Opens the file at the path downloadFile returned, not at the guessed file name.
				FileUtils.openFile(context, downloadedPath);
			} else {
				ToastHolder.showToast(context, R.string.playback_download_failed);
			}
		}

	}

	class EventViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public TextView titleText;

		EventViewHolder(View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.thumbnail);
			titleText = itemView.findViewById(R.id.title);
		}
	}

	public class EventAdapter extends RecyclerView.Adapter<EventViewHolder> {

		private Event event;
		private ArrayList<EventItem> items;

		/**
		 * Only swaps the data; the caller must call notifyDataSetChanged itself.
		 */
		public void setEvents(Event event, ArrayList<EventItem> items) {
			this.event = event;
			this.items = items;
		}

		@Override
		public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item_thumbnail, parent, false);
			return new EventViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(EventViewHolder holder, int position) {
			// Each known type sets its own icon and title; any other type keeps the default
			// background and an empty title.
			EventItem item = items.get(position);
			String title = "";
			int icon = R.drawable.circle_baby_camera_more_thumbnail_bg;
			switch (item.type) {
				case 1:
					icon = R.drawable.event_video;
					title = getString(R.string.event_activity_hint_video_available);
					break;
				case 2:
					icon = R.drawable.event_motion;
					title = getString(R.string.event_activity_hint_motion_detected);
					break;
				case 3:
					icon = R.drawable.event_sound;
					// optDouble gives NaN when "val" is missing, and intValue of NaN is 0, so the
					// sound title then shows 0.
					Double val = item.data.optDouble("val");
					title = getString(R.string.event_activity_hint_sound_level, val.intValue());
					break;
				case 4:
					icon = R.drawable.event_temperature;
					double thresholdLow = item.data.optDouble("thresholdLow");
					val = item.data.optDouble("val");
					float v = val.floatValue();
					// The display unit comes from the event; only the shown number is converted,
					// while the below/above test uses the raw val.
					boolean isFahrenheit = event.isDisplayF(EventDetailActivity.this);
					if (isFahrenheit) {
						v = PreferenceUtils.convertTemperature(val.floatValue());
					}
					// Example: val 15 and thresholdLow 18 select the "below" string, in the
					// Fahrenheit form when isFahrenheit is true; a missing val is NaN, which fails
					// the test and selects "above".
					int resId = (val < thresholdLow) ? (isFahrenheit) ? R.string.event_activity_hint_temperature_below_f : R.string.event_activity_hint_temperature_below_c
							: (isFahrenheit) ? R.string.event_activity_hint_temperature_above_f : R.string.event_activity_hint_temperature_above_c;
					title = getString(resId, (int) v);
					break;
				case 5:
					icon = R.drawable.event_light;
					val = item.data.optDouble("val");
					String lux = "";
					// The 600 cut-off is inclusive: 600 reads as bright and 599.9 as dark.
					if (val >= 600) {
						lux = getString(R.string.event_activity_hint_light_level_bright);
					} else {
						lux = getString(R.string.event_activity_hint_light_level_dark);
					}
					title = getString(R.string.event_activity_hint_light_level, lux);
					break;
				case 6:
					icon = R.drawable.event_battery;
					thresholdLow = item.data.optDouble("thresholdLow");
					val = item.data.optDouble("val");
					// The same below/above rule as the temperature case, with no unit conversion;
					// val 15 with thresholdLow 20 picks the "below" string with 15.
					resId = (val < thresholdLow) ? R.string.event_activity_hint_battery_below : R.string.event_activity_hint_battery_above;
					title = getString(resId, val.intValue());
					break;
				case 1000:
					// Placeholder entry when the event has no video; events younger than 10 minutes count as still active
					long t = System.currentTimeMillis() - event.getEventTime();
					// Example: an event 5 minutes old gives t = 300000, which is active and shows
					// the recording colour; one 12 minutes old gives 720000 and shows the "no
					// motion or sound" text.
					boolean active = (t <= 600000);
					icon = active ? R.color.circle_baby_camera_recording : R.drawable.circle_baby_camera_more_thumbnail_bg;
					title = getResources().getString(active ? R.string.event_activity_hint_not_available : R.string.event_activity_hint_no_motion_sound_detected);
					break;
			}
			holder.thumbnail.setImageDrawable(AppCompatResources.getDrawable(EventDetailActivity.this, icon));
			holder.titleText.setText(title);
		}

		@Override
		public int getItemCount() {
			// Zero rows until setEvents gives a list, and also when the event had no params.
			return items != null ? items.size() : 0;
		}
	}

	/**
	 * Sets up the whole page for the current event, so videoView, downloadButton and eventAdapter
	 * must already be bound.
	 */
	private void markRetryStartTime() {
		Log.d(TAG2, "initEventPage");

		// The path passed in the intent wins over the event's own video URL.
		String videoPath = getIntent().getStringExtra("VideoPlayerUtils.video_path");
		String previewUrl = getIntent().getStringExtra("extra_preview_url");
		if (TextUtils.isEmpty(videoPath)) {
			videoPath = event.getVideoUrl();
		}
		// A cached path for this object id replaces both; with no cache, the path chosen so far is
		// stored, even when it is empty.
		String cachedPath = AppPathUtils.getCachedVideoPath(event.getObjectId());
		if (cachedPath != null) {
			videoPath = cachedPath;
		} else {
			AppPathUtils.cacheVideoPath(event.getObjectId(), videoPath);
		}
		// The player and the export button are hidden when there is no path or the upload flag is
		// 1; otherwise the video is loaded with its preview and a loading state.
		if (TextUtils.isEmpty(videoPath) || event.getUploadFlag() == 1) {
			videoView.setVisibility(View.GONE);
			downloadButton.setVisibility(View.INVISIBLE);
		} else {
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoPreview(previewUrl);
			videoView.setLoading(true);
			videoView.setListener(this);
			downloadButton.setVisibility(View.VISIBLE);
			setVideoSource(videoPath, true);
			preparePlayer();
		}

		// Runs in both branches, so the camera name and time are filled even when there is no
		// video.
		scheduleBufferCheck();

		// When the event has no params, eventItems is left as it was and the list shows nothing.
		int len = event.getEventParams().length();
		if (len > 0) {
			eventItems = new ArrayList<>(len);
			// When the upload flag is 0 and there is no video URL, a type 1000 placeholder is put
			// first, ahead of the real entries.
			boolean noEvent = event.getUploadFlag() == 0 && TextUtils.isEmpty(event.getVideoUrl());
			if (noEvent) {
				EventItem item = new EventItem();
				item.type = 1000;
				eventItems.add(item);
			}
			for (int i = 0; i < len; i++) {
				JSONObject jo = event.getEventParams().optJSONObject(i);
				// Array elements that are not JSON objects are skipped, so the list can be shorter
				// than len.
				if (jo != null) {
					EventItem item = new EventItem();
					item.type = jo.optInt("event_type");
					item.data = jo;
					eventItems.add(item);
				}

			}
		}
		eventAdapter.setEvents(event, eventItems);
		eventAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the camera name and the event time, formatted in the camera's time zone, or closes the
	 * screen when no camera was passed.
	 */
	private void scheduleBufferCheck() {
		dateText = findViewById(R.id.time);
		cameraNameText = findViewById(R.id.camera);

		if (camera == null) {
			Log.e(TAG2, "Can not find camera.uid=" + event.getCameraId() + ", Event.uid=" + event.getObjectId());
			finish();
			return;
		}

		cameraNameText.setText(camera.mName);
		dateText.setText(DateFormatter.format(event.getEventTime(), "hh:mm a MMM dd", camera.mTimezone, false));
	}

	private void showController() {
		// A download starts only when the event has a video URL and write access to storage is
		// already granted.
		if (event != null && !TextUtils.isEmpty(event.getVideoUrl()) && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			toggleController();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Snackbar snackbar = Snackbar.make(findViewById(R.id.container), getString(R.string.message_access_storage), Snackbar.LENGTH_LONG);
			snackbar.setAction(getString(R.string.action_settings), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
			});
			snackbar.show();
		} else {
			// Request code 10003 is the one onRequestPermissionsResult checks before it starts the
			// download.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10003);
		}
	}

	private void toggleController() {
		// The local name is guessed from the URL alone, with no content-disposition or MIME type.
		String localFilePath = URLUtil.guessFileName(event.getVideoUrl(), null, null);
		downloadTask = new DownloadVideoTask(this, event.getVideoUrl(), localFilePath);
		downloadTask.execute(new Void[0]);
		// The preparing dialog is shown right after the task starts; onDestroy dismisses
		// loadingDialog.
		showDialog(R.string.general_preparing, false);
	}

	@Override
	public void onOverlayTapped() {
		super.onOverlayTapped();
		Log.d(TAG2, "onSingleTouchUp");
	}

	/**
	 * The result is always RESULT_OK and carries eventUpdated, including when scheduleBufferCheck
	 * closes the screen for a missing camera.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra(EVENT_UPDATED_FLAG, eventUpdated);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	protected void updateViewForOrientation(int orientation) {
		Log.d(TAG2, "updateViewForOrientation :" + orientation);
		// Layout changes apply only to events that have a video URL.
		if (event != null && !TextUtils.isEmpty(event.getVideoUrl())) {
			videoView.resetZoom();
			ConstraintLayout.LayoutParams lp;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				lp = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
				lp.height = ScreenHeightUtil.getVideoViewHeight(this);
				videoView.setLayoutParams(lp);
				videoView.setPortrait(true);
				videoView.setBackgroundResource(R.color.color_baby_camera_video_house_bg);
				portraitInfoView.setVisibility(View.VISIBLE);
				infoView.setVisibility(View.VISIBLE);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				lp = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
				lp.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
				videoView.setLayoutParams(lp);
				videoView.setPortrait(false);
				videoView.setBackgroundResource(R.color.color_black);
				portraitInfoView.setVisibility(View.GONE);
				// In landscape the info panel stays visible only while no video path is set.
				infoView.setVisibility(TextUtils.isEmpty(mVideoPath) ? View.VISIBLE : View.GONE);
			}

			// Runs after either orientation branch, and also for any other orientation value.
			cancelRetry();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close:
				onBackPressed();
				break;
			case R.id.video_export:
				showController();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateViewForOrientation(newConfig.orientation);
	}

	/**
	 * The view lookups must come before markRetryStartTime, which uses videoView, downloadButton
	 * and eventAdapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_event);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			event = bundle.getParcelable(EXTRA_EVENT);
			camera = bundle.getParcelable(EXTRA_CAMERA);
		}
		videoView = findViewById(R.id.videoView);
		infoView = findViewById(R.id.info_container);
		videoView.setZoomEnabled(true);
		videoView.setPortrait(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		videoView.setDragEnabled(false);
		attachVideoView(videoView);

		eventList = findViewById(R.id.event_list);
		eventAdapter = new EventAdapter();
		eventList.setAdapter(eventAdapter);

		portraitInfoView = findViewById(R.id.portrait_info_container);

		View closeView = findViewById(R.id.close);
		closeView.setOnClickListener(this);

		downloadButton = findViewById(R.id.video_export);
		downloadButton.setOnClickListener(this);
		// Without an event extra the page keeps its bare layout: no video, no header text and an
		// empty list.
		if (event != null) {
			markRetryStartTime();
			updateViewForOrientation(getResources().getConfiguration().orientation);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any download still running and drops the dialog so neither outlives the screen.
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (10003 == requestCode) {
			// Only the first result is checked; a denial or a different request code does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				toggleController();
			}
		}
	}

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		super.onStateChanged(playWhenReady, playbackState);
		Log.w(TAG2, "onStateChanged: " + playbackState);
	}

}
