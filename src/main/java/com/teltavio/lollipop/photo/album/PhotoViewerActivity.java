/*
 * Shows a swipeable full-screen gallery of baby photos from the content provider, and lets the
 * user save, share or delete the photo on screen. onCreate reads the starting photo, position,
 * selection and sort order from the launch extras and hands them to PhotoViewerAdapter. It also
 * loads the first image's bitmap itself while a progress dialog blocks the screen. As pages
 * change, onPageSelected and onPhotoLoadFinished pull the current bitmap and PhotoView back from
 * the adapter, so currentBitmap follows the visible page. Deletes go to the server through
 * PhotoRequest callbacks tracked by uid in requestMap, and finish reports the photoUpdated flag
 * back as the result.
 */
package com.teltavio.lollipop.photo.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import app.api.ParseResultCallback;
import app.network.ApiException;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.apis.ResponseError;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.utils.FileUtil;
import com.teltavio.lollipop.util.ImageLoader;
import com.teltavio.lollipop.utils.PermissionUtil;
import com.teltavio.lollipop.utils.PreferenceUtils;
import toast.ToastHolder;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewerActivity extends Activity implements ViewPager.OnPageChangeListener,
        GestureDetector.OnDoubleTapListener, View.OnClickListener, PhotoViewerAdapter.OnPhotoLoadListener {
    private final int fragmentId = 0;
    /**
     * Photo now on screen. It is set from the launch extras, then reloaded from the adapter's
     * cursor on each page change, and it is the target of save, delete and the title.
     */
    private LollipopContent.BabyPhoto photo;

    /**
     * At most one dialog exists at a time: showProgress does nothing while this is non-null, and
     * hideProgress clears it. A second showProgress before hideProgress keeps the first message.
     */
    protected Dialog progressDialog;
    // A special observer to handle for onPhotoUpdated
    // every photo update request to server is treat as a "request", have a unique id
    // After request complete, do some post work on it
    private final Map<String, PhotoRequest> requestMap = new HashMap<String, PhotoRequest>();

    private ActionBarHelper actionBar;

    private ViewPager viewPager;
    private PhotoViewerAdapter adapter;

    /**
     * Row index in the adapter's cursor. It comes from the extras, is replaced by the adapter's
     * id-derived row when photo.id >= 0, is updated on each page selection, and is compared in
     * onPhotoLoadFinished.
     */
    private int position;
    /**
     * Query filter and sort direction handed to the adapter's provider query.
     */
    private String selection = "";
    private String[] selectionArgs = null;
    private boolean sortAscending = false;

    // full screen view
    private PhotoView photoView;
    // current bitmap instance used in PhotoView
    private Bitmap currentBitmap = null;

    private PhotoViewAttacher photoViewAttacher = null;

    // save image to local task
    private SavePhotoTask saveTask;

    // config for save photo task
    private AsyncTaskBase.TaskLock taskConfig = new AsyncTaskBase.TaskLock();

    /**
     * save photo task
     */
    class SavePhotoTask
            extends AsyncTaskBase<Void, Void, Void> {
        private final Context context;
        private final String url;
        private final String fileName;
        /**
         * Set only after the download and the media scan both complete without an IOException.
         * onPostExecute reads it to choose the success or failure toast.
         */
        private boolean saved = false;

        public SavePhotoTask(Context context, String url, String fileName) {
            // Passes the activity-wide taskConfig, so every save task built here shares the same
            // lock object.
            super(taskConfig);

            this.context = context;
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Closes the dialog that saveToLocal opened, before reporting the outcome.
            hideProgress();
            if (saved) {
                showSaveSuccessToast();
            } else {
                ToastHolder.showToast(context, R.string.photo_gallery_load_fail);
            }
        }

        @Override
        protected Void doInBackground(Void... parameters) {
            // Downloads the full-size url into fileName off the UI thread. An IOException leaves
            // saved false, which leads to the load-fail toast.
            try {
                String path = FileUtil
                        .downloadFile(url, fileName);
                // to make the photo could be accessed.
                FileUtil.scanFile(context, path);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private boolean isLoading = false;

    /**
     * Set in onDestroy and checked by PhotoRequest.onSuccess, so a server reply that arrives after
     * teardown does not finish or touch this activity.
     */
    private boolean destroyed = false;

    // to make sure we don't need to reload when finishe viewer
    private boolean photoUpdated = false;

    /**
     * The views and button listeners are bound before the extras are read, so they exist even when
     * setup stops early below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        View actionBarLayout = findViewById(R.id.action_bar_layout);
        actionBar = new ActionBarHelper(this, actionBarLayout);

        viewPager = (ViewPager) findViewById(R.id.photo_view_pager);

        controlPanel = (View) findViewById(R.id.control_panel);

        saveButton = (ImageButton) findViewById(R.id.save_to_local_btn);
        saveButton.setOnClickListener(this);

        shareButton = (ImageButton) findViewById(R.id.fb_share_btn);
        shareButton.setOnClickListener(this);

        deleteButton = (ImageButton) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing photo end setup here. No adapter is set, so the pager stays
        // empty.
        if (bundle == null) {
            return;
        }

        readArguments(bundle);

        if (photo == null) {
            return;
        }

        setupActionBar();
        // Prefers the thumbnail and falls back to the full URL. The adapter uses the same rule for
        // each page, so this load and the page's own load fetch the same image.
        String portraitUrl = TextUtils.isEmpty(photo.thumbnailUrl) ?
                photo.photoUrl : photo.thumbnailUrl;

        // init adapter and save first image
        adapter = new PhotoViewerAdapter(this,
                position,
                photo.id,
                selection,
                selectionArgs,
                sortAscending);

        // The adapter calls onPhotoLoadFinished as each page's image arrives, including neighbour
        // pages.
        adapter.setPageListener(this);

        // load first image
        showProgress(R.string.common_loading_data_progress_text, true);

        // workaround for get bitmap completed
        ImageLoader.INSTANCE.with(this).asBitmap().load(portraitUrl)
                .dontAnimate().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                // The bitmap is kept here and also pushed into the adapter's current page. If the
                // pager has not created that page yet, setCurrentBitmap ignores it and only this
                // field holds the bitmap.
                currentBitmap = resource;
                adapter.setCurrentBitmap(resource);
                hideProgress();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // after load fail, enable to get next resource
                ToastHolder.showToast(PhotoViewerActivity.this, R.string.photo_gallery_load_fail);
                hideProgress();
            }
        });

        // convert to last position
        if (photo.id >= 0) {
            // The adapter has already turned photo.id into its cursor row. Example: passed
            // position 3 with the photo found at row 7 opens the pager at 7. If the id matches no
            // row, the passed position is kept.
            position = adapter.getCurrentPosition();
        }

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // The listener is attached after setCurrentItem, so the initial jump is not reported to
        // onPageSelected. The first page's progress is handled by the bitmap load above.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * read all arguments from bundle, for intent to start this activity or for
     * activity destroy and restore.
     *
     * @param bundle
     */
    private void readArguments(Bundle bundle) {
        bundle.getInt("PhotoViewerAvitvity.FRAGEMENT_ID");
        photo = bundle.getParcelable("PhotoViewerAvitvity.PHOTO_GALARY_ITEM");
        // Defaults to row 0 when the extra is absent.
        position = bundle.getInt("PhotoViewerAvitvity.PHOTO_POSITION", 0);

        String selection = bundle.getString("PhotoViewerAvitvity.PHOTO_SELECTION");
        String[] selectionArgs = bundle.getStringArray("PhotoViewerAvitvity.PHOTO_SELECTION_ARGS");

        // A missing selection becomes an empty string before it reaches the provider query.
        this.selection = selection == null ? "" : selection;
        this.selectionArgs = selectionArgs == null ? null : selectionArgs;

        // An absent flag reads as false, which gives newest-first order in the adapter.
        sortAscending = bundle.getBoolean("PhotoViewerAvitvity.PHOTO_IS_ASC");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps photoUpdated across recreation. onRestoreInstanceState reads it back under the
        // same key that finish uses for the result extra.
        outState.putBoolean("PhotoViewerAvitvity.photo_updated", photoUpdated);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoUpdated = savedInstanceState.getBoolean("PhotoViewerAvitvity.photo_updated");
    }

    /**
     * Each call, whether from the back action, the progress dialog's back key or a successful
     * delete, sets RESULT_OK with the photoUpdated extra before closing.
     */
    @Override
    public void finish() {
        // make sure when we need reload, this result can be receive
        Intent i = new Intent();
        i.putExtra("PhotoViewerAvitvity.photo_updated", photoUpdated);
        setResult(Activity.RESULT_OK, i);

        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending toast so it is not left showing once this screen is paused.
        ToastHolder.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (PermissionUtil.isAllGranted(permissions, grantResults)) {
            // check result
            if (requestCode == 101) {
                saveToLocal();
            }
        }
    }

    /**
     * Bound in onCreate. The three buttons route their taps to onClick.
     */
    private View controlPanel;
    private ImageButton saveButton;
    private ImageButton shareButton;
    private ImageButton deleteButton;

    @Override
    public void onClick(View view) {
        // left_action is the action bar's back control registered in setupActionBar. When
        // checkStoragePermission returns false, the save waits for onRequestPermissionsResult.
        switch (view.getId()) {
            case R.id.left_action:
                closeViewer();
                break;
            case R.id.save_to_local_btn:
                if (PermissionUtil.checkStoragePermission(this, 101)) {
                    saveToLocal();
                }
                break;
            case R.id.fb_share_btn:
                sharePhoto();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;
        }
    }

    /**
     * Refills both fields from the adapter only when one of them is missing. A non-null pair is
     * kept, since page changes and load callbacks already keep them in step with the current page.
     */
    private void refreshCurrentPhoto() {
        if (adapter != null && (currentBitmap == null || photoView == null)) {
            photoView = adapter.getCurrentPhotoView();
            currentBitmap = adapter.getCurrentBitmap();
        }
    }

    private void sharePhoto() {
        refreshCurrentPhoto(); // force refresh current bitmap
        // Nothing is shared until the current page's image is in memory.
        if (currentBitmap == null) {
            return;
        }

        // Shows a notice instead when the share dialog cannot show photo content on this device.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(currentBitmap)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();

            ShareDialog shareDialog = new ShareDialog(PhotoViewerActivity.this);
            shareDialog.show(content);

            Log.w("PhotoGalaryActivity", "show share photo dialog");
        } else {
            PreferenceUtils.showShareUnavailable(this);
        }
    }

    /**
     * Writes the bitmap already in memory when there is one; otherwise downloads the full-size
     * photo in SavePhotoTask under a progress dialog. Both paths use a file name guessed from
     * photoUrl.
     */
    private void saveToLocal() {
        if (photo == null || TextUtils.isEmpty(photo.photoUrl)) {
            return;
        }

        // The name comes from the URL's last path segment; for example, a URL ending in /abc.jpg
        // gives abc.jpg.
        String fileName = URLUtil.guessFileName(photo.photoUrl, null, null);
        if (currentBitmap != null) {
            String path = FileUtil.saveBitmap(
                    currentBitmap,
                    fileName);

            // On this synchronous path no progress dialog is shown, and success is reported before
            // the media scan.
            showSaveSuccessToast();
            FileUtil.scanFile(this, path);
        } else {
            saveTask = new SavePhotoTask(this, photo.photoUrl, fileName);
            saveTask.execute();
            // With isForbidden false no key listener is set. Because the dialog is not cancelable,
            // the back key does nothing until onPostExecute hides it.
            showProgress(R.string.photo_gallery_save_to_local, false);
        }
    }

    private void closeViewer() {
        finish();
    }

    /**
     * Asks for confirmation, then sends the current photo's uid with delete_flag true. The outcome
     * arrives through the PhotoRequest passed as the callback.
     */
    private void confirmDelete() {
        ConfirmDialog.Builder builder = DialogUtils
                .createConfirmDialog(this, R.string.photo_gallery_remove_notify);

        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // request type 0 is a delete request
                PhotoRequest request = registerRequest(photo.uid, 0);
                // A null request means a delete for this uid is already pending, so the tap does
                // nothing.
                if (request != null) {
                    // onPhotoRemoved reads target to find the local row to delete.
                    request.target = photo;
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("delete_flag", true);

                    ApiClient client = ApiClient.getInstance(PhotoViewerActivity.this);
                    client.updatePhoto(photo.uid, params, request);

                    // The back key on this dialog abandons the wait and closes the viewer.
                    showProgress(R.string.photo_gallery_removeing_notify, true);
                }
            }
        });

        // Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    private void setupActionBar() {
        actionBar.setLeftActionIcon(R.drawable.btn_back02_bg);
        actionBar.setLeftActionClickListener(this);

        updateDateTitle();
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker. It runs at setup and again on every page change.
     */
    private void updateDateTitle() {
        String title = DateFormatter.format(photo.createdTime, "yyyy-MM-dd hh:mm a",
                "default_timezone", false);
        actionBar.setTitle(title);
    }

    protected void showSaveSuccessToast() {
        ToastHolder.showWithIcon(this,
                R.string.photo_gallery_save_toast_label,
                R.drawable.icon_status_success_white,
                (ViewGroup) findViewById(R.id.toast_with_text_and_icon_layout_root));
    }

    /**
     * Creates and shows a non-cancelable dialog only when none is open. With isForbidden true, the
     * back key dismisses it and closes the viewer, and every other key is consumed.
     */
    public void showProgress(int resId, final boolean isForbidden) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this, getString(resId));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();
            if (isForbidden) {
                progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            progressDialog.dismiss();
                            finish();
                            return true;
                        } else {
                            return true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Dismiss errors are swallowed. The field is cleared in finally, so the next showProgress
     * always builds a new dialog.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The order matters here. The zoom reset must read the outgoing page before onPageChanged
     * shifts the previous/current/next slots, and the fields are then read again for the new page.
     */
    @Override
    public void onPageSelected(int position) {
        Log.i("PhotoGalaryActivity", "onPageSelected");

        // before change, reset scale to normal
        photoView = adapter.getCurrentPhotoView();
        if (photoView != null) {
            photoView.setScale(photoView.getMinScale(), true);
        }

        adapter.onPageChanged(position);

        // bitmap could be load later, make sure to store the refs
        currentBitmap = adapter.getCurrentBitmap();
        photoView = adapter.getCurrentPhotoView();

        this.position = position;
        // Reloads the record for the new row, so save, delete and the title follow the visible
        // page.
        photo = (LollipopContent.BabyPhoto) adapter.getItem(position);

        updateDateTitle();

        // show progress until the current photo is loaded
        if (!adapter.isCurrentLoaded()) {
            showProgress(R.string.common_loading_data_progress_text, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Loads for neighbour pages also report here, and only the shown position acts. Example: on
     * page 4, callbacks for pages 3 and 5 are ignored, while the one for 4 stores the bitmap and
     * hides progress.
     */
    @Override
    public void onPhotoLoadFinished(int position) {
        Log.d("PhotoGalaryActivity", "onPhotoLoadFinished for pos=" + position + ", mPosition=" + this.position);
        if (this.position == position) {
            currentBitmap = adapter.getCurrentBitmap();
            hideProgress();
        }
    }

    /**
     * Returns null when the uid already has a pending request. Otherwise it records a request
     * under the uid and returns one for the caller to use as the API callback. onPhotoUpdated
     * looks the entry up by uid, not by instance.
     */
    private PhotoRequest registerRequest(String uid, int type) {
        synchronized (requestMap) {
            if (requestMap.containsKey(uid)) {
                return null;
            }

            PhotoRequest photoRequest = new PhotoRequest(uid, type);
            requestMap.put(uid, new PhotoRequest(uid, type));

            return photoRequest;
        }
    }

    /**
     * Runs the type-specific handler, then frees the uid so a new request for it can be
     * registered. A reply whose uid is no longer in the map is logged and dropped, so a second
     * callback for the same request does not act twice.
     */
    private void onPhotoUpdated(PhotoRequest request, boolean success) {
        synchronized (requestMap) {

            if (!requestMap.containsKey(request.uid)) {
                Log.w("PhotoGalaryActivity", "@onPhotoUpdated: can not find update photo request in map...");
                return;
            }

            // request type 0 is a delete request
            if (request.type == 0) {
                onPhotoRemoved(request, success);
            }

            requestMap.remove(request.uid);
        }
    }

    /**
     * On success, deletes the local provider row for the target's id and closes the viewer. On
     * failure, closes the progress dialog and shows the failure toast, leaving the photo in place.
     */
    private void onPhotoRemoved(PhotoRequest request, boolean success) {
        if (success) {
            ContentResolver cr = getContentResolver();
            cr.delete(
                    Uri.withAppendedPath(LollipopContent.BabyPhoto.CONTENT_URI,
                            String.valueOf(request.target.id)),
                    null,
                    null);

            finish();
        } else {
            hideProgress();
            ToastHolder.showToast(this, R.string.photo_gallery_load_fail);
        }

        // Only logs when the request's uid differs from the photo now on screen; nothing else
        // changes.
        if (!photo.uid.equals(request.uid)) {
            Log.w("PhotoGalaryActivity", "@onPhotoRemoved: photo uid not match...");
        }
    }

    /**
     * API callback for one photo update. uid keys it in requestMap, type selects the follow-up (0
     * means delete), and target carries the photo to act on.
     */
    class PhotoRequest implements ParseResultCallback {
        final String uid;
        final int type;
        LollipopContent.BabyPhoto target;

        public PhotoRequest(String uid, int type) {
            this.uid = uid;
            this.type = type;
        }

        @Override
        public void onSuccess(String action, Object response) {
            if (destroyed) {
                Log.d("TAG", "@onApiCompleted: activity has been destroyed");
                return;
            }

            // Replies for other actions are not handled here.
            if ("updatePhoto".equals(action)) {
                // Verify response for success
                ResponseError error = ApiResponseParser.parseError((org.json.JSONObject) response);

                onPhotoUpdated(this, error == null);
            }
        }

        @Override
        public void onFailure(String action, ApiException error) {
            // Any failure reported by the API client is handled as an unsuccessful update for this
            // uid.
            onPhotoUpdated(this, false);
        }
    }
}
