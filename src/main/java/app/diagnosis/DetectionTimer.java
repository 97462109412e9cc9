/*
 * Runs two checks side by side: fetching the remote user, and opening a signal socket to host.
 * Each finished check, and the 5 second timeout, adds one to attempts and then calls reportResult.
 * The result goes to the scheduler only when the count reaches exactly 2, and it passes only if
 * both counted steps passed. For example, if the user fetch succeeds and then the socket connects,
 * attempts reaches 2 with success still true, so finishAndStop(1) is called. If the timeout fires
 * before the socket connects, the report goes through finish(1) instead. start() must run before
 * destroy().
 */
package app.diagnosis;

import android.content.Context;
import android.os.Handler;

import com.teltavio.lollipop.diagnosis.DetectActivity;
import com.teltavio.lollipop.diagnosis.DetectionScheduler;

import detection.DetectionCallback;
import detection.DetectionSession;

import java.util.Objects;

import app.manager.ParsePrimaryUserManager;

import org.koin.java.KoinJavaComponent;

import messaging.Endpoints;

import app.socket.ConnectTask;
import app.socket.SocketManager;

/**
 * Fetches the remote user and opens a socket connection. The result is reported once
 * two steps have finished; a timeout after 5 seconds counts as a failed step.
 */
public class DetectionTimer implements DetectionSession {

    public Context context;

    public String host;

    public DetectionCallback callback;

    public SocketManager connection;

    public Handler handler;

    /**
     * Number of finished steps, counting the timeout as one. reportResult acts only when this is
     * 2, so a third event does nothing.
     */
    public int attempts;

    /**
     * Holds the start timestamp in ms until PrimaryUserCallback turns it into the elapsed fetch
     * time.
     */
    public long startTime;

    public ParsePrimaryUserManager userService;

    /**
     * Set to 1 in the constructor and used as the task number passed to the scheduler.
     */
    public int stage;

    /**
     * Starts true and is ANDed with each reported step, so one failed step makes the whole result
     * a failure.
     */
    public boolean success;

    /**
     * Fires 5 seconds after start() unless removed first, and counts as a failed step.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The count must go up before reportResult reads it.
            incrementAttempts(DetectionTimer.this);
            reportResult(DetectionTimer.this, false);
        }
    };

    /**
     * Callers must call incrementAttempts first, because this reads the already updated count.
     */
    public static void reportResult(DetectionTimer timer, boolean success) {
        final int attempts = timer.attempts;
        timer.success &= success;
        if (attempts == 2) {
            if (timer.callback != null) {
                final int stage = timer.stage;
                final long time = timer.startTime;
                DetectionScheduler scheduler = (DetectionScheduler) timer.callback;
                // With stage 1 the host activity gets startTime as its outdoor cost time before
                // the result is reported.
                if (stage == 1) {
                    DetectActivity detectActivity = (DetectActivity) scheduler.listener;
                    Objects.requireNonNull(detectActivity);
                    detectActivity.outdoorCostTime = time;
                }
                if (timer.success) {
                    ((DetectionScheduler) timer.callback).finishAndStop(timer.stage);
                } else {
                    ((DetectionScheduler) timer.callback).finish(timer.stage);
                }
            }
        }
    }

    /**
     * Returns the value from before the increment, and the callers here ignore it.
     */
    public static int incrementAttempts(DetectionTimer timer) {
        return timer.attempts++;
    }

    public DetectionTimer(Context context, String host, DetectionCallback callback) {
        this.attempts = 0;
        this.success = true;
        // Looks up the user manager from the Koin container, with no qualifier and no parameters.
        this.userService = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class, null, null);
        this.context = context;
        this.host = host;
        this.callback = callback;
        this.stage = 1;
        // Handler() binds to the looper of the constructing thread, so the timeout runs on that
        // thread.
        this.handler = new Handler();
    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();
        // The callback counts as one step whatever the outcome.
        userService.fetchRemoteUser("", new PrimaryUserCallback(this));
        handler.postDelayed(timeoutTask, 5000);
        // Passing this timer to DiagnosisSession makes socket connect and loss count as a step.
        SocketManager socketManager = new SocketManager(null, new DiagnosisSession(this));
        connection = socketManager;
        String url = Endpoints.Hosts.signalUrl(host);
        socketManager.executor.execute(new ConnectTask(socketManager, url));
    }

    @Override
    public void destroy() {
        // Requires start() to have run, since connection is null before that.
        connection.disconnect();
        connection = null;
        callback = null;
        // Keeps the timeout from reporting after the session is torn down.
        handler.removeCallbacks(timeoutTask);
    }

}
