/*
 * Shows the GIF videos stored in the local content provider for the camera picked in the action
 * bar, and pulls new and changed videos from the server into that store. A loader with id 1006
 * filters by the action bar's camera uid. Its cursor goes to showCursorVideos, which copies the
 * rows into the videos list handed to the adapter. Server calls go through ApiClient with this
 * fragment as the callback. onComplete pages through getGifVideos results 200 at a time by storing
 * the last item's updated time and fetching again, and inserts each page with BabyVideoInsertTask.
 * When a page is short, it asks the server about the oldest records matching the local object ids.
 * The fetching flag, set by pull-to-refresh, makes taps and deletes on list items do nothing until
 * the fetch completes or fails.
 */
package com.teltavio.lollipop.photo.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.teltavio.lollipop.ActionBarBaseFragment;
import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.analytics.Analytics;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.provider.BabyVideoInsertTask;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.provider.LollipopContent.BabyVideo;
import com.teltavio.lollipop.util.BabyCameraManager;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.utils.ScreenHeightUtil;
import com.teltavio.lollipop.widget.LollipopRefreshView;
import com.dinuscxj.refresh.RecyclerRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that shows the list of GIF videos.
 */

public class GifVideoListFragment extends ActionBarBaseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, ParseResultCallback {

    final private static String TAG = GifVideoListFragment.class.getSimpleName();

    private View everydayTab;

    private RecyclerView recyclerView = null;
    private GifVideoListAdapter adapter;

    /**
     * Holds only the most recent insert task, because each page of results creates a new one.
     */
    private BabyVideoInsertTask fetchTask;
    private TextView noGifText;

    /**
     * This same instance is passed to the adapter in onCreateView and is only ever cleared and
     * refilled here, never replaced.
     */
    private ArrayList<BabyVideo> videos = new ArrayList<>();
    private RecyclerRefreshLayout refreshLayout = null;
    /**
     * Set by pull-to-refresh, and cleared when a getGifVideos call completes or fails.
     */
    private boolean fetching = false;

    // Asynchronous task actions
    private AsyncTaskBase.TaskLock taskHandler =
            new AsyncTaskBase.TaskLock();

    private ActionBarHelper actionBar;

    private GifVideoListAdapter.OnGifVideoActionListener itemListener =
            new GifVideoListAdapter.OnGifVideoActionListener() {
                @Override
                public void onItemClick(int position) {
                    if (fetching) {
                        return;
                    }

                    // The position indexes videos, so it relies on the adapter being built over
                    // this same list.
                    BabyVideo item = videos.get(position);
                    if (item != null) {
                        // open the gif video in player
                        Intent intent = ScreenHeightUtil.createPlayerIntent(context,
                                GifVideoPlayerActivity.class, 3, item.videoUrl, true);
                        // getExtras returns null when an intent has no extras, so this relies on
                        // createPlayerIntent putting some. The key must match the one
                        // GifVideoPlayerActivity.readIntentVideo reads.
                        Bundle bundle = intent.getExtras();
                        bundle.putParcelable("SimpleVideoPlayerActivity.GIF_VIDEO_ITEM", item);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        // analytics
                        trackEvent("select_mov");
                    }
                }

                @Override
                public void onItemDelete(String objId) {
                    if (fetching) {
                        return;
                    }

                    // The delete is a flag update on the server record. When updateGifVideo
                    // completes, onComplete calls fetchVideos(0) so the change comes back down.
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("delete_flag", true);
                    ApiClient.getInstance(context).updateGifVideo(objId, data, GifVideoListFragment.this);
                }
            };

    public GifVideoListFragment() {
        // Required empty public constructor
    }

