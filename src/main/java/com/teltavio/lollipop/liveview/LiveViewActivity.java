/*
 * Shows the live video of one camera, picked by a uid from the launching intent, together with
 * sensor, stream-info and menu panels. onCreate loads the camera, its settings and its baby record
 * from storage, builds the panels and the LivePlayer, and registers this activity as the listener
 * for player, menu and orientation callbacks. The lifecycle methods start, resume, pause, stop and
 * release the player in step with the activity, and onPause saves stream info and cancels the
 * per-minute clock update. UI changes coming from player and status callbacks are posted through
 * runOnUiThread. Orientation changes swap constraint anchors between a full-screen landscape
 * layout and a stacked portrait one, and a lock records the requested orientation so that
 * unlocking can restore it.
 */
package com.teltavio.lollipop.liveview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.activity.MusicPlayerActivity;
import com.teltavio.lollipop.analytics.Analytics;
import com.teltavio.lollipop.audiomode.AudioModeActivity;
import messaging.CameraStatus;
import com.teltavio.lollipop.communication.sync.CamSettingSync;
import com.teltavio.lollipop.liveview.video.LivePlayer;
import com.teltavio.lollipop.liveview.video.PlayerCallbacks;
import com.teltavio.lollipop.liveview.video.PlayerConfig;
import com.teltavio.lollipop.player.StreamPlayer;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.task.AsyncSnapshotSaver;
import com.teltavio.lollipop.task.AsyncStreamInfoSaver;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.DevelopOptions;
import com.teltavio.lollipop.utils.DeviceHelper;
import com.teltavio.lollipop.util.ImageLoader;
import com.teltavio.lollipop.utils.PermissionUtil;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.utils.ScreenHeightUtil;
import com.teltavio.lollipop.utils.WebPageIntents;
import com.teltavio.lollipop.widget.CircleIconButton;
import com.teltavio.lollipop.widget.ScreenOrientationListener;
import com.teltavio.lollipop.widget.ZoomAndDragVideoView;

