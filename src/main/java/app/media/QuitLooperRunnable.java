/*
 * Must run on a thread that has a Looper, which it quits.
 */
package app.media;

import android.os.Looper;

public final class QuitLooperRunnable implements Runnable {
    @Override
    public final void run() {
        Looper.myLooper().quit();
    }
}
