/*
 * Plays one GIF video, handed over in the intent, on a loop in a zoomable view, and lets the user
 * save it to the device or share it through the Facebook share dialog. Swipes on the root view
 * look up the neighbouring video of the same camera by created_time in the content provider. The
 * activity then relaunches itself with that video and finishes the current copy. Saving and
 * sharing both go through downloadVideo, which starts SaveVideoTask and shows a progress dialog.
 * When the download succeeds, the task records the local path on the item and then either shows a
 * toast or opens the share dialog on the file. The dismiss listener and the task share the
 * shareAfterSave flag, which decides whether dismissing the dialog cancels the download.
 */
package com.teltavio.lollipop.photo.album;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.player.Mp4PlayerBaseActivity;
import com.teltavio.lollipop.provider.LollipopContent.BabyVideo;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.FileUtil;
import com.teltavio.lollipop.utils.PermissionUtil;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.utils.ScreenHeightUtil;
import toast.ToastHolder;
import com.teltavio.lollipop.widget.OnSwipeGestureListener;
import com.teltavio.lollipop.widget.ZoomAndDragVideoView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;

public class GifVideoPlayerActivity extends Mp4PlayerBaseActivity implements View.OnClickListener {

    private ActionBarHelper actionBar;
    private ZoomAndDragVideoView videoView;
    private BabyVideo videoItem;
    private GestureDetector gestureDetector;
    /**
     * Passed to every SaveVideoTask through its super constructor.
     */
    private AsyncTaskBase.TaskLock taskHandler = new AsyncTaskBase.TaskLock();
    private SaveVideoTask saveTask;
    /**
     * True only while a download started for sharing is running. The dialog's dismiss listener
     * cancels the task only in that case.
     */
    private boolean shareAfterSave = false;

    private View rootView;
    private View actionBarLayout;
    private View infoPanel;
    private TextView nameText;
    private TextView dayText;
    private TextView timeText;
    private Button shareButton;

    //Facebook sharing
    CallbackManager callbackManager;
    /**
     * Registered with callbackManager in onCreate. Share results reach it through the forwarding
     * in onActivityResult.
     */
    ShareDialog shareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("GifVideoPlayerActivity", "onCreate");

