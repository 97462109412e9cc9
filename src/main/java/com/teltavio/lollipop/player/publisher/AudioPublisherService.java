/*
 * Bound service that publishes audio over RTMP for a client, controlled through a Messenger whose
 * handler runs on the main looper. Message 1 starts publishing to the URL in its bundle, 2 stops,
 * and 3 registers the client's reply messenger. Publisher callbacks answer with 100 on failure,
 * 101 when opened and 102 when stopped. Each opened stream is stopped automatically after two
 * minutes unless it stops first.
 */
package com.teltavio.lollipop.player.publisher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPublisherService extends Service implements RtmpPublisher.Listener {
    private static String TAG = AudioPublisherService.class.getSimpleName();

    private RtmpPublisher publisher;

    private Messenger replyMessenger;

    private Timer stopTimer;

    private void startPublish(String url) {
        Log.d(TAG, "startPublish");
        publisher.publish(url);
    }

    private void stopPublish() {
        Log.d(TAG, "stopPublish");
        publisher.stop();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Bundle data = message.getData();
                    String publishUrl = data.getString("AudioPublisherService.publish_url");
                    startPublish(publishUrl);
                    break;
                case 2:
                    stopPublish();
                    break;
                case 3:
                    // Only after this does sendToClient deliver anything; status produced before a
                    // 3 message is dropped.
                    replyMessenger = message.replyTo;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Every bind returns a binder for the same handler, so all bound clients drive the one
        // publisher.
        final Messenger messenger = new Messenger(handler);
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

        publisher = new RtmpPublisher(this, this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        publisher.stop();
    }

    @Override
    public void onRtmpFailed() {
        Log.d(TAG, "onRtmpFailed");
        sendToClient(100, null);
    }

    private void sendToClient(int msg, Bundle bundle) {
        // With no registered client the status is dropped; a RemoteException, such as from a
        // client process that is gone, is only logged.
        if (replyMessenger != null) {
            Message message = Message.obtain();
            message.what = msg;
            message.setData(bundle);
            try {
                replyMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRtmpOpened(String url) {
        Log.d(TAG, "onRtmpOpened url: " + url);
        sendToClient(101, null);
        // 2 * 60 * 1000 = 120000 ms. The timer thread calls stopPublish, and when onRtmpStopped
        // arrives it cancels and clears the timer.
        stopTimer = new Timer();
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopPublish();
            }
        }, 2 * 60 * 1000);
    }

    @Override
    public void onRtmpStopped() {
        Log.d(TAG, "onRtmpStopped ");
        sendToClient(102, null);

        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AudioPublisherService.class);
    }
}
