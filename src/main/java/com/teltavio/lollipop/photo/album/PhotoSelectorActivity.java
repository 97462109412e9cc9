/*
 * Lets the user choose between five and fifty photos and turns them into a GIF video. In browse
 * mode it shows an expandable album list fed by a cursor loader, plus a horizontal strip of chosen
 * photos. In selection mode it shows a grid of only the chosen photos. selectedPhotos and
 * selectedMap hold the selection and are handed to the adapters, so every change must update both
 * and then notify the affected adapters. Next first checks the count and enters selection mode;
 * pressed again, it runs a GifEncodeTask whose callbacks drive a progress dialog and open the
 * preview screen.
 */
package com.teltavio.lollipop.photo.album;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.network.ApiException;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.ActionBarHelper;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.api.QueryBuilder;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.utils.ScreenHeightUtil;
import com.teltavio.lollipop.utils.PermissionUtil;
import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.utils.FileUtil;
import com.teltavio.lollipop.provider.BaseFetchTask;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.videoencode.EncodeFrame;
import com.teltavio.lollipop.videoencode.GifEncodeTask;
import com.teltavio.lollipop.videoencode.PhotoItem;
import com.teltavio.lollipop.videoencode.FaceDetectorHelper;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectorActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, ParseResultCallback,
                PhotoSelectedRecyclerAdapter.RemoveListener, GifEncodeTask.Listener {

    private static final String TAG = "PhotoSelectorActivity";

    private static final int PHOTO_CURSOR_LOADER_TIME_ALBUM = 1008;
    private static final int REQUEST_ID_GIF_VIEW = 3;

    // Request code for start the external image picker intent
    private static final int REQUEST_ID_PICK_IMAGES_LOLLIPOP = 4;
    private static final int REQUEST_ID_PICK_IMAGES_KITKAT = 5;

    private static final int PERMISSION_REQURST_CODE_PHOTO = 100;
    private static final int PERMISSION_REQURST_CODE_GMS = 101;

    /**
     * Set from the GIF preview screen's result and always returned to the caller by finish().
     */
    private boolean videoUpdated = false;
    private String cameraUid;
    private PhotoFetchTask fetchTask;

    private PhotoGalleryGroupCursorLoader loader = null;
    /**
     * The same TaskLock instance is passed to both PhotoFetchTask and GifEncodeTask.
     */
    private AsyncTaskBase.TaskLock listOptions = new AsyncTaskBase.TaskLock();
    private DataSample selectorAdapter;
    private AlbumAdapter albumAdapter;
    private PhotoSelectedRecyclerAdapter selectedAdapter;
    /**
     * False means browse mode (album list and strip), true means selection mode (grid of chosen
     * photos, where Next makes the GIF); every view toggle and click branch reads this flag.
     */
    private boolean selectionMode = false;

    private RecyclerView selectedRecycler;
    private ExpandableListView timeList;
    private View sortHeader;
    private Button sortButton;
    private View albumHeader;
    private View internalPhotoButton;

    private ActionBarHelper actionBar;
    private GridView gridView;
    private int thumbSize;
    /**
     * List order is the frame order passed to the encoder; the list may hold several items that
     * share an id.
     */
    private final List<PhotoItem> selectedPhotos = new ArrayList<PhotoItem>();
    /**
     * Keyed by String.valueOf(id). Picked images all get id -1, so three picks give three list
     * entries but one map entry under "-1", holding the last one.
     */
    private final Map<String, PhotoItem> selectedMap = new HashMap<String, PhotoItem>();

    private Dialog progressDialog;
    private ProgressBar progressBar;
    private GifEncodeTask gifTask;

    /**
     * Checked by async callbacks (fetch result, GIF done, progress) so they skip UI work once the
     * activity is gone.
     */
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);

        setupActionBar();

        // Parse the intent.
        Intent intent = getIntent();
        // Null when the extra is missing; the value goes into the album filter and the GIF cache
        // data.
        cameraUid = intent.getStringExtra("PhotoSelectorActivity.CAMERA_UID");

        sortHeader = (View) findViewById(R.id.sort_by_time_header);
        sortButton = (Button) findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(this);

        timeList = (ExpandableListView) findViewById(R.id.photo_selector_time_list);

        albumHeader = (View) findViewById(R.id.select_from_album_header);
        internalPhotoButton = (View) findViewById(R.id.select_internal_photo);
        internalPhotoButton.setOnClickListener(this);

        selectedRecycler = (RecyclerView) findViewById(R.id.selected_photo_recycler_view);

        // Use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.photo_gallery_item_margin);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(0, spacing, 0, 0);
        selectedRecycler.addItemDecoration(itemDecoration);

        gridView = (GridView) findViewById(R.id.photo_selector_grid);
        int margins = getResources().getDimensionPixelSize(R.dimen.photo_gallery_item_margin);
        // Four columns with three gaps: with a 1080 px display width and an 8 px margin, (1080 -
        // 24) / 4 = 264 px; the integer division drops any remainder.
        thumbSize = (PreferenceUtils.getDisplayWidth(this) - 3 * margins) / 4;

        // Must run after thumbSize is computed and the views are found, because the adapters and
        // the strip height are built from them.
        setupViews();

        timeList.setVisibility(View.VISIBLE);

        // Started after setupViews because onLoadFinished passes the cursor to albumAdapter, which
        // must already exist.
        getSupportLoaderManager().initLoader(PHOTO_CURSOR_LOADER_TIME_ALBUM, null, this);
    }

    private void setupActionBar() {
        View actionBarLayout = findViewById(R.id.action_bar_layout);
        actionBar = new ActionBarHelper(this, actionBarLayout);
        actionBar.setLeftActionIcon(R.drawable.btn_back02_bg);
        actionBar.setLeftActionClickListener(this);

        // Both modes use Next as the right action with this activity as its listener; only the
        // title differs.
        if (selectionMode == false) {
            actionBar.setTitle(R.string.gif_video_select_pictures_action_bar_title);
            actionBar.setRightActionText(R.string.common_next);
            actionBar.setRightActionClickListener(this);
        } else {
            actionBar.setTitle(R.string.gif_video_selected_pictures_action_bar_title);
            actionBar.setRightActionText(R.string.common_next);
            actionBar.setRightActionClickListener(this);
        }
    }

    private void setupViews() {

        selectionMode = false;

        selectorAdapter = new DataSample(this, selectedPhotos, thumbSize);
        gridView.setAdapter(selectorAdapter);
        gridView.setOnItemClickListener(this);

        albumAdapter = new AlbumAdapter(this, selectedMap, null, null, thumbSize);
        albumAdapter.setChildrenItemClickListener(this);
        // Limits album rows to this camera's uid and to rows whose photo_type has the bit of value
        // 2 set.
        albumAdapter.setFilter("camera_uid=? and photo_type&2=2", new String[] {
                cameraUid
        });
        albumAdapter.viewMode = 3;
        timeList.setAdapter(albumAdapter);

        selectedAdapter = new PhotoSelectedRecyclerAdapter(this, selectedPhotos, thumbSize, this);
        selectedRecycler.setAdapter(selectedAdapter);

        int margins = getResources().getDimensionPixelSize(R.dimen.photo_selected_layout_margin);
        // The strip is one thumbnail tall plus the margin, and the same margin is used below it.
        int height = thumbSize + margins;

        LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) selectedRecycler.getLayoutParams();
        laParams.height = height;
        laParams.bottomMargin = margins;
        selectedRecycler.setLayoutParams(laParams);

        selectedRecycler.setHorizontalScrollBarEnabled(false);

        // First server pass: no exclusions and a strict "$gt" comparison on the stored fetch time.
        loadUpdatedPhotos(null, false);
    }

    /**
     * Builds a where-map from the stored last fetch time. With include false it asks for updatedAt
     * > T. With include true it asks for updatedAt >= T with objectId not in excludedIds, so
     * records sharing T that were already fetched are not returned again. For example, if ids a
     * and b were just fetched at T, the next query is updatedAt $gte T and objectId $nin [a, b].
     * The response arrives through this activity's onSuccess and onFailure.
     */
    private void loadUpdatedPhotos(ArrayList<String> excludedIds, boolean include) {
        long lastFetchTime = PreferenceUtils.getLongPreference(this, "last_photo_fetch_time");

        String operatorName;
        Map<String, Object> excludedPhotos = new HashMap<String, Object>();
        if (include) {
            operatorName = "$gte";
            Map<String, Object> excludeMap = new HashMap<String, Object>();
            excludeMap.put("$nin", new org.json.JSONArray(excludedIds));
            excludedPhotos.put("objectId", QueryBuilder.toQuery(excludeMap));
        } else {
            operatorName = "$gt";
        }
        excludedPhotos.put("updatedAt", QueryBuilder.toQuery(operatorName, lastFetchTime));

        ApiClient.get(this).query(null, null, null, "updatedAt", String.valueOf(500L), null, excludedPhotos, this);
    }

    @Override
    public void finish() {
        // Every exit, including back, reports RESULT_OK with the video_updated flag.
        Intent data = new Intent();
        data.putExtra("PhotoViewerAvitvity.video_updated", videoUpdated);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;

        // A dialog still showing at destroy is dismissed, for instance while a GIF is still
        // encoding.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (albumAdapter != null) {
            albumAdapter.release();
        }
    }

    /**
     * Returns true only when a detector was created, it is not operational, and Play services
     * reports SERVICE_VERSION_UPDATE_REQUIRED. Any other case returns false, which lets the GIF be
     * made without the prompt. The detector is released on every path by the finally block.
     */
    private boolean checkGmsAvailable() {
        FaceDetector faceDetector = FaceDetectorHelper.create(this);
        try {
            if (faceDetector != null && !faceDetector.isOperational()) {
                int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
                Log.d(TAG, "isGooglePlayServicesAvailable= " + ret);
                if (ret != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        } finally {
            if (faceDetector != null) {
                faceDetector.release();
            }
        }
    }

    /**
     * checkGms is true on the first attempt and false after the user dismisses the update prompt,
     * which stops the prompt from showing again.
     */
    private void makeGif(boolean checkGms) {

        if (checkGms && checkGmsAvailable()) {
            showGmsUpdateDialog();
            return;
        }

        showProgressDialog();

        // One EncodeFrame per selected photo, in selection order.
        List<EncodeFrame> encodeFrames = collectVideoItems();

        if (encodeFrames.size() == selectedPhotos.size()) {

            InputStream is = getResources().openRawResource(R.raw.gif_audio);
            gifTask = new GifEncodeTask(this, encodeFrames, is, listOptions, this);
            gifTask.execute();
        } else {
            DialogUtils.showMessage(this, R.string.gif_video_select_photos_error_text);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private List<EncodeFrame> collectVideoItems() {
        List<EncodeFrame> encodeFrames = new ArrayList<EncodeFrame>();
        int size = selectedPhotos.size();
        for (int i = 0; i < size; i++) {
            PhotoItem photo = selectedPhotos.get(i);
            encodeFrames.add(photo.toEncodeFrame());
        }

        return encodeFrames;
    }

    private void showGmsUpdateDialog() {
        ConfirmDialog.Builder builder = DialogUtils.createConfirm(this, R.string.gif_video_gms_require_update_dialog_text);

        builder.setNegativeButton(R.string.gif_video_ignore_gms_update_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Ignoring the update runs the encode anyway, skipping the services check.
                makeGif(false);
            }
        });

        builder.setPositiveButton(R.string.gif_video_agree_gms_update_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store page for Play services; this path does not start the encode.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                dialog.dismiss();
            }
        });

        ConfirmDialog dialog = builder.build();
        dialog.show();
    }

    private void showProgressDialog() {
        progressDialog = new Dialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.progress_dialog_with_icon_and_text,
                (ViewGroup) findViewById(R.id.progress_dialog_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        // Encoder progress values are applied as given on this 0 to 100 scale, and onGifCreated
        // fills the bar to its max.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        text.setText(getResources().getString(R.string.gif_video_select_photo_making_gif_text));

        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(layout);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        progressDialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(progressDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        progressDialog.show();
        // Applied after show(), so the shown window is resized to fill the screen both ways.
        progressDialog.getWindow().setAttributes(lp);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> result = null;
        switch (id) {
            case PHOTO_CURSOR_LOADER_TIME_ALBUM:
                // The loader is keyed by the action bar's camera uid and limited to photo type 2.
                loader = new PhotoGalleryGroupCursorLoader(this, actionBar.getCameraUid());
                loader.filterByPhotoType(2);
                result = loader;
                break;
        }

        // Any other id gets a null loader.
        return result;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        onGalleryLoaded(loader, (Cursor) data);
    }

    public void onGalleryLoaded(androidx.loader.content.Loader loader, Cursor data) {
        if (loader.getId() == PHOTO_CURSOR_LOADER_TIME_ALBUM) {
            // The new cursor replaces the album list's groups; onLoaderReset sets null so the
            // adapter stops using the old cursor.
            albumAdapter.setGroupCursor(data);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        if (loader.getId() == PHOTO_CURSOR_LOADER_TIME_ALBUM) {
            albumAdapter.setGroupCursor(null);
        }
    }

    @Override
    public void onSuccess(String apiType, Object response) {

        Log.d("TAG", "onGetPhotosComplete, apiType is " + apiType);

        if ("getPhotos".equals(apiType)) {
            org.json.JSONObject body = (org.json.JSONObject) response;

            // Only an error-free getPhotos response starts a fetch task; any other response, and
            // every failure, is ignored.
            if (ApiResponseParser.getError(body) == null) {
                fetchTask = new PhotoFetchTask(this, body, listOptions);
                fetchTask.execute();

            }
        } else if ("createGifVideo".equals(apiType)) {
        }
    }

    @Override
    public void onFailure(String apiType, ApiException error) {
    }

    /**
     * An inner class, so it can read destroyed and call loadUpdatedPhotos. Each pass that reports
     * a positive result queries again with include true and excludes the ids just written, forming
     * a loop that ends on a zero result or once the activity is destroyed.
     */
    class PhotoFetchTask extends BaseFetchTask {

        public PhotoFetchTask(Context context, org.json.JSONObject response, AsyncTaskBase.TaskLock listOptions) {
            super(context, response, listOptions);
        }

        @Override
        protected void onResult(Integer result) {
            if (result > 0) {
                // If this activity has been destroyed, we should skip querying cached photos.
                if (!destroyed) {
                    loadUpdatedPhotos(updatedIds, true);
                }
            }
        }

    }

    /**
     * Packs the camera id, flags and preview file into a map and opens the preview screen for the
     * new file. It fills the bar, then dismisses the progress dialog.
     */
    @Override
    public void onGifCreated(String fileUrl, String previewFileUrl) {
        if (destroyed) {
            return;
        }
        Map<String, Object> cacheData = new HashMap<String, Object>();

        cacheData.put("camera_id", cameraUid);
        cacheData.put("delete_flag", false);
        cacheData.put("favorite", false);
        cacheData.put("preview_file", previewFileUrl);

        Intent intent = ScreenHeightUtil.buildIntent(PhotoSelectorActivity.this,
                GifPreviewVideoPlayerActivity.class,
                3,
                fileUrl,
                true);
        Bundle bundle = intent.getExtras();
        // HashMap is Serializable, and the values put here are strings and booleans.
        bundle.putSerializable("GifVideoPlayerActivity.GIF_CREATE_DATAS", (Serializable) cacheData);
        intent.putExtras(bundle);

        if (progressBar != null) {
            progressBar.setProgress(progressBar.getMax());
        }
        startActivityForResult(intent, REQUEST_ID_GIF_VIEW);
        progressDialog.dismiss();
    }

    @Override
    public void onProgress(final int progress) {
        // Posted to the UI thread so progress can be reported from any thread; the destroyed check
        // runs when the post executes.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ID_GIF_VIEW:
                    videoUpdated = data.getBooleanExtra("PhotoViewerAvitvity.video_updated", false);
                    // When the preview reports an update this screen closes too, passing the flag
                    // up through finish().
                    if (videoUpdated) finish();
                    break;
                case REQUEST_ID_PICK_IMAGES_LOLLIPOP:
                case REQUEST_ID_PICK_IMAGES_KITKAT:
                    // Multiple picks arrive as ClipData and a single pick as getData(). Each
                    // becomes a PhotoItem with id -1 that appears only in the strip.
                    if (data.getClipData() != null) {
                        ClipData cd = data.getClipData();
                        for (int i = 0; i < cd.getItemCount(); i++) {
                            ClipData.Item item = cd.getItemAt(i);
                            Uri uri = item.getUri();
                            String localPath = FileUtil.getFilePath(PhotoSelectorActivity.this, uri);
                            PhotoItem photoItem = new PhotoItem(-1, uri.toString(), localPath, null, -1);
                            addSelected(photoItem);
                        }
                    } else if (data.getData() != null) {
                        Uri uri = data.getData();
                        String localPath = FileUtil.getFilePath(PhotoSelectorActivity.this, uri);
                        PhotoItem photoItem = new PhotoItem(-1, uri.toString(), localPath, null, -1);
                        addSelected(photoItem);
                    }
                    selectedAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // A denial is ignored; a grant resumes the action that asked for the permission.
        if (PermissionUtil.isGranted(permissions, grantResults)) {
            switch (requestCode) {
                case PERMISSION_REQURST_CODE_PHOTO:
                    pickImages();
                    break;
                case PERMISSION_REQURST_CODE_GMS:
                    makeGif(true);
                    break;
            }
        }
    }

    /**
     * Back leaves the screen from browse mode, but from selection mode it only returns to browse
     * mode.
     */
    private void onLeftAction() {
        if (selectionMode == false) {
            finish();
        } else {
            selectionMode = false;
            toggleViews();
        }
    }

    /**
     * Browse mode shows the album list, album header and strip and hides the grid and sort header;
     * selection mode does the opposite. setupActionBar is rerun each time so the title matches the
     * mode.
     */
    private void toggleViews() {
        if (selectionMode == false) {
            sortHeader.setVisibility(View.GONE);
            timeList.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);

            albumHeader.setVisibility(View.VISIBLE);
            selectedRecycler.setVisibility(View.VISIBLE);

            setupActionBar();
            albumAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        } else {
            sortHeader.setVisibility(View.VISIBLE);
            timeList.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            albumHeader.setVisibility(View.GONE);
            selectedRecycler.setVisibility(View.GONE);

            setupActionBar();
            selectorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Accepts 5 to 50 photos inclusive: 4 shows the not-enough message, 51 the too-many message,
     * and 5 switches to selection mode.
     */
    private void onNextAction() {
        int size = selectedPhotos.size();

        if (size < 5) {
            DialogUtils.showMessage(this,
                    getString(R.string.gif_video_select_photos_not_enough_text, 5));
        } else if (size > 50) {
            DialogUtils.showMessage(this,
                    getString(R.string.gif_video_select_photos_too_many_text, 50));
        } else if (selectionMode == false) {
            selectionMode = true;
            toggleViews();
        }
    }

    private void pickImages() {
        String title = getResources().getString(R.string.gif_video_select_pictures_action_bar_title);
        Intent chooserIntent = new Intent();
        // Below API 19 it uses ACTION_GET_CONTENT, otherwise ACTION_OPEN_DOCUMENT with the
        // openable category. onActivityResult handles both request codes the same way.
        if (Build.VERSION.SDK_INT < 19) {
            chooserIntent.setType("image/*");
            chooserIntent.setAction(Intent.ACTION_GET_CONTENT);
            chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            chooserIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            startActivityForResult(Intent.createChooser(chooserIntent, title), REQUEST_ID_PICK_IMAGES_LOLLIPOP);
        } else {
            chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
            chooserIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            chooserIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            chooserIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(chooserIntent, title), REQUEST_ID_PICK_IMAGES_KITKAT);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_action:
                onLeftAction();
                break;

            case R.id.right_action:
                if (selectionMode) {
                    // The encode starts at once only when requestIfNeeded returns true;
                    // onRequestPermissionsResult handles the same code and starts it on grant.
                    if (PermissionUtil.requestIfNeeded(this, PERMISSION_REQURST_CODE_GMS)) {
                        makeGif(true);
                    }
                } else {
                    onNextAction();
                }
                break;

            case R.id.sort_btn:
                if (selectionMode) {
                    // Sorting applies only to the grid, which is visible only in selection mode.
                    selectorAdapter.toggleSort();
                    selectorAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.select_internal_photo:
                if (PermissionUtil.requestIfNeeded(this, PERMISSION_REQURST_CODE_PHOTO)) {
                    pickImages();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In browse mode the row id is looked up in the map first. The same instance is then
        // toggled, so removeSelected drops the object already in the list. Otherwise the photo is
        // restored from the database by id.
        if (selectionMode == false) {
            PhotoItem photoItem = selectedMap.containsKey(String.valueOf(id)) ?
                    selectedMap.get(String.valueOf(id)) :
                    PhotoItem.fromPhoto(LollipopContent.BabyPhoto.restoreById(this, id), position);

            toggleSelection(photoItem, view);
        } else {
            // In selection mode the grid position is used directly as an index into
            // selectedPhotos.
            PhotoItem item = selectedPhotos.get(position);
            handleItemTap(item, view);
        }
    }

    @Override
    public synchronized void onRemove(int position) {
        try {
            PhotoItem photo = selectedPhotos.get(position);
            long id = photo.getId();
            if (photo != null) {
                selectedPhotos.remove(photo);
                selectedMap.remove(String.valueOf(id));

                // The album cell stored when the photo was selected; its icon and mask are cleared
                // so the album list stops showing it as selected.
                View photoView = photo.getView();
                if (photoView != null) {
                    ImageView selectIcon = (ImageView) photoView.findViewById(R.id.photo_select_icon);
                    View selectMask = (View) photoView.findViewById(R.id.photo_select_mask);
                    // The album list is refreshed only when the icon was still visible or the
                    // photo's timestamp is 0.
                    if (selectIcon.getVisibility() == View.VISIBLE || photo.getTimestamp() == 0) {
                        albumAdapter.notifyDataSetChanged();
                    }
                    selectIcon.setVisibility(View.INVISIBLE);
                    selectMask.setVisibility(View.GONE);
                }
                selectedAdapter.notifyDataSetChanged();
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * The icon's visibility is the selection state: invisible means select and remember the cell
     * on the item, otherwise deselect. A cell without the icon changes nothing, but the strip is
     * still refreshed.
     */
    private void toggleSelection(PhotoItem photoItem, View view) {
        ImageView selectIcon = (ImageView) view.findViewById(R.id.photo_select_icon);
        View selectMask = (View) view.findViewById(R.id.photo_select_mask);
        if (selectIcon != null) {
            if (selectIcon.getVisibility() == View.INVISIBLE) {
                selectIcon.setVisibility(View.VISIBLE);
                selectMask.setVisibility(View.VISIBLE);
                photoItem.setView(view);
                addSelected(photoItem);
            } else {
                selectIcon.setVisibility(View.INVISIBLE);
                selectMask.setVisibility(View.GONE);
                removeSelected(photoItem);
            }
        }

        selectedAdapter.notifyDataSetChanged();
    }

    private void handleItemTap(PhotoItem item, View view) {
        // Removal keeps at least five photos: with 6 selected a tap removes one, leaving 5; with 5
        // selected it shows the not-enough message instead.
        if (selectedPhotos.size() <= 5) {
            DialogUtils.showMessage(this,
                    getString(R.string.gif_video_select_photos_not_enough_text, 5));
            return;
        }
        DataSample.ItemTag tag = (DataSample.ItemTag) view.getTag();
        if (tag != null) {
            removeSelected(item);
        }
        selectorAdapter.notifyDataSetChanged();
    }

    /**
     * The list appends even if an entry with the same id exists, while the map replaces the
     * earlier entry under that key.
     */
    private void addSelected(PhotoItem photoItem) {
        selectedPhotos.add(photoItem);
        selectedMap.put(String.valueOf(photoItem.getId()), photoItem);
    }

    /**
     * The map entry is removed by id key, and the list entry by the list's remove, which drops the
     * first element equal to the item.
     */
    private void removeSelected(PhotoItem photoItem) {
        selectedMap.remove(String.valueOf(photoItem.getId()));
        selectedPhotos.remove(photoItem);
    }
}
