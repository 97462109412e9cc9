/*
 * Base player screen that ties fullscreen to device orientation. Expand and collapse requests from
 * the video view lock the screen to landscape or portrait. A sensor OrientationListener then
 * releases that lock once the device is physically turned the same way, with landscapeRequested
 * and portraitRequested carrying each request from enterFullscreen or exitFullscreen to
 * onOrientationChanged. On each configuration change, the saved screen orientation decides whether
 * the system bars are hidden, and a delayed runnable hides them again when they reappear. A single
 * progress dialog is shown by showDialog and dismissed by startPlayback or hideProgress.
 */
package com.teltavio.lollipop.player;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.utils.ScreenHeightUtil;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.widget.OrientationListener;
import com.teltavio.lollipop.widget.ZoomAndDragVideoView;

public class Mp4PlayerBaseActivity extends MergePlayerBaseActivity implements ZoomAndDragVideoView.ZoomListener, OrientationListener.Callback,
        ZoomAndDragVideoView.VideoControlListener {
    private Handler handler = new Handler();
    protected Dialog progressDialog;
    protected boolean landscapeRequested = false;
    protected boolean portraitRequested = false;
    protected OrientationListener orientationListener;
    /**
     * The orientation the screen is laid out for, a Configuration.ORIENTATION_ value.
     */
    protected int orientation;
    /**
     * Hides the status and navigation bars again; it is posted with a 2000 ms delay, so bars the
     * user pulls in stay visible for two seconds.
     */
    private Runnable hideSystemUiRunnable = new Runnable() {
        public void run() {
            Window window = getWindow();
            View decorView = window.getDecorView();
            ScreenHeightUtil.hideSystemUi(decorView);
        }
    };

    /**
     * True installs a visibility listener and hides the bars. False removes the listener, cancels
     * any pending re-hide and shows the bars, so a queued runnable can't hide them after
     * fullscreen ends.
     */
    private void applyFullscreen(boolean fullscreen) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        if (fullscreen) {
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // The flag clears when the bars come back, for example after a swipe; each
                    // such change restarts the 2000 ms countdown instead of stacking runnables.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        handler.removeCallbacks(hideSystemUiRunnable);
                        handler.postDelayed(hideSystemUiRunnable, 2000);
                    }
                }
            });
            ScreenHeightUtil.hideSystemUi(decorView);
            handler.removeCallbacks(hideSystemUiRunnable);
            handler.postDelayed(hideSystemUiRunnable, 2000);
        } else {
            decorView.setOnSystemUiVisibilityChangeListener(null);
            handler.removeCallbacks(hideSystemUiRunnable);
            ScreenHeightUtil.showSystemUi(decorView);
        }
    }

    @Override
    public void enterFullscreen() {
        // Set only when the saved orientation isn't already landscape, so onOrientationChanged
        // knows to unlock rotation once the device is actually turned sideways.
        if (Configuration.ORIENTATION_LANDSCAPE != PreferenceUtils.getScreenOrientation(this)) {
            landscapeRequested = true;
            //go landscape for enter full screen
        }

        setRequestedOrientation(orientationListener.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        // Sensor landscape holds the screen in landscape while letting it flip between the two
        // landscape directions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected void showRetryOverlay() {
        super.showRetryOverlay();
    }

    @Override
    public void exitFullscreen() {
        // Mirrors enterFullscreen: a portrait request is marked pending unless portrait is already
        // the saved orientation.
        if (Configuration.ORIENTATION_PORTRAIT != PreferenceUtils.getScreenOrientation(this)) {
            portraitRequested = true;
            // Exit full screen
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void onZoomStarted() {

    }

    @Override
    public void onZoomEnded() {

    }

    /**
     * Only dismisses the progress dialog. The field is cleared in finally, so the next showDialog
     * builds a fresh dialog even if dismiss throws.
     */
    protected void startPlayback() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {

        } finally {
            progressDialog = null;
        }
    }

    /**
     * True when the saved screen orientation is landscape; cancelRetry passes this to
     * applyFullscreen as the fullscreen flag.
     */
    protected boolean resetPlayer() {
        return PreferenceUtils.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void cancelRetry() {
        applyFullscreen(resetPlayer());
    }

    protected void resetRetryParams() {
    }

    @Override
    protected void onPlayFail(int arg) {
        super.onPlayFail(arg);
        // A retry overlay is offered only when there is a video path to retry.
        if (!TextUtils.isEmpty(mVideoPath)) {
            showRetryOverlay();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each configuration change delivered here resets retry state and lays the screen out
        // again, which also reapplies fullscreen for the saved orientation.
        super.onConfigurationChanged(newConfig);
        resetRetryParams();
        updateViewForOrientation();
    }

    /**
     * Lays the screen out for the current orientation. Subclasses move their views; this one only
     * records the orientation and refreshes fullscreen.
     */
    protected void updateViewForOrientation() {
        orientation = PreferenceUtils.getOrientation(this);
        cancelRetry();
    }

    /**
     * Dismisses the progress dialog shown by showDialog.
     */
    public void hideProgress() {
        startPlayback();
    }

    /**
     * Play button: builds the player again, which resumes a seekable video where it was paused.
     */
    @Override
    public void onPlayRequested() {
        preparePlayer();
    }

    /**
     * Pause button: releases the player, keeping the position of a seekable video.
     */
    @Override
    public void onPauseRequested() {
        releasePlayer(true, false);
    }

    @Override
    public void onExpandRequested() {
        enterFullscreen();
    }

    @Override
    public void onCollapseRequested() {
        exitFullscreen();
    }

    @Override
    public void onOverlayTapped() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = PreferenceUtils.getScreenOrientation(this);

        orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL, this);
        // Stays enabled for the activity's whole lifetime and is disabled in onDestroy before the
        // superclass tears down.
        orientationListener.enable();
    }

    @Override
    public void onDestroy() {
        orientationListener.disable();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears any orientation lock left by an earlier enter or exit of fullscreen each time the
        // screen starts.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onOrientationChanged(OrientationListener.Orientation orientation) {
        //Don't change orientation when in auto rotation mode
        if (PreferenceUtils.isAutoRotationEnabled(this)) {
            return;
        }
        // Example: after exitFullscreen sets portraitRequested, the first PORTRAIT or
        // REVERSED_PORTRAIT reading clears the flag and returns to unspecified, so rotation
        // follows the device again. Readings from the landscape family leave that lock in place.
        switch (orientation) {
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                if (landscapeRequested) {
                    landscapeRequested = false;
                    // back to auto rotation after landscape desired
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                break;
            case REVERSED_PORTRAIT:
            case PORTRAIT:
                if (portraitRequested) {
                    portraitRequested = false;
                    // back to auto rotation after portrait desired
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                break;
        }
    }

    protected Dialog showDialog(int id, boolean cancelable) {
        // Only one dialog is held at a time; while one exists, a later call returns it unchanged
        // and ignores the new text and cancelable flag.
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this, getString(id));
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        return progressDialog;
    }
}
