/*
 * Plays a camera's live view for a user the camera is shared with, shows the owner's name and
 * avatar, and lets the viewer drop out of the share. onCreate loads the camera and its owner from
 * the local database and asks the API for fresh owner details. It also wires up the
 * SharedLiveViewController, whose player, fullscreen and failure callbacks come back to this
 * activity. Orientation drives the layout: onConfigurationChanged switches between a portrait
 * layout with the info panel and a landscape fullscreen layout. API results arrive in onResponse
 * keyed by request type, where owner details are saved and redisplayed, or a successful drop-out
 * deletes the local rows and closes the screen.
 */
package com.teltavio.lollipop.liveview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.analytics.Analytics;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.liveview.controller.LiveViewConfig;
import com.teltavio.lollipop.liveview.controller.LiveViewController;
import com.teltavio.lollipop.liveview.controller.SharedLiveViewController;
import com.teltavio.lollipop.player.LivePlayer;
import com.teltavio.lollipop.provider.LollipopContent.BabyCamera;
import com.teltavio.lollipop.provider.LollipopContent.SharedUser;
import com.teltavio.lollipop.provider.SharedUsersSaveTask;
import com.teltavio.lollipop.service.DbJobIntentService;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.utils.ScreenHeightUtil;
import toast.ToastHolder;
import com.teltavio.lollipop.util.ImageLoader;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.teltavio.lollipop.widget.DeviceOrientationListener;

