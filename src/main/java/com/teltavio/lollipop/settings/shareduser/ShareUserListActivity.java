/*
 * Shows the users a camera is shared with and opens the add or edit screen for them. onCreate
 * checks the camera uid extra, builds the RecyclerView with a clickable header row, and starts a
 * cursor loader for that camera's share users, whose results reach the adapter through
 * onLoadFinished. Each onResume asks the server for the shared-user list, and a successful reply
 * is handed to a ShareUserSyncTask tracked by requestTracker, which onDestroy cancels. Delete or
 * update replies trigger a fresh list request.
 */
package com.teltavio.lollipop.settings.shareduser;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserItem;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.adapter.ShareUserAdapter;
import messaging.CameraStatus;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.provider.ShareUserSyncTask;
import com.teltavio.lollipop.data.Resource;
import com.teltavio.lollipop.loader.CameraShareUserLoader;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import toast.ToastHolder;
import app.repository.CameraRepository;

import org.json.JSONObject;

public class ShareUserListActivity extends AppCompatActivity implements View.OnClickListener, ParseResultCallback, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ShareUserListActivity.class.getSimpleName();
    private String cameraUid = null;
    private LollipopContent.BabyCamera camera = null;
    private CameraShareUserLoader cursorLoader;

    private ShareUserAdapter adapter;

    /**
     * Tracks the sync tasks started from API replies so that onDestroy can cancel them all.
     */
    private AsyncTaskBase.TaskLock requestTracker = new AsyncTaskBase.TaskLock();

    private ActionBarHelper toolbar;
    /**
     * Last cached camera status from the repository, or null when none is cached; it is handed to
     * the adapter when the adapter is created.
     */
    private CameraStatus cachedValue = null;

    /**
     * Sends a new request for the shared-user list, with this activity receiving the reply.
     */
    private void registerApiCallback() {
        ApiClient.getInstance(this).getSharedUsers(this);
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar's left action is wired to this listener, and it closes the screen.
        if (view == toolbar.getLeftActionView()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_user_list);

        Intent intent = getIntent();
        // If the camera uid extra is missing, or no local camera matches it, the screen shows a
        // not-found toast and finishes before any view setup.
        if (!intent.hasExtra("ShareUserListActivity.camera_uid")) {
            ToastHolder.showToast(this, R.string.snack_camera_is_not_existing);
            finish();
            return;
        }
        cameraUid = intent.getStringExtra("ShareUserListActivity.camera_uid");

        // look up the camera
        camera = LollipopContent.BabyCamera.getByUid(this, cameraUid);
        if (camera == null) {
            ToastHolder.showToast(this, R.string.snack_camera_is_not_existing);
            finish();
            return;
        }

        View toolbarView = findViewById(R.id.toolbar);
        toolbar = new ActionBarHelper(this, toolbarView);
        toolbar.setTitle(camera.name);

        toolbar.setLeftActionIcon(R.drawable.selector_toolbar_close);
        toolbar.setLeftActionClickListener(this);

        // Looks up the repository map by uid through a raw cast; when there is no entry,
        // cachedValue stays null.
        Resource<CameraStatus> cachedResource = (Resource) CameraRepository.getInstance(getApplicationContext()).getCameraResources().get(cameraUid);
        cachedValue = cachedResource != null ? cachedResource.getData() : null;

        setupRecyclerView();

        //Prepare to load
        Bundle bundle = null;
        // Loader id 1009 with no arguments; the camera uid reaches the loader through
        // onCreateLoader instead.
        Q().initLoader(1009, bundle, this);
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.share_user_list_activity_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, layoutManager.I());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.custom_divider_line));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // create header view for adding share user purpose
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header gets the item_add id so that the click listener can tell it apart from
        // share-user rows.
        View headerView = inflater.inflate(R.layout.view_item_share_user_list_header, recyclerView, false);
        headerView.setId(R.id.item_add);

        // The adapter starts with no cursor; rows appear when onLoadFinished hands one over.
        adapter = new ShareUserAdapter(this, null, cachedValue);
        adapter.addHeaderView(headerView);
        adapter.setItemOnClickListener(new ShareUserAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view) {
                if (view.getId() == R.id.item_add) {
                    openAddShareUser();
                } else {
                    // Rows other than the header carry their ShareUserItem as the view tag; clicks
                    // on views with any other tag are ignored.
                    if (view.getTag() instanceof ShareUserItem) {
                        ShareUserItem item = (ShareUserItem) view.getTag();
                        openEditShareUser(item);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void openAddShareUser() {
        Intent intent = new Intent(this, ShareUserSettingActivity.class);
        // Page type 2 with the camera uid opens the add flow; openEditShareUser passes type 1 with
        // the selected item instead.
        intent.putExtra(ShareUserSettingActivity.Companion.getTypePageKey(), 2);
        intent.putExtra(ShareUserSettingActivity.Companion.getExtraCameraUid(), cameraUid);
        startActivity(intent);
    }

    private void openEditShareUser(ShareUserItem item) {
        Intent intent = new Intent(this, ShareUserSettingActivity.class);
        intent.putExtra(ShareUserSettingActivity.Companion.getTypePageKey(), 1);
        intent.putExtra(ShareUserSettingActivity.Companion.getExtraShareInfo(), item);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels the tracked sync tasks before teardown.
        requestTracker.cancelAll();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastHolder.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is requested on every resume, so returning from the add or edit screen reloads
        // it.
        registerApiCallback();
    }

    @Override
    public void onApiResponse(String action, Object result) {
        switch (action) {
            case "getSharedUsers":
                JSONObject response = (JSONObject) result;
                // An error reply is dropped without feedback; only an error-free reply starts a
                // sync task.
                if (ApiResponseParser.getError(response) == null) {
                    ShareUserSyncTask task = new ShareUserSyncTask(this, response, requestTracker) {
                        @Override public void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            Log.d(TAG, "onSuccess");
                        }
                    };
                    task.execute(new Void[0]);
                }
                break;
            case "deleteSharedUser":
                // Deletes and updates request the full list again rather than editing it locally.
                registerApiCallback();
                ToastHolder.showLongToast(this, R.string.delete_share_user_success);
                break;
            case "updateSharedUser":
                registerApiCallback();
                break;
        }
    }

    @Override
    public void onApiError(String action, VolleyError error) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        cursorLoader = new CameraShareUserLoader(this, CameraShareUserLoader.QueryType.TYPE_QUERY_SHARE_USER_BY_CAMERA);
        cursorLoader.setCameraUid(cameraUid);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished");
        // Swaps the adapter to each new cursor the loader delivers.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter stops reading one that the loader is releasing.
        adapter.changeCursor((Cursor) null);
    }
}
