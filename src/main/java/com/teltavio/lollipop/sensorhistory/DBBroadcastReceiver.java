/*
 * Forwards every broadcast it receives to one listener and ignores the intent's contents;
 * HistoryFragment registers it for the bulk-insert action and uses it to reload its cursor.
 */
package com.teltavio.lollipop.sensorhistory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class DBBroadcastReceiver extends BroadcastReceiver {

    public interface FinishListener {
        void onFinish();
    }

    public FinishListener finishListener;

    public DBBroadcastReceiver() {

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Throws NullPointerException if a broadcast arrives before setFinishListener has been
        // called.
        Objects.requireNonNull(finishListener);
        finishListener.onFinish();
    }

    public void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

}