public class ShareLiveActivity extends AppCompatActivity
        implements View.OnClickListener,
        ParseResultCallback,
        LiveViewController.OnFullscreenRequestListener, LiveViewController.OnPlayFailListener,
        LivePlayer.Listener, DeviceOrientationListener.Callback {

    private static final String logTag = ShareLiveActivity.class.getSimpleName();

    private String cameraUid = null;
    private BabyCamera babyCamera = null;
    private SharedUser sharedUser;

    private ActionBarHelper actionBar;
    private TextView cameraNameView;
    private TextView dateView;
    private View infoPanelShadow;

    private InfoPanel infoPanel;

    private SharedLiveViewController liveView;
    private DeviceOrientationListener orientationListener;

    /**
     * Set by enterFullscreen and exitFullscreen, then read by onConfigurationChanged to choose
     * which info views to show.
     */
    private boolean isFullscreen;

    private ConfirmDialog stopShareDialog;
    /**
     * Progress dialog shown while the drop-out request runs; it stays null until the user
     * confirms, which is why onErrorResponse checks it before dismissing.
     */
    private Dialog loadingDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_live);

        cameraUid = getIntent().getStringExtra("VideoPlayerUtils.camera_uid");
        babyCamera = BabyCamera.findByUid(this, cameraUid);
        // Without the camera row nothing can be shown, so the activity finishes; the return skips
        // the rest of setup, leaving liveView, infoPanel and the views null.
        if (babyCamera == null) {
            ToastHolder.showError(this, R.string.cannot_get_camera_from_db);
            finish();
            return;
        }
        // The shared user is looked up by the camera's ownerUid, so it holds the camera owner's
        // record that the owner label and the drop-out request rely on.
        sharedUser = SharedUser.findByUid(this, babyCamera.ownerUid);
        if (sharedUser == null) {
            ToastHolder.showError(this, R.string.cannot_get_shared_user_from_db);
            finish();
            return;
        }

        // The answer comes back in onResponse under the "getSharedUsers" type.
        fetchUserInfo(sharedUser.uid);

        // These views must be found before initActionBar and setDateText, which write the title
        // and date into them.
        cameraNameView = findViewById(R.id.camera_name_horizontal);
        dateView = findViewById(R.id.camera_date_horizontal);
        infoPanelShadow = findViewById(R.id.info_panel_shadow_vertical);

        // Action bar
        initActionBar(babyCamera.name);

        // Info panel
        infoPanel = new InfoPanel(this, findViewById(R.id.info_panel_vertical));
        String lastUpdatedText = DateFormatter.format(-1L, "MMM dd, hh:mm a", babyCamera.updatedAt, true);
        setDateText(lastUpdatedText);

        // Liveview Logic
        liveView = new SharedLiveViewController(this, getIntent(), findViewById(R.id.video_view), new LiveViewConfig(1));
        liveView.addPlayerListener((LivePlayer.Listener) this);
        liveView.setOnFullscreenRequestListener((LiveViewController.OnFullscreenRequestListener) this);
        liveView.setOnPlayFailListener(this);

        // Orientation listener
        orientationListener = new DeviceOrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL, this);

        // Shows the owner as currently stored; onResponse calls it again once newer data has been
        // saved.
        refreshOwnerInfo();
        Analytics.logEvent(cameraUid, "liveview_start");
    }

    private void initActionBar(String title) {
        actionBar = new ActionBarHelper(this, findViewById(R.id.action_bar));
        actionBar.setLeftActionIcon(R.drawable.btn_action_bar_back);
        actionBar.setLeftActionClickListener(this);
        actionBar.setRightActionIcon(R.drawable.icon_dropout);
        actionBar.setRightActionClickListener(this);
        setTitleText(title);
    }

    private void setTitleText(String text) {
        actionBar.setTitle(text);
        cameraNameView.setText(text);
    }

    private void setDateText(String text) {
        infoPanel.setDate(text);
        dateView.setText(text);
    }

    public void showStopShareDialog() {
        if (sharedUser == null) {
            return;
        }

        // Skipped while finishing or while a stop-share dialog is already showing, so repeated
        // taps do not stack dialogs.
        if ((!isFinishing()) && (stopShareDialog == null || !stopShareDialog.isShowing())) {
            String message = getResources().getString(R.string.live_view_manager_stop_share_dialog_body);
            ConfirmDialog.Builder builder = DialogUtils.createConfirmDialogBuilder((Context) ShareLiveActivity.this, message);
            builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The type string is the tag that onResponse and onErrorResponse switch on to
                    // dismiss the progress dialog and complete the drop-out.
                    ApiClient.getInstance((Context) ShareLiveActivity.this).deleteSharedUser(
                            "deleteSharedUser", sharedUser.uid, ShareLiveActivity.this);
                    dialog.dismiss();
                    loadingDialog = DialogUtils.createProgressDialog(ShareLiveActivity.this, null);
                    loadingDialog.show();
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            stopShareDialog = builder.create();
            stopShareDialog.show();
            stopShareDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The label uses the name and falls back to the account when the name is empty; the avatar is
     * loaded only when a URL exists, otherwise the avatar view is left unchanged.
     */
    private synchronized void refreshOwnerInfo() {
        if (sharedUser == null || isFinishing()) {
            return;
        }

        String name = sharedUser.name;
        if (TextUtils.isEmpty(name)) {
            name = sharedUser.account;
        }
        String text = getResources().getString(R.string.live_view_owner_name_label, name);
        infoPanel.setOwnerName(text);

        String thumbnailUrl = sharedUser.avatarUrl;
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            // The corner radius equals the avatar's target width.
            int roundRadius = infoPanel.getAvatarView().getTargetWidth();
            ImageLoader.loadImage(this, infoPanel.getAvatarView(), thumbnailUrl, R.drawable.icon_user_default_bg_gray, roundRadius);
        }
    }

    /**
     * A true argument hides the vertical info panel and its shadow and shows the compact name and
     * date views; onConfigurationChanged passes isFullscreen, so fullscreen gets the compact
     * views.
     */
    public void setInfoPanelVisible(boolean isVisible) {
        infoPanelShadow.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        infoPanel.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        cameraNameView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        dateView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Detaches the video from the action bar and the info panel shadow and pins its top and bottom
     * to the parent so it fills the screen; exitFullscreen restores these same four constraints.
     */
    private void enterFullscreen() {
        isFullscreen = true;
        ScreenHeightUtil.hideSystemUi(getWindow().getDecorView());
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) liveView.getVideoView().getLayoutParams();
        lp.topToBottom = ConstraintSet.UNSET;
        lp.bottomToTop = ConstraintSet.UNSET;
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.bottomToBottom = ConstraintSet.PARENT_ID;
        liveView.setFullscreen(true);
    }

    private void exitFullscreen() {
        isFullscreen = false;
        ScreenHeightUtil.showSystemUi(getWindow().getDecorView());
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) liveView.getVideoView().getLayoutParams();
        lp.topToBottom = actionBar.getViewId();
        lp.bottomToTop = infoPanelShadow.getId();
        lp.topToTop = ConstraintSet.UNSET;
        lp.bottomToBottom = ConstraintSet.UNSET;
        liveView.setFullscreen(false);
    }

    private void fetchUserInfo(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            ApiClient.getInstance((Context) this).getSharedUsers(userId, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        liveView.start();
    }

    @Override
    public void onResume() {
        Log.d(logTag, "onResume");
        super.onResume();

        // Keeps the display on while the live view is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        liveView.resume();
        orientationListener.enable();

        // Applies the fullscreen or portrait layout for the orientation in effect on resume, using
        // the same path as a real configuration change.
        onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    protected void onPause() {
        // Teardown runs in the reverse order of onResume: sensor listening stops before the player
        // pauses.
        orientationListener.disable();
        liveView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Analytics.logEvent(cameraUid, "liveview_end");
        Analytics.cancelTimedEvent("liveview_fail");
        Analytics.cancelTimedEvent("liveview_ready");

        if (stopShareDialog != null) {
            stopShareDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // liveView is null when onCreate finished early because a database row was missing.
        if (liveView != null) {
            liveView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_action:
                finish();
                break;
            case R.id.right_action:
                showStopShareDialog();
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // The numeric states are named by their log lines. Entering the state logged as PREPARING
        // starts the liveview_ready and liveview_fail timed events; the state logged as READY
        // tracks liveview_ready with the controller's connection type and then cancels that timer.
        switch (playbackState) {
            case 1:
                Log.d(logTag, "change to IDLE");
                break;
            case 3:
                Log.d(logTag, "change to BUFFERING");
                break;
            case 4:
                Log.d(logTag, "change to READY ");
                Analytics.trackTimedEvent(cameraUid, "liveview_ready", liveView.getConnectionType());
                Analytics.cancelTimedEvent("liveview_ready");
                break;
            case 2:
                Log.d(logTag, "change to PREPARING");
                Analytics.trackTimedEvent(cameraUid, "liveview_ready", Analytics.ConnectionType.NONE);
                Analytics.trackTimedEvent(cameraUid, "liveview_fail", Analytics.ConnectionType.NONE);
                break;
            case 5:
                Log.d(logTag, "change to ENDED");
                break;
        }
    }

    @Override
    public void onPlayerError(Exception e) {
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onPlayFail(String reason) {
        Log.d(logTag, "onFail reason:" + reason);
        // Reports the failure reason under liveview_fail together with the controller's current
        // connection type.
        Analytics.trackFailedEvent(cameraUid, "liveview_fail", reason, liveView.getConnectionType());
    }

    @Override
    public void onFullscreenRequest(boolean fullscreen) {
        // Requests sensor-driven landscape for fullscreen or portrait otherwise; the configuration
        // change that follows applies the matching layout through onConfigurationChanged.
        setRequestedOrientation(fullscreen
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onOrientationChange(DeviceOrientationListener.Orientation c) {
        // When rotation is not locked in the preferences, any reported device orientation clears
        // the orientation request set by onFullscreenRequest and hands control back to the system.
        if (PreferenceUtils.isRotationLocked(this)) {
            return;
        }
        switch (c) {
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case REVERSED_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case REVERSED_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // An undefined orientation returns before touching the info views; any other unlisted
        // value leaves the fullscreen state as it is and only refreshes the info views.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                return;
            case Configuration.ORIENTATION_PORTRAIT:
                exitFullscreen();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                enterFullscreen();
                break;
        }
        setInfoPanelVisible(isFullscreen);
    }

    @Override
    public void onResponse(String type, Object objJson) {
        switch (type) {
            case "getSharedUsers":
                org.json.JSONObject apiResponse = (org.json.JSONObject) objJson;
                // A response that carries an API error is ignored, so the stored owner data stays.
                // On success, the save task's onPostExecute rereads the owner from the database so
                // that refreshOwnerInfo shows the saved values.
                if (ApiResponseParser.parseError(apiResponse) == null) {
                    new SharedUsersSaveTask(this, apiResponse, new AsyncTaskBase.TaskLock()) {
                        @Override
                        protected void onPostExecute(Void ret) {
                            super.onPostExecute(ret);
                            sharedUser = SharedUser.findByUid(ShareLiveActivity.this, babyCamera.ownerUid);
                            refreshOwnerInfo();
                        }
                    }.execute();
                }
                break;
            case "deleteSharedUser":
                // This request is only sent from the confirm button, which creates loadingDialog
                // right after sending it.
                loadingDialog.dismiss();
                // On an API error the screen stays open and the share is kept.
                if (ApiResponseParser.parseError((org.json.JSONObject) objJson) != null) {
                    break;
                }
                ToastHolder.showMessage((Context) this, R.string.live_view_manager_drop_out_success);
                // Remove both Baby Camera and SharedUser data
                DbJobIntentService.delete(this, BabyCamera.CONTENT_URI, "uid=?", new String[]{this.cameraUid});
                // The camera row is matched by the uid from the intent and the owner row by the
                // loaded shared user's uid; both deletes are handed to DbJobIntentService before
                // the activity finishes.
                DbJobIntentService.delete(this, SharedUser.CONTENT_URI, "uid=?", new String[]{this.sharedUser.uid});
                finish();
                break;
        }
    }

    @Override
    public void onErrorResponse(String type, VolleyError error) {
        // Only the drop-out request shows a progress dialog; a failed getSharedUsers request
        // leaves the stored owner info on screen.
        if ("deleteSharedUser".equals(type) && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