public class LiveViewActivity extends AppCompatActivity implements
    View.OnClickListener, PlayerCallbacks.ControlListener, PlayerCallbacks.StreamInfoListener,
    MenuBar.FeatureListener, StreamPlayer.EventListener, ScreenOrientationListener.Callback {
  /**
   * Also used as the prefix of EXTRA_ADMIN.
   */
  private static final String TAG = "LiveViewActivity";

  /**
   * These four are filled in onCreate from cameraUid; babyCamera and baby may be null, as the null
   * checks further down allow.
   */
  private LollipopContent.BabyCamera babyCamera = null;
  private String cameraUid = null;
  private LollipopContent.CamSetting camSetting = null;
  private LollipopContent.Baby baby = null;

  private ActionBarHelper actionBar;

  /** temperature and sound monitor panels */
  private SensorPanel sensorLayout;
  private CircleIconButton babyIcon;

  /** for playing video */
  private LivePlayer player;

  /** streaming info related */
  private LivePanel livePanel;

  /** menu buttons (snapshot, music, audio mode, self detect) */
  private MenuBar menuBar;

  /** for landscape mode */
  private TextView cameraNameView;

  /** latest camera status */
  private CameraStatus cameraStatus;

  /** self detect */
  private com.teltavio.lollipop.widget.SelfDetectBar selfDetectBar;

  /** stream info of the current session */
  protected AsyncTaskBase.TaskLock sessionState = new AsyncTaskBase.TaskLock();

  /** orientation to restore after unlocking */
  private int savedOrientation = -1;

  /** receive orientation change events */
  private ScreenOrientationListener orientationListener;
  /**
   * Set by enterLandscape and enterPortrait; refreshPanels reads it to hide the sensor panel in
   * landscape.
   */
  private boolean isLandscape;

  /**
   * Drives the clock label: each update schedules the next one at the start of the following
   * minute.
   */
  private final UiHandler uiHandler = new UiHandler();

  /**
   * Resolves to "LiveViewActivity.extra_admin" and is read in onCreate.
   */
  public static final String EXTRA_ADMIN = TAG + ".extra_admin";

  private boolean isAdmin = false;

  /**
   * Request code 1 is shared by the camera-settings and self-detect pages started in onClick, and
   * code 2 by the audio-mode screen.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1:
        // A null result skips the removal and rename checks, but the settings are still reloaded
        // below.
        if (data != null) {
          // check is camera removed
          if (data.getBooleanExtra("CAMERA_REMOVED", false)) {
            // The camera no longer exists, so the screen closes before anything tries to reload
            // data for it.
            finish();
            return;
          }
          // receive updated camera name
          String cameraName = data.getStringExtra("CAMERA_NAME");
          if (!TextUtils.isEmpty(cameraName)) {
            updateActionBarTitle(cameraName);
          }
          loadBabyIcon();
        }
        // reload CamSetting
        camSetting = LollipopContent.CamSetting.restoreWithUid(this, cameraUid);
        // Pushes the freshly loaded setting into both panels and the player, then redraws them.
        applyCamSetting();
        break;
      // Coming back from AudioModeActivity turns the player's audio mode off again, undoing
      // onAudioModeClick.
      case 2:
        // returned from audio-only mode
        player.setAudioMode(MenuBar.Mode.AUDIO_OFF);
        break;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The stored records are loaded before any view is built, because setupActionBar, the panels and
   * the player all read them. refreshAll at the end reads babyCamera.timezone through
   * updateTimeLabel.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_view);

    isAdmin = getIntent().getBooleanExtra(EXTRA_ADMIN, false);

    // retrieve camera's uid from storage
    cameraUid = getIntent().getStringExtra("VideoPlayerUtils.camera_uid");
    // All three records are looked up with the same uid taken from the intent.
    babyCamera = LollipopContent.BabyCamera.restoreWithUid(this, cameraUid);
    camSetting = LollipopContent.CamSetting.restoreWithUid(this, cameraUid);
    baby = LollipopContent.Baby.restoreWithCameraUid(this, cameraUid);

    babyIcon = this.findViewById(R.id.baby_icon_vertical);
    // This must be found before setupActionBar runs, because that method writes the camera name
    // into it.
    cameraNameView = this.findViewById(R.id.camera_name_horizontal);

    setupActionBar(babyCamera != null ? babyCamera.name : null);

    sensorLayout = new SensorPanel(this, camSetting, this.findViewById(R.id.sensor_layout_vertical));
    livePanel = new LivePanel(this, camSetting, this.findViewById(R.id.live_view_panel),
        this.findViewById(R.id.baby_info_panel_horizontal));
    livePanel.setSelfDetectOnClickListener(this);

    menuBar = new MenuBar(this, this.findViewById(R.id.menu_bar_v), 0);
    menuBar.setFeatureOnClickListener(this);

    // Reports to onOrientationChanged; it is enabled in onStart and onResume and disabled in
    // onPause and while the orientation is locked.
    orientationListener = new ScreenOrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL, this);

    // The player gets the launching intent itself, so it can read its own extras from it.
    player = new LivePlayer(this, this.getIntent(),
        (ZoomAndDragVideoView) this.findViewById(R.id.video_view),
        new PlayerConfig(0));
    player.setStreamInfoListener((PlayerCallbacks.StreamInfoListener) this);
    // Self detection is on only when the setting equals 1; any other value turns it off.
    player.setSelfDetectEnabled(camSetting.selfDetect == 1);
    player.setEventListener((StreamPlayer.EventListener) this);
    player.setOnPlayFailListener(this);

    // The cached status is the starting value; updateCameraStatus replaces it as synced updates
    // arrive.
    cameraStatus = CamSettingSync.getCameraStatus(cameraUid);
    selfDetectBar =
        new com.teltavio.lollipop.widget.SelfDetectBar(this, this.findViewById(R.id.self_detect_bar), this);

    // refreshAll also starts the per-minute clock loop through updateTimeLabel.
    refreshAll();
    refreshPanels();

    Analytics.logEvent(cameraUid, "liveview_start");
  }

  /**
   * Called again from updateCameraStatus when develop options are on. Each call builds a new
   * ActionBarHelper and sets its icons and listeners again.
   */
  private void setupActionBar(String cameraName) {
    actionBar = new ActionBarHelper(this, this.findViewById(R.id.action_bar));

    actionBar.setLeftActionIcon(R.drawable.btn_action_bar_back);
    actionBar.setLeftActionClickListener(this);
    actionBar.setRightActionIcon(R.drawable.icon_setting_white);
    actionBar.setRightActionClickListener(this);

    updateActionBarTitle(cameraName);

    // The same name is shown in the landscape label, which enterLandscape makes visible.
    cameraNameView.setText(cameraName);
  }

  /**
   * show/hide temperature and sound monitor panels depending on the camera's address and the
   * orientation.
   */
  private void refreshPanels() {
    String ipAddress;
    // A synced live status takes priority over the stored address. For example, a synced status
    // with an empty IP counts as offline even if the stored camera has an address.
    if (cameraStatus != null && cameraStatus.synced) {
      ipAddress = cameraStatus.ipAddress;
    } else {
      ipAddress = babyCamera != null ? babyCamera.ipAddress : null;
    }
    boolean isCameraOnline = !TextUtils.isEmpty(ipAddress);

    // The sensor panel needs a known camera, an address and portrait orientation; if any of these
    // is missing it is GONE.
    sensorLayout.setVisibility(
        (babyCamera != null && isCameraOnline && !isLandscape) ? View.VISIBLE : View.GONE);
    livePanel.setCameraOnline(isCameraOnline);
  }

  /**
   * Rename this page's title. With develop options enabled, a debug label of the camera is
   * appended.
   */
  private void updateActionBarTitle(String title) {
    String realName = title;
    // Both checks must pass. For example, title "Nursery" with debug label "A1" becomes
    // "Nursery_A1".
    if (DevelopOptions.getInstance().isEnabled()
        && com.teltavio.lollipop.communication.ConnectionManager.isInitialized()) {
      realName += "_" + com.teltavio.lollipop.communication.ConnectionManager.getInstance()
          .getDebugLabel(cameraUid);
    }
    actionBar.setTitle(realName);
  }

  private void applyCamSetting() {
    sensorLayout.setCamSetting(camSetting);
    livePanel.setCamSetting(camSetting);
    player.setSelfDetectEnabled(camSetting.selfDetect == 1);
    refreshAll();
    refreshPanels();
  }

  private void refreshLiveInfo() {
    livePanel.setStreamType(player.getStreamType());
  }

  private void refreshAll() {
    refreshLiveInfo();
    updateTimeLabel();
  }

  /**
   * update the time label and schedule the next update at the next minute
   */
  private void updateTimeLabel() {
    // Uses babyCamera's timezone, so a camera record must be loaded. Each call re-arms the timer
    // through scheduleTimeUpdate.
    livePanel.setTimeText(DateFormatter.format(-1L, "MMM dd, hh:mm a", babyCamera.timezone, true));
    scheduleTimeUpdate();
  }

  private void scheduleTimeUpdate() {
    Message msg = new Message();
    msg.what = UiHandler.WHATEVER;

    // update time label per minute
    final long LOOP_MILLISECONDS = 60 * 1000;
    // The delay runs to the next whole minute. For example, if the clock reads 125,000 ms, then
    // 125,000 % 60,000 = 5,000 and the delay is 55,000 ms.
    long delayTime = LOOP_MILLISECONDS - System.currentTimeMillis() % LOOP_MILLISECONDS;
    // Clearing pending messages first keeps at most one update queued, even though the label is
    // refreshed from several paths (status, configuration, handler).
    uiHandler.removeMessages(UiHandler.WHATEVER);
    uiHandler.sendMessageDelayed(msg, delayTime);
  }

  /**
   * show/hide the overlay widgets and the camera name.
   */
  public void setControlsVisible(boolean show) {
    livePanel.setStatusVisible(show);
    // The IP is shown only when the stored camera address is non-empty; the live status address is
    // not consulted here.
    livePanel.setIpVisible(show && !TextUtils.isEmpty(babyCamera.ipAddress));
    livePanel.setBabyInfoVisible(show);
    cameraNameView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * store playback info
   *
   * @param isSessionOnly passed on to {@link AsyncStreamInfoSaver}
   */
  private void saveStreamInfo(boolean isSessionOnly) {
    // Nothing is saved without a session. sessionState is the same lock passed to
    // AsyncSnapshotSaver.
    if (player.getStreamSession() != null) {
      new AsyncStreamInfoSaver(LiveViewActivity.this, sessionState, player.getStreamSession(),
          isSessionOnly, babyCamera).executeTask(new Void[0]);
    }
  }

  private void loadBabyIcon() {
    // The finishing check keeps avatar loads from starting while the screen is closing; this runs
    // in onStart and after returning from settings.
    if (baby != null && !TextUtils.isEmpty(baby.avatarUrl) && !isFinishing()) {
      int targetWidth = babyIcon.getTargetWidth();
      ImageLoader.INSTANCE.loadImage(this, babyIcon, baby.avatarUrl, R.drawable.icon_baby_default,
          targetWidth);
    }
  }

  /**
   * Menu state is changed through the UI thread because onStateChanged can be called from player
   * callbacks.
   */
  private void setSnapshotEnabledOnUi(final boolean isEnabled) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        menuBar.setSnapshotEnabled(isEnabled);
      }
    });
  }

  /**
   * Buttons start disabled and hidden; state and network callbacks turn them back on.
   */
  private void resetMenuButtons() {
    menuBar.setAudioEnabled(false);
    menuBar.setSnapshotEnabled(false);
    menuBar.setSelfDetectVisible(false);
  }

  private void lockOrientation() {
    // The sensor listener is stopped so it cannot request a new orientation while locked.
    orientationListener.disable();
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
  }

  private void unlockOrientation() {
    orientationListener.enable();
    // savedOrientation starts at -1, which is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so
    // unlocking without an earlier lock hands the orientation back to the system.
    setRequestedOrientation(savedOrientation);
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void onClick(View v) {
    // Self detect uses request code 1 as well, so returning from it also reloads CamSetting.
    switch (v.getId()) {
      case R.id.left_action:
        onBackPressed();
        break;
      case R.id.right_action:
        startActivityForResult(WebPageIntents.INSTANCE.getCameraSettingsIntent(this, cameraUid), 1);
        break;
      case R.id.detect_btn:
        startActivityForResult(WebPageIntents.INSTANCE.getSelfDetectIntent(this, cameraUid), 1);
        selfDetectBar.setClicked(true);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onStart() {
    Log.d(TAG, "onStart");
    super.onStart();
    // Menu buttons are reset before the player starts, so they only turn on again through fresh
    // state callbacks.
    resetMenuButtons();
    loadBabyIcon();
    orientationListener.enable();
    player.start();
  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume");
    super.onResume();
    // This re-reads visibility in case the status changed while the screen was in the background.
    refreshPanels();

    // keep screen on
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // This resumes the player paused in onPause.
    player.resume();
    orientationListener.enable();
    // reload layout if orientation changed
    onConfigurationChanged(getResources().getConfiguration());
  }

  /**
   * stop streaming and store player's state
   */
  @Override
  protected void onPause() {
    Log.d(TAG, "onPause");
    super.onPause();
    // true saves only session info; onStreamStopped passes false.
    saveStreamInfo(true);
    player.pause();

    // stop sub-tasks
    uiHandler.removeMessages(UiHandler.WHATEVER);
    // The handler message removal above stops the clock loop; the onResume path restarts it
    // through updateTimeLabel.
    orientationListener.disable();
  }

  @Override
  protected void onStop() {
    Log.d(TAG, "onStop");

    // The player stops before super.onStop, mirroring player.start in onStart.
    player.stop();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    Analytics.logEvent(cameraUid, "liveview_end");

    // Pending ready and fail events are cleared so they do not outlive this screen.
    Analytics.clearEvent("liveview_fail");
    Analytics.clearEvent("liveview_ready");

    // The player and self-detect bar are released before the handler is cleared and
    // super.onDestroy runs.
    player.release();
    selfDetectBar.destroy();

    uiHandler.removeMessages(UiHandler.WHATEVER);
    ImageLoader.INSTANCE.clear(this);

    super.onDestroy();
  }

  @Override
  public void onStreamInfoChanged(String sessionUid) {
    // sessionUid is ignored; the whole stream type is re-read from the player.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        refreshLiveInfo();
      }
    });
  }

  /**
   * keeps the latest status of this camera and refreshes the panels on the UI thread
   */
  @Override
  public void updateCameraStatus(CameraStatus s) {
    Log.d(TAG, "updateCameraStatus");
    // Statuses that are not synced or belong to another camera are dropped, so the field only ever
    // holds synced statuses for cameraUid.
    if (s == null || !s.synced || !s.cameraUid.equals(cameraUid)) {
      return;
    }
    // The field is stored before posting, so the runnable reads whatever status is newest when it
    // runs.
    cameraStatus = s;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // If the activity finishes before the post runs, the update is skipped.
        if (menuBar == null || isFinishing()) {
          return;
        }
        if (cameraStatus != null) {
          if (livePanel != null) {
            livePanel.setCameraStatus(cameraStatus);

            // update timezone setting
            updateTimeLabel();
          }

          if (sensorLayout != null) {
            // refreshPanels runs first because it reads the new status address to decide whether
            // the sensor panel is visible.
            refreshPanels();
            sensorLayout.setCameraStatus(cameraStatus);
          }

          if (menuBar != null) {
            // show/hide self detection menu
            boolean toShow = com.teltavio.lollipop.communication.ConnectionManager.isInitialized()
                && com.teltavio.lollipop.communication.ConnectionManager.getInstance()
                    .canSelfDetect(cameraUid);
            toShow &= cameraStatus.synced;
            menuBar.setSelfDetectVisible(toShow);
          }
        }

        if (DevelopOptions.getInstance().isEnabled()) {
          // The action bar is rebuilt so the debug label in the title reflects the new status.
          setupActionBar(babyCamera.name);
        }
      }
    });
  }

  /**
   * request landscape or portrait orientation
   */
  @Override
  public void requestLandscape(boolean toEnable) {
    // true requests sensor landscape, letting either landscape side be used; false forces
    // portrait.
    if (toEnable) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  @Override
  public void onNetworkChanged() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (menuBar == null || isFinishing()) {
          return;
        }

        // Type -1 disables all menu buttons. Type 0 takes the audio state from the player and
        // forces AUDIO_OFF. Other types leave the menu unchanged.
        switch (DeviceHelper.INSTANCE.getNetworkType(LiveViewActivity.this)) {
          case -1:
            resetMenuButtons();
            break;
          case 0:
            menuBar.setAudioEnabled(player.isAudioEnabled());
            menuBar.setMode(MenuBar.Mode.AUDIO_OFF);
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * lock the menu bar and the screen orientation
   */
  @Override
  public synchronized void onLockRequested() {
    // The orientation is recorded after checking the lock, and it is what unlockOrientation later
    // restores.
    if (menuBar.isLocked()) {
      // A repeated lock stops here, so savedOrientation keeps the pre-lock value instead of the
      // locked one.
      return;
    }
    savedOrientation = getRequestedOrientation();
    menuBar.lock();
    lockOrientation();
  }

  /**
   * unlock the menu bar and restore the screen orientation
   */
  @Override
  public synchronized void onUnlockRequested() {
    // An unlock without a lock does nothing, so the orientation is not restored twice.
    if (!menuBar.isLocked()) {
      return;
    }
    menuBar.unlock();
    unlockOrientation();
  }

  @Override
  public void onAudioAction(boolean isAudioAction) {
    // A false value is ignored; the audio action is never hidden from here.
    if (isAudioAction) {
      menuBar.showAudioAction();
    }
  }

  /**
   * show/hide the overlay widgets in landscape mode
   */
  @Override
  public void onFullScreenChanged(boolean isFullScreen) {
    int orientation = this.getResources().getConfiguration().orientation;
    switch (orientation) {
      // Overlay visibility follows full-screen state only in landscape; in portrait the call is
      // ignored.
      case Configuration.ORIENTATION_LANDSCAPE:
        setControlsVisible(isFullScreen);
        break;

      default:
        /* do nothing */
        break;
    }
  }

  @Override
  public void onStreamStopped() {
    // A stopped stream saves full info (false), unlike the session-only save in onPause.
    saveStreamInfo(false);
  }

  @Override
  public void onModeChanged(final MenuBar.Mode mode) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "run: type:" + String.valueOf(mode));
        if (isFinishing()) {
          return;
        }
        if (menuBar != null) {
          menuBar.setMode(mode);
        }

        // AUDIO_ON locks the orientation. AUDIO_OFF first switches the player off and then falls
        // through, so it and every other mode unlock the orientation.
        switch (mode) {
          case AUDIO_ON:
            lockOrientation();
            break;
          case AUDIO_OFF:
            player.setAudioMode(mode);
          default:
            unlockOrientation();
            break;
        }
      }
    });
  }

  @Override
  public void onSnapshotClick() {
    // The snapshot is saved only when requestStoragePermission returns true. Without a baby record
    // the name is empty.
    if (PermissionUtil.requestStoragePermission(this, 10003)) {
      String babyName = (baby != null) ? baby.name : "";
      new AsyncSnapshotSaver(this, player.getStreamSession(), sessionState, cameraUid,
          babyName).executeTask(new Void[0]);
    }
  }

  @Override
  public void onMusicClick() {
    if (isFinishing()) {
      return;
    }

    Intent playerIntent = new Intent(this, MusicPlayerActivity.class);
    playerIntent.putExtra(MusicPlayerActivity.Companion.getCameraUidExtra(), cameraUid);
    // Passes the camera uid, name and current stream type to the music player.
    playerIntent.putExtra(MusicPlayerActivity.Companion.getCameraNameExtra(), babyCamera.name);
    playerIntent.putExtra(MusicPlayerActivity.Companion.getStreamTypeExtra(), player.getStreamType());
    startActivity(playerIntent);
  }

  @Override
  public void onAudioModeClick() {
    if (isFinishing()) {
      return;
    }
    // The player switches to audio mode before AudioModeActivity opens; result code 2 switches it
    // back.
    player.setAudioMode(MenuBar.Mode.AUDIO_ON);
    Intent audioIntent = new Intent(this, AudioModeActivity.class);
    audioIntent.putExtra(AudioModeActivity.Companion.getCameraUidExtra(), cameraUid);
    startActivityForResult(audioIntent, 2);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    switch (newConfig.orientation) {
      // An undefined orientation returns before any layout or status refresh.
      case Configuration.ORIENTATION_UNDEFINED:
        return;
      case Configuration.ORIENTATION_LANDSCAPE:
        this.enterLandscape();
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        this.enterPortrait();
        break;
      default:
        break;
    }

    // Runs for both orientations. updateTimeLabel here also re-arms the clock loop after onPause
    // cancelled it.
    livePanel.setCameraStatus(cameraStatus);
    updateTimeLabel();
    sensorLayout.setCameraStatus(cameraStatus);
  }

  /**
   * @see Configuration#ORIENTATION_LANDSCAPE
   */
  private void enterLandscape() {
    isLandscape = true;

    // 1.enlarge the video view
    ScreenHeightUtil.enterFullScreen(getWindow().getDecorView());

    ConstraintLayout.LayoutParams p =
        (ConstraintLayout.LayoutParams) player.getView().getLayoutParams();
    // In ConstraintLayout, 0 is PARENT_ID and -1 is UNSET, so the video is pinned to the parent's
    // top and bottom and its sibling anchors are cleared.
    p.topToTop = 0;
    p.topToBottom = -1;
    p.bottomToTop = -1;
    p.bottomToBottom = 0;

    ConstraintLayout.LayoutParams menuBarParams =
        (ConstraintLayout.LayoutParams) menuBar.getView().getLayoutParams();
    // The menu bar is pinned to the parent top, so it overlays the full-screen video.
    menuBarParams.topToTop = 0;
    menuBarParams.topToBottom = -1;

    // 2.hide panels
    menuBar.setOrientation(1);
    // isLandscape is already true here, so refreshPanels hides the sensor panel before it is set
    // GONE explicitly.
    refreshPanels();
    sensorLayout.setVisibility(View.GONE);
    babyIcon.setVisibility(View.GONE);
    cameraNameView.setVisibility(View.VISIBLE);
    livePanel.setLayout(LivePanel.Layout.LANDSCAPE);
    // In landscape the overlay follows the player's current control visibility.
    setControlsVisible(player.isControlsVisible());

    // 3.update texts
    refreshAll();

    player.setLandscape(true);
  }

  /**
   * @see Configuration#ORIENTATION_PORTRAIT
   */
  private void enterPortrait() {
    isLandscape = false;

    // 1.shrink the video view
    ScreenHeightUtil.exitFullScreen(getWindow().getDecorView());

    ConstraintLayout.LayoutParams p =
        (ConstraintLayout.LayoutParams) player.getView().getLayoutParams();
    // The video sits between the menu bar above and the live panel below.
    p.topToTop = -1;
    p.topToBottom = menuBar.getViewId();
    p.bottomToTop = livePanel.getViewId();
    p.bottomToBottom = -1;
    livePanel.setLayout(LivePanel.Layout.PORTRAIT);

    // The IP is always hidden in portrait; only setControlsVisible shows it, in landscape.
    livePanel.setIpVisible(false);

    ConstraintLayout.LayoutParams menuBarParams =
        (ConstraintLayout.LayoutParams) menuBar.getView().getLayoutParams();
    menuBarParams.topToTop = -1;
    // The menu bar is anchored under the action bar instead of the parent top.
    menuBarParams.topToBottom = actionBar.getViewId();

    // 2.show panels
    menuBar.setOrientation(0);
    refreshPanels();
    babyIcon.setVisibility(View.VISIBLE);
    cameraNameView.setVisibility(View.GONE);

    // 3.update texts
    refreshAll();

    player.setLandscape(false);
  }

  /**
   * auto-rotation
   */
  @Override
  public void onOrientationChanged(ScreenOrientationListener.Orientation orientation) {
    // With rotation locked in preferences, sensor events leave the requested orientation as it is.
    if (PreferenceUtils.isRotationLocked(this)) {
      return;
    }

    switch (orientation) {
      case REVERSED_PORTRAIT:
      case PORTRAIT:
        // Both portrait and landscape readings reset the request to UNSPECIFIED, so the system
        // picks the orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        break;

      case REVERSED_LANDSCAPE:
      case LANDSCAPE:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        break;
      default:
        break;
    }
  }

  @Override
  public void onStateChanged(boolean isIntermediate, int type) {
    // Types 1 to 5 are handled as the states named in the logs: IDLE, PREPARING, BUFFERING, READY
    // and ENDED.
    switch (type) {
      case 1:
        Log.d(TAG, "change to IDLE");
        break;
      case 2:
        Log.d(TAG, "change to PREPARING");

        // The progress bar is shown only when self detection is on (setting 1).
        if (camSetting.selfDetect == 1) {
          selfDetectBar.show();
          selfDetectBar.startProgress();
        }

        setSnapshotEnabledOnUi(false);

        // While preparing, both the ready and fail events are marked NOT_READY.
        Analytics.setEventParam(cameraUid,
            "liveview_ready",
            Analytics.Params.NOT_READY);
        Analytics.setEventParam(cameraUid,
            "liveview_fail",
            Analytics.Params.NOT_READY);
        break;
      case 3:
        Log.d(TAG, "change to BUFFERING");
        break;
      case 4:
        Log.d(TAG, "change to READY ");

        // READY dismisses the self-detect bar, enables snapshots, records the stream type on the
        // ready event and then clears that event.
        selfDetectBar.dismiss();

        setSnapshotEnabledOnUi(true);

        Analytics.setEventParam(cameraUid,
            "liveview_ready",
            player.getStreamType());
        Analytics.clearEvent("liveview_ready");
        break;
      case 5:
        Log.d(TAG, "change to ENDED");
        break;
      default:
        break;
    }
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
  }

  @Override
  public void onError(Exception e) {
    // Player errors are logged under the generic "others" category; onPlayFail passes its own
    // error type.
    Analytics.logFailure(cameraUid,
        "liveview_fail",
        "others",
        player.getStreamType());
  }

  @Override
  public void onPlayFail(String errorType) {
    Log.d(TAG, "onFail reason:" + errorType);
    Analytics.logFailure(cameraUid, "liveview_fail", errorType,
        player.getStreamType());
  }

  /**
   * An inner Handler that reaches the activity's methods; it is created during field
   * initialisation and only handles the clock refresh.
   */
  private class UiHandler extends Handler {

    /**
     * The only message code; it is used for the per-minute time update.
     */
    private static final int WHATEVER = 0;

    /**
     * handle UI update tasks
     */
    @Override
    public void handleMessage(Message msg) {
      // ignore message if no UI there
      if (isFinishing()) {
        return;
      }

      // Any other message code is ignored.
      switch (msg.what) {
        case WHATEVER:
          updateTimeLabel();
          break;
        default:
          break;
      }
    }
  }

}