        //Tab swipe
        setContentView(R.layout.activity_gif_video_player);
        // Fed every touch on the root view, so swipes can switch to the neighbouring video.
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));

        rootView = findViewById(R.id.root);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        videoView = (ZoomAndDragVideoView) findViewById(R.id.video_view);
        videoView.setZoomable(true);
        // orientation is inherited from Mp4PlayerBaseActivity and sets the view's starting
        // portrait or landscape mode.
        videoView.setPortrait(orientation == Configuration.ORIENTATION_PORTRAIT);
        boolean autoHiddenLayout = false;
        videoView.setAutoHideLayout(autoHiddenLayout);
        //Player config
        setupPlayer(videoView);

        // Update video view height
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        // Uses the same height rule as the portrait branch of updateViewForOrientation.
        ll.height = ScreenHeightUtil.getVideoViewHeight(this);
        videoView.setLayoutParams(ll);

        // Video play continuously
        videoView.setLooping(true);

        // Video informations
        videoView.setListener(this);
        // Must come before setupInfoPanel, which reads videoItem. videoItem stays null if the
        // extra is missing, and the later uses that check for null skip their work.
        readIntentVideo();

        setupActionBar();
        setupInfoPanel();

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Success, cancel and error are only logged. No user-visible result follows a share.
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSuccess((Sharer.Result) object);
            }

            @Override
            public void onCancel() {
                Log.d("GifVideoPlayerActivity", "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("GifVideoPlayerActivity", "onError");
            }

            private void handleSuccess(Sharer.Result result) {
                Log.d("GifVideoPlayerActivity", "onSuccess");
            }
        });
    }

    private void setupActionBar() {
        actionBarLayout = findViewById(R.id.action_bar_layout);
        actionBar = new ActionBarHelper(this, actionBarLayout);
        actionBar.setTitle(R.string.gif_video_action_bar_title);
        actionBar.setLeftActionIcon(R.drawable.btn_back02_bg);
        actionBar.setLeftActionClickListener(this);
        actionBar.setRightActionIcon(R.drawable.btn_gif_video_save_to_local);
        actionBar.setRightActionClickListener(this);
    }

    /**
     * Assumes the intent carries extras and reads the key used by both the list fragment and
     * openVideo.
     */
    private void readIntentVideo() {
        Bundle bundle = getIntent().getExtras();
        videoItem = bundle.getParcelable("SimpleVideoPlayerActivity.GIF_VIDEO_ITEM");
    }

    private void setupInfoPanel() {
        infoPanel = findViewById(R.id.gif_video_info_panel);
        nameText = (TextView) findViewById(R.id.gif_video_name_text);
        dayText = (TextView) findViewById(R.id.gif_video_day_text);
        timeText = (TextView) findViewById(R.id.gif_video_time_text);
        shareButton = (Button) findViewById(R.id.gif_video_share_to_fb_btn);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);

        if (videoItem != null) {
            // An item with no name is shown as the GIF label string followed by its number, so
            // number 5 gives the label text with 5 after it.
            String name = TextUtils.isEmpty(videoItem.name) ?
                    getString(R.string.picture_of_the_day_gif_label) + videoItem.number :
                    videoItem.name;
            nameText.setText(name);
            // The date and the time both come from updatedTime, formatted with two patterns.
            dayText.setText(DateFormatter.format(videoItem.updatedTime, "yyyy.MM.dd", "default_timezone", false));
            timeText.setText(DateFormatter.format(videoItem.updatedTime, "hh:mm a", "default_timezone", false));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel any pending toast
        ToastHolder.cancel();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Sharing needs a local file, so when the dialog can show video content the video is
     * downloaded first, with shareNow set to true.
     */
    private void shareToFacebook() {
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            downloadVideo(true);
        } else {
            PreferenceUtils.showFacebookUnavailable(this);
        }
    }

    /**
     * Rebuilds the file URL from the video directory and the same guessed file name that
     * downloadVideo passed to the task, instead of using the task's localPath.
     */
    private void shareLocalVideo() {
        if (videoItem != null) {
            String fileName = URLUtil.guessFileName(videoItem.videoUrl, null, null);
            String path = "file://" + FileUtil.getVideoDirectory() + "/" + fileName;
            shareVideoFile(path);
        }
    }

    private void shareVideoFile(String path) {
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse(path))
                .build();

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build();

        shareDialog.show(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwarding is what lets the share dialog's result reach the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    private void saveVideo() {
        downloadVideo(false);
    }

    /**
     * Does nothing without an item or a non-empty URL. saveVideo and shareToFacebook differ only
     * in shareNow.
     */
    private void downloadVideo(boolean shareNow) {
        if (videoItem != null && !TextUtils.isEmpty(videoItem.videoUrl)) {
            String fileName = URLUtil.guessFileName(videoItem.videoUrl, null, null);
            saveTask = new SaveVideoTask(this, videoItem.videoUrl, fileName, shareNow);
            saveTask.execute();
            // The progress text depends on shareNow, and shareNow is also passed on to
            // showProgressDialog.
            Dialog dialog = showProgressDialog(shareNow?R.string.picture_of_day_process_in_background_progress_text :R.string.common_saving_data_progress_text, shareNow);
            // Setting the flag after execute still comes before onPostExecute can read it, because
            // onPostExecute runs later on this same main thread.
            shareAfterSave = shareNow;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissProgressDialog();
                    // A plain save keeps downloading when the dialog is dismissed. Only a download
                    // meant for sharing is cancelled, and the flag is reset first.
                    if (shareAfterSave) {
                        shareAfterSave = false;
                        // Cancel the pending download
                        saveTask.cancel(true);
                    }
                }
            });
        }
    }

    /**
     * Request codes 101 and 102 match the checkOrRequest calls in onClick. Once every permission
     * is granted the matching action is retried, and on a denial nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtil.isAllGranted(permissions, grantResults)) {
            switch (requestCode) {
                case 101:
                    saveVideo();
                    break;
                case 102:
                    shareToFacebook();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the saved orientation preference only when it differs from the current orientation
     * field.
     */
    @Override
    protected void updateViewForOrientation() {
        Log.d("GifVideoPlayerActivity", "updateViewForOrientation :" + orientation + " to " + PreferenceUtils.getOrientation(this));
        //If current orientation is the same as saved, do nothing.
        if (PreferenceUtils.getOrientation(this) == orientation) {
            return;
        }

        // The zoom is reset before the view is resized for the new orientation.
        videoView.resetZoom();

        // Adjust the view for the current orientation
        orientation = PreferenceUtils.getOrientation(this);

        // Portrait gives a fixed-height view on white with the action bar and info panel shown.
        // Landscape fills the parent on black and hides both. Any other value only resets the zoom
        // and updates the field.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //gifview height
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) videoView.getLayoutParams();
            ll.height = ScreenHeightUtil.getVideoViewHeight(this);
            videoView.setLayoutParams(ll);
            // Video view
            videoView.setPortrait(true);
            videoView.setBackgroundResource(R.color.white);
            // UI elements
            actionBarLayout.setVisibility(View.VISIBLE);
            infoPanel.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //gifview height
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) videoView.getLayoutParams();
            ll.height = LinearLayout.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(ll);
            // Video view
            videoView.setPortrait(false);
            videoView.setBackgroundResource(R.color.black);
            // UI elements
            actionBarLayout.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
        }

        // Runs after the layout changes in either branch.
        refreshPlayerLayout();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.left_action:
                closeActivity();
                break;
            case R.id.right_action:
                // checkOrRequest returning false means a permission request went out, and
                // onRequestPermissionsResult finishes the action with code 101.
                if (PermissionUtil.checkOrRequest(this, 101)) {
                    saveVideo();
                }
                break;
            case R.id.gif_video_share_to_fb_btn:
                if (PermissionUtil.checkOrRequest(this, 102)) {
                    shareToFacebook();
                }
                break;
            default:

                break;
        }
    }

    /**
     * Shows another video by starting a new copy of this activity with the item in the same extras
     * key, then finishing this one.
     */
    private void openVideo(BabyVideo item, int animIn, int animOut) {
        Intent intent = ScreenHeightUtil.createPlayerIntent(this, GifVideoPlayerActivity.class, 3, item.videoUrl, true);
        Bundle bundle = intent.getExtras();
        bundle.putParcelable("SimpleVideoPlayerActivity.GIF_VIDEO_ITEM", item);
        intent.putExtras(bundle);
        startActivity(intent);
        // Must be called right after startActivity to replace the default transition.
        overridePendingTransition(animIn, animOut);
        finish();
    }

    /**
     * Finds the nearest newer video of the same camera: rows with a later created_time, sorted
     * ascending, first row taken. For example, if the current video was created at 100 and others
     * at 150 and 120, the one at 120 is returned.
     */
    private BabyVideo findNextVideo(BabyVideo curVideo) {
        BabyVideo item = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    BabyVideo.CONTENT_URI,
                    BabyVideo.CONTENT_PROJECTION,
                    "camera_uid=? and created_time>?",
                    new String[]{curVideo.cameraUid, String.valueOf(videoItem.createdTime)},
                    "created_time asc");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The first column of CONTENT_PROJECTION is read as the id, and the item is
                    // reloaded by that id.
                    item = BabyVideo.restoreWithId(this, cursor.getLong(0));
                }
            }
        } finally {
            // The finally block closes the cursor even when the query or restore throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * The mirror of findNextVideo: an earlier created_time sorted descending, so the first row is
     * the nearest older video.
     */
    private BabyVideo findPreviousVideo(BabyVideo curVideo) {
        BabyVideo item = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    BabyVideo.CONTENT_URI,
                    BabyVideo.CONTENT_PROJECTION,
                    "camera_uid=? and created_time<?",
                    new String[]{curVideo.cameraUid, String.valueOf(videoItem.createdTime)},
                    "created_time desc");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = BabyVideo.restoreWithId(this, cursor.getLong(0));
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * A right swipe goes to the newer video and a left swipe to the older one. At either end, a
     * bounce animation plays over an orange background and false is returned.
     */
    private class SwipeGestureListener extends OnSwipeGestureListener {
        public SwipeGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean onSwipeRight() {
            // Move to the head
            BabyVideo nextVideo = findNextVideo(videoItem);
            if (nextVideo == null) {
                Animation animation = AnimationUtils.loadAnimation(GifVideoPlayerActivity.this, R.anim.scroll_to_head);
                rootView.getRootView().setBackgroundResource(R.color.lollipop_light_orange_background);
                rootView.startAnimation(animation);
                return false;
            }
            openVideo(nextVideo, R.anim.in_from_left, R.anim.out_to_right);
            return true;
        }

        @Override
        public boolean onSwipeLeft() {
            // Move to the end
            BabyVideo prevVideo = findPreviousVideo(videoItem);
            if (prevVideo == null) {
                Animation animation = AnimationUtils.loadAnimation(GifVideoPlayerActivity.this, R.anim.scroll_to_end);
                rootView.getRootView().setBackgroundResource(R.color.lollipop_light_orange_background);
                rootView.startAnimation(animation);
                return false;
            }
            openVideo(prevVideo, R.anim.in_from_right, R.anim.out_to_left);
            return true;
        }
    }

    /**
     * Downloads the video file on a background thread. An IOException leaves success false and
     * localPath unset.
     */
    public class SaveVideoTask extends AsyncTaskBase<Void, Void, Void> {
        private final Context context;
        private final String url;
        private final String fileName;
        private boolean success = false;
        private String localPath;
        private final boolean shareAfter;


        public SaveVideoTask(final Context context, final String url, final String fileName, boolean shareAfter) {
            super(taskHandler);
            this.context = context;
            this.url = url;
            this.fileName = fileName;
            this.shareAfter = shareAfter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                localPath = FileUtil.downloadFile(url, fileName);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread. On success it registers the file with the media scanner and
         * saves local_path on the item and in the provider, then either shares or shows a toast.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (success) {
                FileUtil.scanMediaFile(context, localPath);

                videoItem.localPath = localPath;
                ContentValues values = new ContentValues();
                values.put("local_path", localPath);
                videoItem.update(GifVideoPlayerActivity.this, values);

                if (shareAfter) {
                    // Start sharing
                    GifVideoPlayerActivity.this.shareLocalVideo();
                } else {
                    GifVideoPlayerActivity.this.showToast(R.string.gif_video_save_toast_label);
                }
            } else {
                // The failure toast is a normal one for a share download and a centred one for a
                // plain save.
                if (shareAfter) {
                    ToastHolder.show(context, R.string.gif_video_download_error);
                } else {
                    ToastHolder.showCentered(context, R.string.gif_video_download_error);
                }
            }

            // Clear share flag
            shareAfterSave = false;
            // The flag is cleared first, so a dismiss listener firing during this call sees false
            // and does not cancel the finished task.
            GifVideoPlayerActivity.this.dismissProgressDialog();
        }
    }
}
