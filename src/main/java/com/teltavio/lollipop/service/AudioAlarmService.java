/*
 * Plays a delayed alarm sound for a camera as a started service. startAlarm passes the sound URI,
 * duration and camera uid in an Intent. onStartCommand posts a notification and, unless muted,
 * schedules mStartRunnable ten seconds later. That runnable plays the sound through the shared
 * AlarmPlayer and schedules mStopRunnable after the duration. The timeout and the STOP_ALARM
 * broadcast from stopAlarm both end in stopAlarmAndFinish, which cancels pending runnables,
 * releases the player, stops the service and broadcasts ALARM_FINISH. All of this runs on the
 * Handler created in onCreate, on the main thread.
 */
package com.teltavio.lollipop.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.analytics.Analytics;
import com.teltavio.lollipop.media.AlarmPlayer;
import notification.NotificationHelper;
import com.teltavio.lollipop.provider.LollipopContent;

public class AudioAlarmService extends Service {

    private static final String TAG = AudioAlarmService.class.getSimpleName();

    public static final String SOURCE_EXTRA = TAG + ".source";
    public static final String DURATION_EXTRA = TAG + ".duration";
    public static final String MUTE_EXTRA = TAG + ".mute";

    private Handler handler;
    private Uri sourceUri;
    private int duration;
    private AlarmPlayer player;
    private String cameraUid;
    private String cameraName;

    /**
     * Start AudioAlarmService
     *
     * @param context
     * @param sourceUri alarm sound resource source Uri
     * @param duration number seconds for playing alarm sound
     */
    public static void startAlarm(Context context, String cameraUid, Uri sourceUri, int duration, boolean mute) {
        Log.d(TAG, "startAlarm: ");
        Intent intent = new Intent(context, AudioAlarmService.class);
        intent.putExtra(SOURCE_EXTRA, sourceUri);
        // Converts seconds to the milliseconds that postDelayed takes, so 30 becomes 30000.
        intent.putExtra(DURATION_EXTRA, duration * 1000);
        intent.putExtra("VideoPlayerUtils.camera_uid", cameraUid);
        intent.putExtra(MUTE_EXTRA, mute);
        context.startService(intent);
    }

    /**
     * Stop AudioAlarmService
     * @param context
     */
    public static void stopAlarm(Context context) {
        Log.d(TAG, "stopAlarm: ");
        // Stops by broadcast, so the running instance cancels its timers and releases the player
        // before it stops itself.
        context.sendBroadcast(new Intent("com.teltavio.lollipop.action.STOP_ALARM"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        // Registered for the whole life of the service and unregistered in onDestroy.
        registerReceiver(stopReceiver, new IntentFilter("com.teltavio.lollipop.action.STOP_ALARM"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        sourceUri = intent.getParcelableExtra(SOURCE_EXTRA);
        duration = intent.getIntExtra(DURATION_EXTRA, 15);
        cameraUid = intent.getStringExtra("VideoPlayerUtils.camera_uid");
        // A new start cancels any pending start, so repeated calls restart the ten-second delay
        // instead of stacking alarms. A stop that is already scheduled stays in place.
        handler.removeCallbacks(mStartRunnable);

        // A muted start only posts the notification and never plays sound.
        if (!intent.getBooleanExtra(MUTE_EXTRA, false)) {
            handler.postDelayed(mStartRunnable, 10 * 1000);
        }
        LollipopContent.BabyCamera camera = LollipopContent.BabyCamera.findByUid(getApplicationContext(), cameraUid);
        cameraName = camera != null ? camera.mName : getString(R.string.common_app_name);
        // Uses id 1000, the id AudioService gives its foreground notification, so this replaces
        // that notification with the monitoring one for this camera.
        NotificationManagerCompat.from(getApplicationContext()).notify(1000,
                NotificationHelper.Companion.getInstance().buildMonitoringNotification(getApplicationContext(), cameraName).build());

        // Not sticky, so once the process is killed the service is not recreated without a new
        // start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stopReceiver);
        // Cleared so that stopAlarmAndFinish and mStartRunnable, which both check for null,
        // schedule nothing more afterwards.
        handler = null;
    }

    /**
     * Reached from the receiver or from the stop timer. Removing both callbacks keeps a pending
     * start from playing after the stop.
     */
    private void stopAlarmAndFinish() {
        if (handler != null) {
            handler.removeCallbacks(mStartRunnable);
            handler.removeCallbacks(mStopRunnable);
        }
        if (player != null) {
            player.stop();
            player.release();
        }
        stopSelf();
        // AudioService listens for ALARM_FINISH and may restore its monitoring notification.
        sendBroadcast(new Intent("com.teltavio.lollipop.action.ALARM_FINISH"));
    }

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.teltavio.lollipop.action.STOP_ALARM".equals(action)) {
                Log.d(TAG, "onReceive: STOP_ALARM_ACTION");
                stopAlarmAndFinish();
            }
        }
    };

    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mStartRunnable");
            // AlarmPlayer is a shared instance, so any sound it is still playing is stopped before
            // the new source is set.
            player = AlarmPlayer.getInstance();
            if (player.isPlaying()) {
                player.stop();
            }
            // Replaces the notification under id 1000 with the alarm one while the sound plays.
            NotificationManagerCompat.from(getApplicationContext()).notify(1000,
                    NotificationHelper.Companion.getInstance().buildAlarmNotification(getApplicationContext(), cameraName).build());
            player.setDataSource(AudioAlarmService.this, sourceUri, AudioManager.STREAM_ALARM);
            player.start();
            if (handler != null) {
                // The stop is scheduled after playback starts, so the duration counts from the
                // start of the sound, not from onStartCommand.
                handler.postDelayed(mStopRunnable, duration);
            }
            Analytics.logCameraEvent(cameraUid, "audio_mode_alert");
        }
    };

    private Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopAlarmAndFinish();
        }
    };

}
