/*
 * Keeps audio mode running as a bound foreground service and keeps its notification in step with
 * the alarm flow. onCreate goes to the foreground at once with a generic notification and listens
 * for EXIT and ALARM_FINISH. A client binds through LocalBinder, gets the instance and calls
 * setAudioMode, which stores the mode and rebuilds the notification with the baby's picture. EXIT
 * is forwarded to the audio mode, and ALARM_FINISH may bring back the monitoring notification.
 * audioMode is used without a null check, so setAudioMode must be called before updateNotification
 * runs or either broadcast arrives.
 */
package com.teltavio.lollipop.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.audiomode.AudioMode;
import com.teltavio.lollipop.utils.BitmapScaler;
import com.teltavio.lollipop.utils.DeviceHelper;
import com.teltavio.lollipop.utils.BitmapUtils;
import notification.NotificationHelper;
import com.teltavio.lollipop.provider.LollipopContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

public class AudioService extends Service {

    public static final String TAG = AudioService.class.getSimpleName();

    private AudioMode audioMode;

    private final IBinder binder = new LocalBinder();

    /**
     * In-process binder: getService hands back this service object itself.
     */
    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: " + action);
            if ("com.teltavio.lollipop.action.EXIT".equals(action)) {
                audioMode.exit();
            } else if ("com.teltavio.lollipop.action.ALARM_FINISH".equals(action)) {
                // Restores the monitoring notification under id 1000 after AudioAlarmService
                // replaced it. This happens when DeviceHelper's orientation value isn't 0 or the
                // audio mode's controller is inactive; otherwise the current notification stays.
                if (DeviceHelper.INSTANCE.getOrientation(getApplicationContext()) != 0
                        || !audioMode.getController().isActive()) {
                    // TODO: avoid duplicated code
                    LollipopContent.BabyCamera babyCamera = LollipopContent.BabyCamera.findByUid(getApplicationContext(),
                            audioMode.getCameraUid());
                    String cameraName = babyCamera != null ? babyCamera.mName : getString(R.string.common_app_name);
                    startForeground(1000,
                            NotificationHelper.Companion.getInstance().buildMonitoringNotification(getApplicationContext(), cameraName).build());
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        // Goes to the foreground before any audio mode exists, so the first notification is not
        // tied to a camera.
        startForeground(1000,
                NotificationHelper.Companion.getInstance().buildServiceNotification(getApplicationContext()).build());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltavio.lollipop.action.EXIT");
        filter.addAction("com.teltavio.lollipop.action.ALARM_FINISH");
        registerReceiver(alarmReceiver, filter);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        audioMode = null;
        unregisterReceiver(alarmReceiver);
    }

    public void setAudioMode(AudioMode audioMode) {
        this.audioMode = audioMode;
        updateNotification();
    }

    public void updateNotification() {
        Log.d(TAG, "updateNotification: ");
        // Needs audioMode to be set, since its camera uid selects the baby whose picture is shown.
        LollipopContent.Baby baby = LollipopContent.Baby.getByCameraUid(getApplicationContext(), audioMode.getCameraUid());
        if (baby != null && !TextUtils.isEmpty(baby.picture)) {
            final int width = getResources().getDimensionPixelOffset(R.dimen.notification_large_icon_size);
            final int height = width;
            // Glide loads the picture asynchronously into a square target the size of a large
            // notification icon. The notification changes only when onResourceReady runs, so until
            // then the previous one stays.
            Glide.with(getApplicationContext()).asBitmap()
                    .load(baby.picture)
                    .into((new SimpleTarget<Bitmap>(width, height) {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Log.d(TAG, "onResourceReady: ");
                            // Scales the loaded bitmap to the icon width before it becomes the
                            // large icon.
                            Bitmap bitmap = BitmapScaler.scale(resource, width);
                            startForeground(1000,
                                    NotificationHelper.Companion.getInstance().buildServiceNotification(getApplicationContext())
                                    .setLargeIcon(bitmap).build());

                        }
                    }));
        } else {
            // Without a baby or a picture, the bundled default drawable is used right away.
            Bitmap bitmap = BitmapUtils.getBitmap(getApplicationContext(), R.drawable.icon_baby_default);
            startForeground(1000,
                    NotificationHelper.Companion.getInstance().buildServiceNotification(getApplicationContext())
                            .setLargeIcon(bitmap).build());
        }

    }
}
