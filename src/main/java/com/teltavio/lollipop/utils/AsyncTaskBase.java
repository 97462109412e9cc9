package com.teltavio.lollipop.utils;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * An AsyncTask that joins its screen's TaskLock when made, so the screen can cancel all of its
 * tasks at once (for example when it closes).
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** The tasks of one screen; finished tasks are dropped once nothing else holds them. */
    public static class TaskLock {
        private final Set<AsyncTaskBase<?, ?, ?>> tasks =
                Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<AsyncTaskBase<?, ?, ?>, Boolean>()));

        void add(AsyncTaskBase<?, ?, ?> task) {
            tasks.add(task);
        }

        /** Cancels every task of this lock that is still pending or running. */
        public void cancelAll() {
            ArrayList<AsyncTaskBase<?, ?, ?>> running;
            synchronized (tasks) {
                running = new ArrayList<>(tasks);
                tasks.clear();
            }
            for (AsyncTaskBase<?, ?, ?> task : running) {
                task.cancel(true);
            }
        }
    }

    protected AsyncTaskBase(TaskLock lock) {
        if (lock != null) {
            lock.add(this);
        }
    }
}
