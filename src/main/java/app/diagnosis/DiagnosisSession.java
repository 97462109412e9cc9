package app.diagnosis;

import android.content.Context;

import com.teltavio.lollipop.diagnosis.DetectionScheduler;

import detection.DetectionCallback;
import detection.DetectionSession;

import messaging.CameraInfo;
import messaging.Endpoints;

import app.socket.ConnectTask;
import app.socket.SocketManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diagnosis step that opens a signal socket to host. It reports resultCode through finishAndStop
 * in onCameraReplyOk() and through finish in onCameraError() and onConnectionLost().
 */
public class DiagnosisSession implements DetectionSession, SocketManager.ConnectionCallback {

    public int resultCode;

    public String deviceId;

    public String host;

    public SocketManager connection;

    public DetectionCallback callback;

    public boolean cancelled = false;

    /**
     * Set when this serves as DetectionTimer's signal socket callback: reaching the server counts
     * as a passed step of the timer, losing the connection as a failed one.
     */
    public DetectionTimer timer;

    public DiagnosisSession(DetectionTimer timer) {
        this.timer = timer;
    }

    /**
     * context is accepted but not kept.
     */
    public DiagnosisSession(Context context, String deviceId, String host, DetectionCallback callback) {
        this.deviceId = deviceId;
        this.host = host;
        this.callback = callback;
        // Nothing here changes resultCode, so every ending callback reports 3.
        this.resultCode = 3;
    }

    @Override
    public void start() {
        SocketManager socketManager = new SocketManager(host, this);
        connection = socketManager;
        String url = Endpoints.Hosts.signalUrl(host);
        // The connection runs on the socket manager's executor, so the registration below can
        // happen before it is up.
        socketManager.executor.execute(new ConnectTask(socketManager, url));
        SocketManager current = connection;
        String id = deviceId;
        // Register the device id once
        synchronized (current.lock) {
            if (!current.cameras.containsKey(id)) {
                current.cameras.put(id, new CameraInfo());
            }
        }
    }

    @Override
    public void onCameraReplyOk() {
        // The session ends once: after the first of l, n, q or destroy, later ending callbacks
        // report nothing.
        if (cancelled) return;
        ((DetectionScheduler) callback).finishAndStop(resultCode);
        destroy();
    }

    @Override
    public void destroy() {
        // Set before disconnecting, so an ending callback that arrives during or after the
        // disconnect is ignored.
        cancelled = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void onCameraError() {
        if (cancelled) return;
        ((DetectionScheduler) callback).finish(resultCode);
        destroy();
    }

    @Override
    public void onConnectionLost() {
        if (timer != null) {
            DetectionTimer.incrementAttempts(timer);
            DetectionTimer.reportResult(timer, false);
            return;
        }
        if (cancelled) return;
        ((DetectionScheduler) callback).finish(resultCode);
        destroy();
    }

    /**
     * Logged in with the camera registered: the camera is asked for its status through the
     * server, and its reply ends the session (onCameraReplyOk, or onCameraError).
     */
    @Override
    public void onCameraActive() {
        if (cancelled) return;
        int msgId;
        synchronized (Endpoints.class) {
            msgId = Endpoints.counter + 1;
            Endpoints.counter = msgId;
        }
        try {
            JSONObject msg = new JSONObject();
            msg.put("method", "cameraStatus");
            msg.put("params", new JSONObject().put("cameraObjectId", deviceId));
            msg.put("id", msgId);
            synchronized (connection.pendingRequests) {
                connection.pendingRequests.put(msgId, new String[]{deviceId});
            }
            connection.socket.emit("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraInactive() {
        // No-Op
    }

    @Override
    public void onClipFailed() {
        // No-Op
    }

    @Override
    public void onClipSaved() {
        // No-Op
    }

    @Override
    public void onDisconnected() {
        // No-Op
    }

    @Override
    public void onDvrFailed() {
        // No-Op
    }

    @Override
    public void onDvrStarted() {
        // No-Op
    }

    @Override
    public void onLiveNote() {
        // No-Op
    }

    @Override
    public void onMusicStarted() {
        // No-Op
    }

    @Override
    public void onPushToTalkFailed() {
        // No-Op
    }

    @Override
    public void onPushToTalkStarted() {
        // No-Op
    }

    @Override
    public void onWatchLiveFailed() {
        // No-Op
    }

    @Override
    public void onWatchLiveStarted() {
        // No-Op
    }

    @Override
    public void onConnected() {
        if (timer != null) {
            DetectionTimer.incrementAttempts(timer);
            DetectionTimer.reportResult(timer, true);
        }
    }
}
