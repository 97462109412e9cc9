package app.diagnosis;

import android.content.Context;

import com.teltavio.lollipop.diagnosis.DetectionScheduler;

import detection.DetectionCallback;
import detection.DetectionSession;

import messaging.CameraInfo;
import messaging.Endpoints;

import app.socket.ConnectTask;
import app.socket.SocketManager;

/**
 * Diagnosis step that opens a signal socket to host. It reports resultCode through finishAndStop
 * in l() and through finish in n() and q().
 */
public class DiagnosisSession implements DetectionSession, SocketManager.ConnectionCallback {

    public int resultCode;

    public String deviceId;

    public String host;

    public SocketManager connection;

    public DetectionCallback callback;

    public boolean cancelled = false;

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
    public void i() {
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
            if (!current.cameraInfos.containsKey(id)) {
                current.cameraInfos.put(id, new CameraInfo());
            }
        }
    }

    @Override
    public void l() {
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
    public void n() {
        if (cancelled) return;
        ((DetectionScheduler) callback).finish(resultCode);
        destroy();
    }

    @Override
    public void q() {
        if (cancelled) return;
        ((DetectionScheduler) callback).finish(resultCode);
        destroy();
    }

    @Override
    public void a() {
        // No-Op
    }

    @Override
    public void b() {
        // No-Op
    }

    @Override
    public void c() {
        // No-Op
    }

    @Override
    public void f() {
        // No-Op
    }

    @Override
    public void e() {
        // No-Op
    }

    @Override
    public void d() {
        // No-Op
    }

    @Override
    public void g() {
        // No-Op
    }

    @Override
    public void h() {
        // No-Op
    }

    @Override
    public void p() {
        // No-Op
    }

    @Override
    public void o() {
        // No-Op
    }

    @Override
    public void j() {
        // No-Op
    }

    @Override
    public void k() {
        // No-Op
    }

    @Override
    public void m() {
        // No-Op
    }

    @Override
    public void onConnected() {
        // No-Op
    }
}