    /**
     * LoaderCallbacks is used as a raw type here, so the result arrives as Object and is cast to
     * the Cursor that GifVideoListCursorLoader produces.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        showCursorVideos(loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_gif_video_list, container, false);

        everydayTab = rootView.findViewById(R.id.tab_everyday);
        everydayTab.setOnClickListener(this);
        noGifText = (TextView) rootView.findViewById(R.id.gif_no_gif_text);

        actionBar = getActionBar();

        // This must run before the recyclerView.setAdapter call below, because it is what finds
        // and assigns recyclerView.
        setupRefreshLayout(rootView);

        adapter = new GifVideoListAdapter(videos);
        adapter.setActionListener(itemListener);

        recyclerView.setAdapter(adapter);

        // Starts a server fetch from the stored last fetch time while reloadVideos shows whatever
        // is already stored locally.
        fetchVideos(0);

        setupActionBar();
        // Both calls use actionBar, so they come after getActionBar.
        reloadVideos();

        //Tracker
        trackEvent("entering");

        return rootView;
    }

    private void setupRefreshLayout(View view) {
        refreshLayout = (RecyclerRefreshLayout) view.findViewById(R.id.video_refresh_layout);
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.NORMAL);
        refreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing 0 makes fetchVideos resume from the saved last_video_fetch_time rather
                // than refetching everything.
                fetchVideos(0);
                fetching = true;
            }
        });

        // Implement LollipopRefreshView
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LollipopRefreshView refreshView = new LollipopRefreshView(getActivity());
        refreshView.setSizeMode(LollipopRefreshView.SizeMode.SMALL);
        refreshLayout.setRefreshView(refreshView, lps);

        recyclerView = (RecyclerView) view.findViewById(R.id.video_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same id as restartLoader in reloadVideos, so the loader is torn down with the
        // view it fills.
        getLoaderManager().destroyLoader(1006);
    }

    /**
     * Tapping the title opens the camera list. The right action is the make-GIF button handled in
     * onClick.
     */
    private void setupActionBar() {
        actionBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBar.showCameraList(v);
            }
        });
        actionBar.setRightActionClickListener(this);
        actionBar.setOnSelectCameraItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionBar.selectCamera(position);
                // Restarts the loader so the list is filtered by the newly selected camera's uid.
                reloadVideos();
            }
        });
    }

    private void onEverydayTabClick() {
        setHomeAsUp(false);
    }

    /**
     * A lastFetchTime of 0 means resume from the saved preference, and any other value is a page
     * cursor from onComplete. For example, a first call with 0 reads last_video_fetch_time. If the
     * answer holds 200 items, the 200th item's updatedTime T is saved and fetchVideos(T) is
     * called.
     */
    private synchronized void fetchVideos(long lastFetchTime) {
        if (lastFetchTime == 0)
            lastFetchTime = PreferenceUtils.getLong(context, "last_video_fetch_time");
        ApiClient.getInstance(context).getGifVideos(null, null, null, lastFetchTime, null, this);
    }

    /**
     * Every event goes to category picture_of_the_day_flow with action "event", and the given
     * string becomes the label.
     */
    private void trackEvent(String action) {
        new Analytics.AnalyticsBuilder()
                .setCategory("picture_of_the_day_flow")
                .setAction("event")
                .setLabel(action)
                .build()
                .send();
    }

    /**
     * Request code 2 matches the startActivityForResult call in onClick. The list is refetched
     * only when the result carries the video_updated extra set to true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("PhotoViewerAvitvity.video_updated", false)) {
                    Log.i(TAG, "onActivityResult : Video update");
                    fetchVideos(0);
                }
            }
        }
    }

    /**
     * Gathers the object ids of the locally stored videos and asks the server for its oldest data
     * on them. Nothing is sent when there are none, and the answer is handled by the "oldest"
     * branch of onComplete.
     */
    private void syncVideos() {
        List<String> ids = BabyCameraManager.getInstance(getActivity()).getObjectIds(LollipopContent.BabyVideo.CONTENT_URI);
        if (ids.size() > 0) {
            ApiClient.getInstance(getActivity()).getOldest("gif_video", ids, this);
        }
    }

    /**
     * apiType tells apart the three requests this fragment issues: getGifVideos, updateGifVideo
     * and oldest.
     */
    @Override
    public void onComplete(String apiType, Object result) {
        Log.d(TAG, "onGetGifVideoComplete, apiType is " + apiType);
        if ("getGifVideos".equals(apiType)) {
            org.a.c_2 response = (org.a.c_2) result;

            if (ApiResponseParser.getError(response) == null) {
                List<LollipopContent.BabyVideo> items = ApiResponseParser.parseBabyVideos(response);

                // A full page means more videos may be waiting on the server
                if (items.size() == 200L) {
                    // For example, a page of exactly 200 items saves the last item's updatedTime
                    // and requests the next page from it. A page of 150 stops paging and runs
                    // syncVideos instead.
                    long lastFetchTime = items.get(items.size() - 1).updatedTime;
                    PreferenceUtils.putLong(context, "last_video_fetch_time", lastFetchTime);
                    fetchVideos(lastFetchTime);
                } else {
                    syncVideos();
                }

                if (items.size() > 0) {
                    // Each non-empty page gets its own insert task, run through executeParallel
                    // and sharing taskHandler.
                    fetchTask = new BabyVideoInsertTask(context, items, taskHandler);
                    fetchTask.executeParallel();
                }
            }

            // This also runs when the response carries an error, so the refresh spinner is cleared
            // either way.
            fetching = false;
            refreshLayout.setRefreshing(false);
        } else if ("updateGifVideo".equals(apiType)) {
            fetchVideos(0);
        } else if ("oldest".equals(apiType)) {
            // parseOldest can yield null, in which case nothing is written.
            Map<String, Long> oldestObjects = ApiResponseParser.parseOldest((org.a.c_2) result);
            if (oldestObjects != null) {
                BabyCameraManager.getInstance(getActivity()).updateOldest(LollipopContent.BabyVideo.CONTENT_URI, oldestObjects);
            }
        }
    }

    /**
     * Only getGifVideos failures reset the refresh state. Failures of the other two calls change
     * nothing.
     */
    @Override
    public void onError(String apiType, VolleyError error) {
        if ("getGifVideos".equals(apiType)) {
            fetching = false;
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * restartLoader discards any existing loader with this id, so a changed camera uid takes
     * effect. onCreateLoader reads the uid back under key_camera_uid.
     */
    private void reloadVideos() {
        Bundle args = new Bundle();
        args.putString("key_camera_uid", actionBar.getCameraUid());
        getLoaderManager().restartLoader(1006, args, this);
    }

    @Override
    public @NonNull Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // reloadVideos is the only place a loader is started and it always passes a bundle, so
        // args is set here.
        return new GifVideoListCursorLoader(context, args.getString("key_camera_uid"));
    }

    /**
     * An empty cursor shows the no-GIF text and leaves the list empty.
     */
    public void showCursorVideos(@NonNull Loader<Cursor> loader, Cursor data) {
        noGifText.setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);
        videos.clear();
        // Rewinds to before the first row, so every row is read even if the cursor's position was
        // moved before this call.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            BabyVideo itemVideo = new BabyVideo();
            itemVideo.restore(data);
            videos.add(itemVideo);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The cursor is going away, so the rows copied from it are dropped.
     */
    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        videos.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.tab_everyday: //Home as up
                onEverydayTabClick();
                break;
            case R.id.right_action: // make GIF video
                Intent intent = new Intent(context, PhotoSelectorActivity.class);
                intent.putExtra("PhotoSelectorActivity.CAMERA_UID", actionBar.getCameraUid());
                // Passes the selected camera's uid. Request code 2 lets onActivityResult refetch
                // once a video has been made.
                startActivityForResult(intent, 2);

                //Tracker
                trackEvent("make_mov");
                break;

            default:

                break;
        }
    }
}
