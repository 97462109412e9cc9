/*
 * Receiver that hands every broadcast it gets to one FinishListener.
 */
package com.teltavio.lollipop.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DBBroadcastReceiver extends BroadcastReceiver {
    public FinishListener listener;
    public interface FinishListener {
        void onFinish(Intent intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A listener must be set before any broadcast arrives, because this calls it directly.
        listener.onFinish(intent);
    }

    public void setFinishListener(FinishListener listener) {
        this.listener = listener;
    }
}
