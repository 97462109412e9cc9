/*
 * Shows one camera's tagged photos in two ways: an expandable list of day groups, fed by the group
 * loader, and a grid, fed by the photo loader. Both loaders use the same camera and type bit, and
 * the tabs and camera selector re-filter them together. Loader callbacks route each cursor to its
 * adapter by loader id. Separately, it pages changed photo records from the server starting at the
 * stored last fetch time, and caches each page through PhotoFetchTask. When paging ends, it asks
 * the server for the oldest photo times of pending cameras. Tapping a photo opens the viewer with
 * the grid's current selection.
 */
package com.teltavio.lollipop.photo.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.network.ApiException;
import com.teltavio.lollipop.ActionBarBaseFragment;
import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.analytics.Analytics;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.api.QueryBuilder;
import com.teltavio.lollipop.provider.LollipopContent.BabyPhoto;
import com.teltavio.lollipop.provider.PhotoCacheTask;
import com.teltavio.lollipop.util.BabyCameraManager;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGalleryFragment extends ActionBarBaseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener, ParseResultCallback {

    /**
     * Copied from MainActivity.currentFragmentId when the view is created, then handed to the
     * group adapter and the photo viewer.
     */
    public int fragmentId;

    private ActionBarHelper actionBar;

    private View rootView;

    private View tabPanel;
    private RelativeLayout cuteTab;
    private RelativeLayout wakeupTab;
    private RelativeLayout sleepTab;
    private View gifTab;
    private View gifNewIcon;
    private View selectedBar;

    private View dayTabPanel;
    private ExpandableListView timeList;
    private PhotoGroupAdapter groupAdapter;
    private View favoritesHeader;

    private GridView gridView;
    private PhotoGridAdapter photoAdapter;

    private PhotoGalleryCursorLoader cursorLoader = null;
    private PhotoGalleryGroupCursorLoader groupLoader = null;

    /**
     * One lock shared by every PhotoFetchTask this fragment starts.
     */
    private AsyncTaskBase.TaskLock fetchCallback = new AsyncTaskBase.TaskLock();
    private PhotoFetchTask fetchTask;

    private int itemWidth;

    private TextView noPhotoText;

    private int loadOffset = 0;
    private final int modeAll = 0;
    private final int modeNew = 1;
    private final int modeOld = 2;

    private boolean ascending = true;
    /**
     * The type bit applied when loaders are recreated while the tab panel is visible; it starts at
     * 4, matching the loaders' default filter.
     */
    private int currentMode = 4;
    /**
     * Set in onDestroyView so that a finishing fetch task does not request another page for a view
     * that is gone.
     */
    private boolean destroyed = false;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Both loaders deliver here; onCursorLoaded tells them apart by id.
		onCursorLoaded(loader, (Cursor) data);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_photo_gallery, container, false);
        destroyed = false;

        getMainActivity();
        fragmentId = MainActivity.currentFragmentId;

        actionBar = getActionBar();

        actionBar.showBackButton(false);
        actionBar.getCustomView().setVisibility(View.VISIBLE);

        tabPanel = rootView.findViewById(R.id.gallery_tab_panel);
        selectedBar = rootView.findViewById(R.id.tab_selected_bar);

        cuteTab = (RelativeLayout) rootView.findViewById(R.id.tab_cute);
        cuteTab.setOnClickListener(this);

        wakeupTab = (RelativeLayout) rootView.findViewById(R.id.tab_wakeup);
        wakeupTab.setOnClickListener(this);

        sleepTab = (RelativeLayout) rootView.findViewById(R.id.tab_sleep);
        sleepTab.setOnClickListener(this);

        gifTab = rootView.findViewById(R.id.tab_gif);
        gifTab.setOnClickListener(this);

        gifNewIcon = rootView.findViewById(R.id.gif_tab_new_icon);

        dayTabPanel = rootView.findViewById(R.id.photo_day_tab_panel);
        timeList = (ExpandableListView) rootView.findViewById(R.id.photo_time_list);
        favoritesHeader = rootView.findViewById(R.id.favorites_header);
        noPhotoText = (TextView) rootView.findViewById(R.id.photo_no_photo_text);

        // The adapters must exist before the loaders start, since loaded cursors go straight into
        // them; setupTitleBar later hides the grid this creates.
        setupGrid();

		// initLoader calls onCreateLoader, which reads actionBar and tabPanel, so both are
		// assigned above.
		getLoaderManager().initLoader(PHOTO_CURSOR_LOADER_ID, null, this);
		getLoaderManager().initLoader(PHOTO_GROUP_CURSOR_LOADER_ID, null,
				this);

        setupTitleBar();
        trackEvent("entering");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        if (groupAdapter != null) {
            groupAdapter.release();
        }
		// Destroying the loaders sends onLoaderReset, which takes the cursors out of the adapters.
		getLoaderManager().destroyLoader(PHOTO_CURSOR_LOADER_ID);
		getLoaderManager().destroyLoader(PHOTO_GROUP_CURSOR_LOADER_ID);

    }

    private void setupTitleBar() {
        // The view opens in list mode: the day list is shown and the grid is hidden.
        this.ascending = true;
        actionBar.setTitle(R.string.picture_of_the_day_action_bar_title);

        actionBar.setRightActionIcon(R.drawable.btn_gif);

        actionBar.setRightActionClickListener(this);

        this.dayTabPanel.setVisibility(View.VISIBLE);
        this.timeList.setVisibility(View.VISIBLE);
        this.gridView.setVisibility(View.GONE);

        actionBar.setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                actionBar.showCameraSelector(arg0);

            }
        });

        actionBar.setOnSelectCameraItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionBar.selectCamera(position);

				// Both loaders switch camera together, so the list and the grid keep showing the
				// same camera.
				cursorLoader.setCameraUid(actionBar.getCameraUid());
				groupLoader.setCameraUid(actionBar.getCameraUid());
            }
        });

    }

    private void setupGrid() {
        gridView = (GridView) rootView.findViewById(R.id.grid_gallery);

        photoAdapter = new PhotoGridAdapter(context, null);

        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(this);

        int margin = getResources().getDimensionPixelSize(R.dimen.photo_gallery_item_margin);

        // Four columns with three margins between them
        this.itemWidth = (PreferenceUtils.getScreenWidth(getMainActivity()) - (margin * 3)) / 4;

        groupAdapter = new PhotoGroupAdapter(context, null, null, null, this.itemWidth);
        groupAdapter.fragmentId = fragmentId;
        groupAdapter.setChildrenItemClickListener(this);

        timeList.setAdapter(groupAdapter);

        // The first fetch asks only for records updated strictly after the last stored fetch time.
        fetchUpdatedPhotos(null, false);

    }

    private void fetchUpdatedPhotos(ArrayList<String> skipUids, boolean again) {
        long lastFetchTime = PreferenceUtils.getLong(this.context, "last_photo_fetch_time");
        Map<String, Object> params = new HashMap<String, Object>();
        String key;
        // A follow-up page uses "$gte" so records sharing the boundary time are not lost, and
        // "$nin" keeps the ids already saved from coming back.
        if (again) {
            key = "$gte";
            HashMap<String, Object> ids = new HashMap<String, Object>();
            ids.put("$nin", new org.json.JSONArray(skipUids));
            params.put("objectId", QueryBuilder.toJson(ids));
        } else {
            key = "$gt";
        }
        params.put("updatedAt", QueryBuilder.condition(key, lastFetchTime));
        // Results are sorted by updatedAt and limited to 500 per page; PhotoFetchTask compares its
        // result with the same 500.
        ApiClient.getInstance(this.context).query(null, null, null, "updatedAt",
                String.valueOf(500L), null, params, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
        // Clicks before the photo loader exists are ignored.
        if (cursorLoader == null) {
            return;
        }
		// The photo is looked up by the row id of the clicked item.
		BabyPhoto photo = (BabyPhoto) photoAdapter.getPhoto(id);
        String selection = cursorLoader.getSelection();
        String[] selectionArgs = cursorLoader.getSelectionArgs();

        if (photo != null) {
            Bundle data = new Bundle();
            data.putParcelable("PhotoViewerAvitvity.PHOTO_GALARY_ITEM", photo);
            data.putInt("PhotoViewerAvitvity.PHOTO_POSITION", position);
            // The selection and its arguments let the viewer rebuild the same filtered query and
            // page through the same photos.
            data.putString("PhotoViewerAvitvity.PHOTO_SELECTION", selection);
            data.putStringArray("PhotoViewerAvitvity.PHOTO_SELECTION_ARGS", selectionArgs);
            data.putInt("PhotoViewerAvitvity.FRAGEMENT_ID", fragmentId);
            data.putBoolean("PhotoViewerAvitvity.PHOTO_IS_ASC", ascending);

            Intent intent = new Intent(context, PhotoViewerActivity.class);
            intent.putExtras(data);
            // Request code 1 marks a viewer result in onActivityResult.
            startActivityForResult(intent, 1);
            trackEvent("select_pic");
        }
    }

    class PhotoFetchTask extends PhotoCacheTask {

        public PhotoFetchTask(Context context, org.json.JSONObject photos, AsyncTaskBase.TaskLock callback) {
            super(context, photos, callback);
        }

        // A full page means more photos may be waiting on the server
        @Override
        protected void onResult(Integer result) {
			// A full page of 500 means more may remain, so the next page is requested with
			// savedIds as the exclusion list. If the view was destroyed or the page was short,
			// paging stops and syncPhotos runs.
			if (result.intValue() == 500L && !destroyed) {
                fetchUpdatedPhotos(savedIds, true);
            } else {
                syncPhotos();
            }
        }
    }

    private static final int PHOTO_CURSOR_LOADER_ID = 1004;
    private static final int PHOTO_GROUP_CURSOR_LOADER_ID = 1005;

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        switch (id) {
            // Fragment id 3 forces type bit 2. Otherwise a visible tab panel applies currentMode,
            // and if neither holds, the loader keeps its constructor default of bit 4.
            case PHOTO_CURSOR_LOADER_ID:
                cursorLoader = new PhotoGalleryCursorLoader(context, actionBar.getCameraUid());
                getMainActivity();
                if (MainActivity.currentFragmentId == 3) {
                    cursorLoader.filterByPhotoType(2);
                } else if (this.tabPanel.getVisibility() == View.VISIBLE) {
                    cursorLoader.filterByPhotoType(currentMode);
                }
                loader = cursorLoader;
                break;
            case PHOTO_GROUP_CURSOR_LOADER_ID:
                groupLoader = new PhotoGalleryGroupCursorLoader(context, actionBar.getCameraUid());
                getMainActivity();
                if (MainActivity.currentFragmentId == 3) {
                    groupLoader.filterByPhotoType(2);
                } else if (this.tabPanel.getVisibility() == View.VISIBLE) {
                    groupLoader.filterByPhotoType(currentMode);
                }
                loader = groupLoader;
                break;
        }

        return loader;
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case PHOTO_CURSOR_LOADER_ID:
                if (cursorLoader != null) {
                    // The group adapter takes the grid's selection as well, so its children use
                    // the same camera and type filter.
                    groupAdapter.setSelection(cursorLoader.getSelection(), cursorLoader.getSelectionArgs());
                    groupAdapter.notifyDataSetChanged();
                }
                photoAdapter.swapCursor(cursor);

                // A null or empty cursor shows the no-photo text.
                if (cursor == null || cursor.getCount() <= 0) {
                    noPhotoText.setVisibility(View.VISIBLE);
                } else {
                    noPhotoText.setVisibility(View.GONE);
                }
                break;
            case PHOTO_GROUP_CURSOR_LOADER_ID:
                if (cursorLoader != null) {
                    groupAdapter.setSelection(cursorLoader.getSelection(), cursorLoader.getSelectionArgs());
                }
                groupAdapter.setGroupCursor(cursor);
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case PHOTO_CURSOR_LOADER_ID:
                photoAdapter.swapCursor(null);
                break;
            case PHOTO_GROUP_CURSOR_LOADER_ID:
                groupAdapter.setGroupCursor(null);
                break;
        }
    }

    private void selectTab(RelativeLayout tab, int mode) {
        // selectedBar is removed from its current parent first, because addView rejects a view
        // that already has a parent.
        RelativeLayout parent = (RelativeLayout) selectedBar.getParent();
        parent.removeView(selectedBar);
        tab.addView(selectedBar);
        cursorLoader.filterByPhotoType(mode);
        groupLoader.filterByPhotoType(mode);
        this.currentMode = mode;
    }

    @Override
    public void onClick(View v) {
        // Until the photo loader exists, every click is ignored, including the right action.
        if (cursorLoader == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.right_action:
                Intent intent = new Intent(context, PhotoSelectorActivity.class);
                intent.putExtra("PhotoSelectorActivity.CAMERA_UID", actionBar.getCameraUid());
                // Request code 2 marks a selector result in onActivityResult.
                startActivityForResult(intent, 2);
                trackEvent("make_mov");
                break;
            case R.id.tab_wakeup:
                selectTab(wakeupTab, 8);
                break;
            case R.id.tab_cute:
                selectTab(cuteTab, 4);
                break;
            case R.id.tab_sleep:
                selectTab(sleepTab, 16);
                break;
            case R.id.tab_gif:
                reloadGallery();
                trackEvent("change_to_mov");
                break;
        }
    }

    private void trackEvent(String value) {
        new Analytics.AnalyticsBuilder().setCategory("picture_of_the_day_flow").setAction("event").setLabel(value).build().send();
    }

    @Override
    public void onResume() {
        Log.d("PhotoGalleryFragment", "onResume");
        if (actionBar != null) {
            actionBar.setRefreshing(false);
        }

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results leave the gallery unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                boolean photoUpdated = data.getBooleanExtra("PhotoViewerAvitvity.photo_updated", false);
                if (photoUpdated) {
                    // A viewer change restarts the server fetch from the stored last fetch time.
                    fetchUpdatedPhotos(null, false);
                }
                break;
            case 2:
                boolean videoUpdated = data.getBooleanExtra("PhotoViewerAvitvity.video_updated", false);
                if (videoUpdated) {
                    reloadGallery();
                }
                break;
        }
    }

    private void reloadGallery() {
        setHomeAsUp(true);
    }

    private void syncPhotos() {
        List<String> cameraUids = BabyCameraManager.getInstance(getActivity())
                .getPendingCameraUids(BabyPhoto.CONTENT_URI);
        // With no pending cameras no request is sent.
        if (cameraUids.size() > 0) {
            ApiClient.getInstance(getActivity()).queryOldest("photo", cameraUids, this);
        }
    }

    @Override
    public void onSuccess(String apiType, Object data) {
        Log.d("PhotoGalleryFragment", "onGetPhotosComplete, apiType is " + apiType);
        // Responses from the page query and the oldest-time query share this callback and are told
        // apart by apiType.
        if ("getPhotos".equals(apiType)) {
            org.json.JSONObject photos = (org.json.JSONObject) data;
            // A page is cached only when parseError finds no error in the response.
            if (ApiResponseParser.parseError(photos) == null) {
                fetchTask = new PhotoFetchTask(context, photos, fetchCallback);
                fetchTask.start(new Void[0]);
            }
        } else if ("oldest".equals(apiType)) {
            Map<String, Long> cameraMap = ApiResponseParser.parseOldestTimes((org.json.JSONObject) data);
            if (cameraMap != null) {
				BabyCameraManager.getInstance(getActivity()).saveOldestTimes(BabyPhoto.CONTENT_URI, cameraMap);
            }

        }
    }

    @Override
    public void onFailure(String apiType, ApiException error) {
    }

}
