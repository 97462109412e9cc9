/*
 * Lists the user's cameras from the local provider and refreshes them from the server. A
 * CursorLoader with id 1007 feeds DeviceCursorAdapter. loadCameras fetches the camera list through
 * ApiClient, hands a successful result to CamerasSyncTask, and restarts the loader so the list is
 * queried again. Tapping a row opens that camera's device screen. The toolbar's add action, shown
 * only when PreferenceUtils.canAddCamera allows it, starts camera setup, and an empty list shows a
 * view with a shop link.
 */
package com.teltavio.lollipop.settings;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.apis.ResponseError;
import app.network.ApiException;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import com.teltavio.lollipop.provider.CamerasSyncTask;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.utils.IntentFactory;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.parse.ParseUser;

import org.json.JSONObject;

public class DeviceManagerActivity extends AppCompatActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = DeviceManagerActivity.class.getSimpleName();
    private View emptyView;
    private DeviceCursorAdapter adapter;
    private ActionBarHelper toolbar;

    private void loadCameras() {
        // Without a logged-in user there is nothing to fetch, and the loader lists all cameras
        // unfiltered.
        if (ParseUser.getCurrentUser() == null) {
            return;
        }
        ApiClient.getInstance(this).getCameras(new ParseResultCallback() {
            @Override
            public void onSuccess(String cmd, Object result) {
                switch (cmd) {
                    case "getCameras": {
                        JSONObject jsonResult = (JSONObject) result;
                        ResponseError error = ApiResponseParser.parseError(jsonResult);
                        if (error == null) {
                            new CamerasSyncTask(DeviceManagerActivity.this, jsonResult, null).executeTask();
                        } else {
                            Log.w(TAG, "getCameras error! error = " + error.message);
                        }
                        // Restarted after every successful reply, whether or not it parsed as an
                        // error, so the list is queried again. onFailure leaves the current list
                        // as it is.
                        getSupportLoaderManager().restartLoader(1007, null, DeviceManagerActivity.this);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(String cmd, ApiException error) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == toolbar.getLeftActionView()) {
            onBackPressed();
        } else if (view == toolbar.getRightActionView()) {
            Intent intent = new Intent(DeviceManagerActivity.this, CameraSetupActivity.class);
            intent.putExtra("CameraSetupActivity.setup_type", 4);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);

        toolbar = new ActionBarHelper(this, findViewById(R.id.toolbar_main));
        toolbar.setTitle(R.string.my_device);
        toolbar.setLeftActionIcon(R.drawable.ic_back);
        toolbar.setLeftActionClickListener(this);

        // Without this the right action gets no icon or listener, so adding a camera is
        // unavailable from this screen.
        if (PreferenceUtils.canAddCamera(this)) {
            toolbar.setRightActionIcon(R.drawable.ic_add);
            toolbar.setRightActionClickListener(this);
        }

        emptyView = findViewById(R.id.empty_view_content);
        ListView listView = (ListView) findViewById(R.id.cameras_list);
        View emptyListView = findViewById(R.id.empty_view_list);
        TextView purchaseLinkView = (TextView) emptyListView.findViewById(R.id.link);
        final String url = getResources().getString(R.string.shop_url);
        // The link text is rendered from HTML, but the click listener below opens the shop URL
        // itself with ACTION_VIEW in a new task.
        String linkStr = "<a href=\"" + url + "\">" + getResources().getString(R.string.shop_now) + "</a>";
        purchaseLinkView.setText(Html.fromHtml(linkStr));
        purchaseLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        // The list shows emptyListView, with its shop link, while the adapter has no rows.
        listView.setEmptyView(emptyListView);

        adapter = new DeviceCursorAdapter(this, null);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position; the adapter maps it to the camera id that the device
                // screen needs.
                startActivity(IntentFactory.NavigationIntents.createDeviceIntent(DeviceManagerActivity.this, adapter.getCameraId(i)));
            }
        });

        // initLoader reuses an existing loader 1007 across recreation; loadCameras then starts a
        // server refresh on each create.
        getSupportLoaderManager().initLoader(1007, null, this);

        loadCameras();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle bundle) {
        // With no logged-in user, the provider's cameras are listed unfiltered, newest first.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) {
            return new CursorLoader(
                    this,
                    LollipopContent.BabyCamera.CONTENT_URI,
                    LollipopContent.BabyCamera.COLUMNS,
                    null,
                    null,
                    "created_time desc"
            );
        }
        String loginUserUid = currentUser.getObjectId();
        // Example: for uid abc, an owned row makes user_uid == 'abc' true (1) and sorts first
        // under desc. Shared rows, matched by admins containing abc, score 0 and follow. Each
        // group is ordered newest first.
        String sortOrder = "user_uid == '" + loginUserUid + "' desc, created_time desc";
        return new CursorLoader(
                this,
                LollipopContent.BabyCamera.CONTENT_URI,
                LollipopContent.BabyCamera.COLUMNS,
                "user_uid=? or admins like ?",
                new String[] {loginUserUid, "%" + loginUserUid + "%"},
                sortOrder //user_uid == 'account uid': owner camera > admins like 'account uid':shared camera
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // emptyView is visible when the cursor has at least one row, and gone for a null or empty
        // cursor; the list's own empty view covers the no-row case.
        emptyView.setVisibility(cursor != null && cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
        // swapCursor doesn't close the previous cursor; the loader owns and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
}
