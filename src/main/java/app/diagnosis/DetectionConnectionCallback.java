package app.diagnosis;

import app.socket.SocketManager;

/**
 * The signaling-server step of DetectionTimer: reaching the server counts as a passed step, losing
 * the connection as a failed one. The other socket events do not concern this check.
 */
public final class DetectionConnectionCallback implements SocketManager.ConnectionCallback {
    public final DetectionTimer timer;

    public DetectionConnectionCallback(DetectionTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onConnected() {
        DetectionTimer.incrementAttempts(timer);
        DetectionTimer.reportResult(timer, true);
    }

    @Override
    public void onConnectionLost() {
        DetectionTimer.incrementAttempts(timer);
        DetectionTimer.reportResult(timer, false);
    }

    @Override
    public void onCameraActive() {
    }

    @Override
    public void onCameraError() {
    }

    @Override
    public void onCameraInactive() {
    }

    @Override
    public void onCameraReplyOk() {
    }

    @Override
    public void onClipFailed() {
    }

    @Override
    public void onClipSaved() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDvrFailed() {
    }

    @Override
    public void onDvrStarted() {
    }

    @Override
    public void onLiveNote() {
    }

    @Override
    public void onMusicStarted() {
    }

    @Override
    public void onPushToTalkFailed() {
    }

    @Override
    public void onPushToTalkStarted() {
    }

    @Override
    public void onWatchLiveFailed() {
    }

    @Override
    public void onWatchLiveStarted() {
    }
}
