/*
 * Base activity that plays one video path on a texture-backed ZoomAndDragVideoView and keeps
 * retrying after failures. Lifecycle and surface callbacks call preparePlayer and attachPlayer,
 * which build an RtmpPlayer and register this activity as its listener. Playback starts only once
 * both a player and a surface exist. Player state changes drive a loading and retry overlay
 * through versioned UI-thread runnables. mRetryHandler runs a delayed retry after onPlayFail and,
 * for video types 1 and 2, a five-second buffer check; both act through restartPlayback, which is
 * empty here, as is onPlayerStateSync.
 */
package com.teltavio.lollipop.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.player.rtmpclient.RtmpPlayer;
import com.teltavio.lollipop.utils.AppPathUtils;
import com.teltavio.lollipop.utils.LiveUrlBuilder;
import com.teltavio.lollipop.utils.NetworkUtils;
import toast.ToastHolder;
import com.teltavio.lollipop.widget.CustomMediaController;
import com.teltavio.lollipop.widget.ZoomAndDragVideoView;

/**
 * Base activity that plays a video in a ZoomAndDragVideoView and retries
 * playback on failure.
 *
 */
public class MergePlayerBaseActivity extends AppCompatActivity implements
        VideoPlayer.PlayerListener, TextureView.SurfaceTextureListener, View.OnTouchListener {
    private static final String TAG = MergePlayerBaseActivity.class.getSimpleName();

    /**
     * Boolean intent extra. When it is true, onStop keeps the player and onResume releases and
     * rebuilds it. A type 2 player is also set to background play if the activity is paused at
     * creation time.
     */
    protected static final String EXTRA_FEATURE_BG_MODE = TAG + ".FEATURE_BG_MODE";

    /**
     * Created from the texture in onSurfaceTextureAvailable and cleared when the texture is
     * destroyed. attachPlayer starts playback only while it is non-null.
     */
    private Surface mSurface;
    private VideoPlayer mPlayer;
    private CustomMediaController mMediaController;
    private ZoomAndDragVideoView mVideoView;
    private View mRetryView;
    protected PlaybackOverlay mOverlay;
    /**
     * A counter guarded by mOverlay. Each overlay update increments it, and only the posted
     * runnable that holds the latest value applies its update. Older queued runnables do nothing.
     */
    private int mPendingUpdate = 0;
    /**
     * Width-to-height ratio, 16:9 by default (16 / 9 = 1.7777778). onVideoSizeChanged updates it
     * and every layout pass re-applies it.
     */
    private float mVideoRatio = 1.7777778F;
    protected boolean mShowController = false;
    /**
     * Set on release for type 3 videos only, then sought to by the next startPlayback.
     */
    private int mSavedPosition = 0;
    protected String mVideoPath;
    /**
     * preparePlayer overwrites this with LiveUrlBuilder.detectVideoType, using 3 as the fallback.
     */
    protected int mVideoType = 3;

    /**
     * Wall-clock time of the first attempt in the current retry cycle; 0 means no cycle is
     * running.
     */
    protected long mRetryStartTime = 0;
    /**
     * Picks the expired retry overlay over the normal one in updateRetryState; resetRetryParams
     * sets it back to false.
     */
    protected boolean mRetryShown = false;
    /**
     * While true, queued retry messages are ignored. Every releasePlayer call sets it.
     */
    private boolean mStopRetry = true;
    /**
     * Delay between onPlayFail and its retry message.
     */
    protected long mRetryDelayMs = 5000;

    private boolean mNetworkAvailable = true;
    /**
     * True when the path lies under the app storage path; such files skip the network checks.
     */
    private boolean mLocalFile = false;
    protected boolean mDestroyed = false;

    /**
     * Counts consecutive buffer checks that found too much buffered data.
     */
    private int mSeekFailCount = 0;
    /**
     * Counts consecutive buffer checks that found nothing buffered.
     */
    private int mStallCount = 0;
    protected boolean mAutoPlay = false;
    private boolean mLockController = false;

    /**
     * Static, so all instances share it; it is true between onPause and onResume.
     */
    protected static boolean sInBackground = false;

    /**
     * Does nothing without a player. For type 3 with a saved position it seeks there before
     * starting.
     */
    private void startPlayback() {
        if(mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            // resume a seekable video (type 3) from the saved position
            if(mVideoType == 3 && mSavedPosition > 0) {
                mPlayer.seekTo(mSavedPosition);
            }
            mPlayer.start();
        }
    }

    /**
     * Releases the old player together with its thread and builds a fresh one for the new surface.
     */
    private void resetPlayer() {
        if(mPlayer != null) {
            mPlayer.release(true);
            mPlayer = null;
        }
        preparePlayer();
    }

    private void cancelBufferCheck() {
        // Cancels only the buffer check (what 1); queued retries (what 0) stay pending.
        mRetryHandler.removeMessages(1);
    }

    private void resetRetryParams() {
        Log.d(TAG, "@resetRetryParam");
        // Re-reads connectivity so the next preparePlayer sees the current network state.
        mNetworkAvailable = NetworkUtils.ConnectivityChecker.isNetworkConnected(this);
        mRetryStartTime = 0;
        mRetryShown = false;
    }

    private void markRetryStartTime() {
        // Only the first call in a cycle records the time, so repeated failures keep the cycle's
        // original start.
        if(mRetryStartTime == 0) {
            Log.d(TAG, "@setRetryStartTime");
            mRetryStartTime = System.currentTimeMillis();
        }
    }

    private void scheduleBufferCheck() {
        // Only types 1 and 2 are checked. Removing any pending check first keeps at most one
        // queued, 5000 ms out.
        if(mVideoType == 1 || mVideoType == 2) {
            mRetryHandler.removeMessages(1);
            mRetryHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    private void showController() {
        // Skipped when there is no surface, after onDestroy, when the controller is disabled, or
        // for a remote video with no network.
        if(mSurface != null && !mDestroyed && mShowController &&
                (mNetworkAvailable || mLocalFile)) {

            mMediaController.show(0);
            mMediaController.setVisibility(!mShowController ? View.GONE : View.VISIBLE);
        }
    }

    private void toggleController() {
        if(!mDestroyed && mShowController && (mNetworkAvailable || mLocalFile)) {
            if(mMediaController.isShowing()) {
                mMediaController.hide();
            }
            else {
                showController();
            }
        }
    }

    protected void showRetryOverlay() {
        updateRetryState(true);
    }

    public boolean isBackgroundPlay()
    {
        Log.d(TAG, "isBackgroundPlay:" + getIntent().getBooleanExtra(EXTRA_FEATURE_BG_MODE, false));
        return getIntent().getBooleanExtra(EXTRA_FEATURE_BG_MODE, false);
    }
    /**
     * return if current network is ready
     *
     * @return true if current network is ready
     */
    protected boolean isNetworkAvailable() {
        return mNetworkAvailable;
    }

    protected void retryPlayback() {
        updateRetryState(false);
        resetRetryParams();
        preparePlayer();
    }

    protected void restartPlayback(int reason) {
    }

    protected void preparePlayer() {
        Log.d(TAG, "preparePlayer");
        // A remote video with no network shows the retry overlay instead of creating a player.
        if(!mLocalFile && !isNetworkAvailable()) {
            showRetryOverlay();
            return;
        }

        if(TextUtils.isEmpty(mVideoPath)) {
            // An empty or null path counts as a failure with reason 1, which takes the
            // delayed-retry path.
            onPlayFail(1);
            return;
        }

        markRetryStartTime();

        // auto detect video type
        mVideoType = LiveUrlBuilder.detectVideoType(mVideoPath, 3);

        // An existing player is kept as it is; callers release it first (releasePlayer or
        // resetPlayer) when they need a new one.
        if(mPlayer == null) {
            switch(mVideoType) {
                case 0:
                case 1:
                case 3:
                    mPlayer = new RtmpPlayer(this);
                    break;
                // Type 2 plays in the background only when the extra is set and the activity is
                // paused.
                case 2:
                    mPlayer = new RtmpPlayer(this);
                    ((RtmpPlayer)mPlayer).setBackgroundPlay(isBackgroundPlay() && sInBackground);
                    break;
            }

           Log.d(TAG, "VideoPath=" + mVideoPath + ", player = " + mPlayer.getClass().getName());
           attachPlayer(mPlayer);
        }
    }

    public void stopBackgroundPlay()
    {
        Log.d(TAG, "stopBackgroundPlay");
    }

    /**
     * called when play failed
     */
    protected void onPlayFail(int reason) {
        // Releases without stopping retries or the player thread, so the retry message queued
        // below can still act.
        releasePlayer(false, false);

        mNetworkAvailable = NetworkUtils.ConnectivityChecker.isNetworkConnected(this);
        // When offline, the retry overlay is shown and nothing is scheduled; a retry click or the
        // next onResume starts again.
        if(!mNetworkAvailable) {
            showRetryOverlay();
            return;
        }
        markRetryStartTime();

        Message msg = new Message();
        msg.what = 0;
        Bundle b = new Bundle();
        b.putInt("retry_reason", reason);
        msg.setData(b);

        // Only the latest failure's retry stays queued. Two failures one second apart fire once,
        // mRetryDelayMs after the second.
        mRetryHandler.removeMessages(0);
        mRetryHandler.sendMessageDelayed(msg, mRetryDelayMs);

        Log.d(TAG, "onPlayFail: reason=" + reason + ", retryDelayed=" + mRetryDelayMs);
    }

    /**
     * show error message
     *
     * @param msgId
     *            message ID to show
     */
    protected void showErrorMessage(int msgId) {
        ToastHolder.showWithIcon(this, msgId, R.drawable.ic_warning_24_white_png, (ViewGroup) findViewById(R.id.toast_container));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware volume keys change the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("VideoPlayerUtils.video_path");
        mVideoType = intent.getIntExtra("VideoPlayerUtils.video_type", 3);
        mShowController = intent.getBooleanExtra("VideoPlayerUtils.video_controller", true);

        mMediaController = new CustomMediaController(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRetryView = inflater.inflate(R.layout.live_video_overlay_port, null);
        // The overlay wraps the inflated retry view, which attachVideoView later adds to the video
        // view.
        mOverlay = new PlaybackOverlay(this, mRetryView);

        mOverlay.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPlayback();
            }
        });

        // A path under the app storage directory counts as local, so network loss doesn't block
        // it.
        mLocalFile = mVideoPath != null && mVideoPath.startsWith(AppPathUtils.getStoragePath(this));
        mNetworkAvailable = NetworkUtils.ConnectivityChecker.isNetworkConnected(this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Stops retries and the player thread, so any queued retry message is dropped after
        // destruction.
        releasePlayer(true, true);
        mDestroyed = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        sInBackground = true;
        ToastHolder.cancel();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        sInBackground = false;
        if(isBackgroundPlay()) {
            stopBackgroundPlay();
            // In background mode the player survived onStop, so it is released here and rebuilt
            // below with sInBackground now false.
            releasePlayer(true, false);
        }
        resetRetryParams();
        preparePlayer();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // Without background mode the player is released on stop, but retries stay allowed; the
        // next onResume rebuilds it.
        if(!isBackgroundPlay()) {
            releasePlayer(true, false);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
            int height) {
        Log.d(TAG, "onSurfaceTextureAvailable, width= " + width + ", height="
                + height);

        mSurface = new Surface(surface);
        // Paints the new surface white before the first video frame arrives.
        Canvas c = mSurface.lockCanvas(new Rect(0, 0, width, height));
        c.drawRGB(255, 255, 255);
        mSurface.unlockCanvasAndPost(c);

        // A new surface always gets a new player, even if one was already attached.
        resetPlayer();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        if(mPlayer != null) {
            mPlayer.setSurface(null);
        }

        surface.release();
        if(mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        // Returns false because the SurfaceTexture is released here rather than by the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mVideoView) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleController();
            }
        }

        // Returns false so the view's own zoom and drag handling still gets the event.
        return false;
    }

    /**
     * Loading requested while a remote video is offline turns into the retry overlay. Each
     * accepted call bumps mPendingUpdate under the mOverlay lock and posts a runnable that acts
     * only if no newer update arrived. For example, true takes 5 and false takes 6; the runnable
     * for 5 then sees 6 and does nothing.
     */
    protected void updateLoadingState(final boolean loading) {
        final int update;
        synchronized (mOverlay) {
            if(!mLocalFile && !mNetworkAvailable && loading) {
                updateRetryState(true);
                return;
            }

            // Only local files reach this check, since remote ones returned above; while offline
            // they skip showing the loading overlay.
            if(!isNetworkAvailable() && loading) {
                return;
            }
            update = ++mPendingUpdate;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mOverlay) {
                    if (mPendingUpdate != update) {
                        return;
                    }

                    mOverlay.showLoading(loading);

                    if(mVideoView != null) {
                        mVideoView.setOverlayShowing(loading);
                    }
                }
            }
        });
    }

    /**
     * Shares the update counter with updateLoadingState, so whichever of the two was called last
     * decides what the overlay shows.
     */
    protected void updateRetryState(final boolean show) {
        final int update;
        synchronized (mOverlay) {
            update = ++mPendingUpdate;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mOverlay) {
                    if (mPendingUpdate != update) {
                        return;
                    }

                    if (mRetryShown) {
                        mOverlay.showRetryExpired(show);
                    } else {
                        mOverlay.showRetry(show);
                    }

                    if(mVideoView != null) {
                        mVideoView.setOverlayShowing(show);
                    }
                }
            }
        });
    }

    protected void setVideoLoading(boolean loading) {
        if(mVideoView != null) {
            mVideoView.setLoading(loading);
        }
    }

    /**
     * Registers this activity as the texture listener, so a new surface creates the player, and as
     * the touch listener that toggles the controller. It also adds the retry overlay inside the
     * video view.
     */
    protected void attachVideoView(ZoomAndDragVideoView v) {
        mVideoView = v;

        mVideoView.getVideoTextureView().setSurfaceTextureListener(this);
        if (mShowController) {
            mMediaController.setAnchorView(mVideoView);
        }

        mVideoView.setOnTouchListener(this);
        mVideoView.addView(mRetryView);

        // Default 16:9 aspect ratio
        mVideoView.setWidthHeightRatio(1.7777778F);

        // Each layout pass re-applies the latest ratio, including any set by
        // onVideoSizeChanged.
        mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Re-apply the aspect ratio after layout changes
                mVideoView.setWidthHeightRatio(mVideoRatio);
            }
        });
    }

    /**
     * Updates the path and the controller flag, then starts the current player; it does not
     * rebuild the player for the new path.
     */
    protected void setVideoSource(String videoSource, boolean showController) {
        mVideoPath = videoSource;
        mLocalFile = videoSource != null && videoSource.startsWith(AppPathUtils.getStoragePath(this));
        mShowController = showController;
        startPlayback();
    }

    /**
     * The player is muted when mLockController is set or playWhenReady is true. With allowSeesaw
     * the view's sound flag is set to the opposite, so after PREPARED with mAutoPlay false the
     * player is unmuted and the view gets true.
     */
    protected void updatePlayback(boolean playWhenReady, boolean allowSeesaw) {
        if(mPlayer != null) {
            mPlayer.setMuted(mLockController ? mLockController : playWhenReady);
        }

        if(allowSeesaw && mVideoView!=null) {
            mVideoView.setSoundEnabled(!playWhenReady);
        }
    }

    /**
     * Order matters: the path and listener are set before prepare. Playback starts here only if a
     * surface already exists; otherwise onSurfaceTextureAvailable rebuilds the player later
     * through resetPlayer.
     */
    private void attachPlayer(VideoPlayer instance) {
        if (null == instance) {
            return;
        }

        instance.setVideoPath(mVideoPath);
        instance.setListener(this);
        instance.prepare();

        if(mShowController) {
            mMediaController.setMediaPlayer(instance.getMediaPlayerControl());
            mMediaController.setEnabled(true);
        }

        if(mSurface != null) {
            instance.setSurface(mSurface);
            startPlayback();
        }
    }

    /**
     * stopRetry true turns pending retry messages into no-ops, and stopThread is passed on to the
     * player's release. For type 3 the position is saved first so startPlayback can resume there.
     */
    protected void releasePlayer(boolean stopRetry, boolean stopThread) {
        Log.d(TAG, "releasePlayer, stopRetry=" + stopRetry);
        cancelBufferCheck();
        mStopRetry = stopRetry;

        if (mPlayer != null) {
            if(mVideoType == 3) {
                mSavedPosition = (int)mPlayer.getCurrentPosition();
            }
            mPlayer.release(stopThread);
            mPlayer = null;
        }
    }

    protected void onPlayerStateSync() {
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.w(TAG, "onStateChanged: " + playbackState);
        // The subclass hook runs on every state change, including codes not handled below.
        onPlayerStateSync();
        // The codes match the log text in each case; any other code is ignored.
        switch (playbackState) {
            case 3:
                Log.d(TAG, "change to BUFFERING");
                updateLoadingState(true);
                break;
            case 7:
                Log.d(TAG, "change to STOPPED");
                // A stopped type 3 video is not restarted: playWhenReady is cleared, the loading
                // overlay is hidden and the controller is shown.
                if(mPlayer != null && mVideoType == 3) {
                    mPlayer.setPlayWhenReady(false);
                }

                updateLoadingState(false);
                showController();
                break;
            case 1:
                Log.d(TAG, "change to IDLE");
                updateLoadingState(true);
                break;
            case 2:
                Log.d(TAG, "change to PREPARING");
                updateLoadingState(true);
                break;
            case 4:
                Log.d(TAG, "change to PREPARED");
                updateLoadingState(false);
                setVideoLoading(false);
                // A successful prepare ends the retry cycle and, for types 1 and 2, starts the
                // periodic buffer check.
                resetRetryParams();
                updatePlayback(mAutoPlay, true);
                scheduleBufferCheck();
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        Log.w(TAG, "onError: " + e.toString());
        showController();
        // Errors go through the same delayed retry as other failures, with reason 1.
        onPlayFail(1);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "onVideoSizeChanged, width= " + width + ", height=" + height
                + ", pixelWidthHeightRatio=" + pixelWidthHeightRatio);
        // A 1280x720 video with pixel ratio 1.0 gives 1280 / 720 = 1.7777778. A zero width or
        // height falls back to 16:9.
        mVideoRatio = width > 0 && height > 0 ? width * pixelWidthHeightRatio / height : 1.7777778F;
        mVideoView.setWidthHeightRatio(mVideoRatio);
    }

    /**
     * Built with the no-argument Handler, so it uses the looper of the thread that constructs the
     * activity.
     */
    Handler mRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case 1: // periodic buffer check
                    if(mPlayer != null) {
                        long bufferedMs = mPlayer.getBufferedMs();
                        // Type 1 allows up to 8000 ms or 307200 bytes (300 KiB) of buffered data;
                        // other types allow 4000 ms or 204800 bytes (200 KiB).
                        long bufferThreshold = mVideoType == 1 ? 8000 : 4000;
                        Log.d(TAG, "bufferedMs=" + bufferedMs);

                        long cacheSize = mPlayer.getCacheSize();
                        long cacheThreshold = mVideoType == 1 ? 307200 : 204800;
                        Log.d(TAG, "cacheSize=" + (float)cacheSize / 1024.0 + " k bytes");

                        // Going over either limit counts as a bad check. On the third in a row,
                        // restartPlayback(0) is called (logged as "Seek") and the count starts
                        // over.
                        if (bufferedMs > bufferThreshold || cacheSize > cacheThreshold) {
                            mSeekFailCount ++;
                            if(mSeekFailCount > 2) {
                                Log.d(TAG, "Seek");
                                restartPlayback(0);

                                mSeekFailCount = 0;
                            }
                        }
                        else if (cacheSize == 0 && bufferedMs == 0) {
                            // Nothing buffered: from the third empty check on, each one calls
                            // restartPlayback(5). The sixth calls onPlayFail(3) instead and resets
                            // the count to 0.
                            mStallCount ++;

                            if(mStallCount > 5) {
                                mStallCount = 0;
                                onPlayFail(3);
                            }

                            if(mStallCount > 2) {
                                restartPlayback(5);
                            }
                        }
                        else {
                            // Any reading in range resets both counters, so only consecutive bad
                            // checks add up.
                            mStallCount = 0;
                            mSeekFailCount = 0;
                        }
                    }

                    // Reschedules itself; for types other than 1 and 2 the loop ends here.
                    scheduleBufferCheck();
                    break;
                case 0: // retry after a failure
                    // Drops retries that releasePlayer(true, ...) has cancelled.
                    if(mStopRetry) {
                        break;
                    }

                    // A message without a reason is treated as reason 1.
                    int reason = msg.getData().getInt("retry_reason", 1);
                    Log.d(TAG, "Retry... st, reason=" + reason);
                    restartPlayback(reason);
                    break;
            }
        }
    };
}
