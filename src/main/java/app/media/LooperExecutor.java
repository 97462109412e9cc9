/*
 * Executor backed by its own Looper thread. run prepares the Looper, publishes a Handler and the
 * thread id under lock, then loops. execute runs a task inline when called on that thread and
 * posts it to the Handler otherwise. While ready is false, execute does nothing.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class LooperExecutor extends Thread implements Executor {
    public long threadId;
    public final Object lock = new Object();
    public Handler handler = null;
    public boolean ready = false;

    @Override
    public final void run() {
        Looper.prepare();
        synchronized (this.lock) {
            this.handler = new Handler();
            this.threadId = Thread.currentThread().getId();
            // Wakes one thread waiting on lock once handler and threadId are set.
            this.lock.notify();
        }
        Looper.loop();
    }

    @Override
    public final synchronized void execute(Runnable runnable) {
        if (this.ready) {
            if (Thread.currentThread().getId() == this.threadId) {
                runnable.run();
            } else {
                this.handler.post(runnable);
            }
        }
    }
}
