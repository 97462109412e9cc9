/*
 * onPreExecute runs on the calling thread, then doInBackground is wrapped in a FutureTask on the
 * executor. The task's done hook posts finish to the main looper. finish removes the task from its
 * holder, then calls onCancelled or onPostExecute. Cancellation is tracked both in the volatile
 * flag and in the future itself.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * A task that runs doInBackground on a worker thread and delivers its result to onPostExecute
 * (or onCancelled) on the main thread. Each task joins the CallbackHolder it is given, so its
 * owner can cancel all of its tasks at once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /** Runs tasks one after another on a single background thread. */
    public static final Executor DEFAULT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so finish runs on the main thread whichever executor did the work.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The tasks of one owner. */
    public static class CallbackHolder {
        public final List<BackgroundTask> tasks = new ArrayList<>();
    }

    public final CallbackHolder holder;
    public FutureTask<Result> future;
    public volatile boolean cancelled;

    public BackgroundTask() {
        this(null);
    }

    public BackgroundTask(CallbackHolder holder) {
        this.holder = holder;
        if (holder != null) {
            // Locked because a task can join from any thread and leaves from the main thread in
            // finish.
            synchronized (holder.tasks) {
                holder.tasks.add(this);
            }
        }
    }

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        // True after cancel() even before execute has created a future.
        return cancelled || (future != null && future.isCancelled());
    }

    public final boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        // Before execute, only the flag is set and false is returned. A later execute still runs
        // the work, but finish then reports it through onCancelled(null).
        return future != null && future.cancel(mayInterrupt);
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    // A cancelled task skips get(), so onCancelled receives null rather than a
                    // result.
                    if (!isCancelled()) {
                        result = get();
                    }
                } catch (CancellationException | InterruptedException ignored) {
                } catch (Exception e) {
                    // A failure in doInBackground arrives as ExecutionException. Its cause is
                    // rethrown from done() on the worker thread, so neither callback is posted.
                    throw new RuntimeException(e.getCause());
                }
                final Result posted = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(posted);
                    }
                });
            }
        };
        executor.execute(future);
        return this;
    }

    private void finish(Result result) {
        if (holder != null) {
            synchronized (holder.tasks) {
                holder.tasks.remove(this);
            }
        }
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }
}
