/*
 * Checks whether one camera answers RTSP on the local network. DetectThread connects to the
 * address's host, sends a single OPTIONS request and sets reachable only when the first reply line
 * starts with "RTSP/1.0 200". Once the probe ends, the callback runs on the activity's UI thread,
 * where reachable can be read, unless cancelled is set by then.
 */
package detector;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Local-network check of one camera: an RTSP OPTIONS request to the camera's internal live URL.
 * The thread reports back on the UI thread once the probe has ended, unless it was cancelled.
 */
public class CameraDetector {
    public final String cameraId;
    public DetectThread thread;

    public CameraDetector(String cameraId) {
        this.cameraId = cameraId;
    }

    public interface DetectCallback {
        void onDetectionFinished();
    }

    public static class DetectThread extends Thread {
        /**
         * volatile, so a value set on another thread is seen by run() when the probe ends.
         */
        public volatile boolean cancelled = false;
        public volatile boolean reachable = false;
        public final Activity activity;
        public final String address;
        public final String cameraId;
        public final DetectCallback callback;

        public DetectThread(Activity activity, String address, String cameraId, DetectCallback callback) {
            this.activity = activity;
            this.address = address;
            this.cameraId = cameraId;
            this.callback = callback;
        }

        @Override
        public void run() {
            // An empty address skips the probe; reachable stays false, but the callback still
            // runs.
            if (!TextUtils.isEmpty(address)) {
                Uri uri = Uri.parse(address);
                int port = uri.getPort() > 0 ? uri.getPort() : 554;
                try (Socket socket = new Socket()) {
                    // Connecting and reading the reply each give up after 3000 ms.
                    socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
                    socket.setSoTimeout(3000);
                    OutputStream out = socket.getOutputStream();
                    out.write(("OPTIONS " + address + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes("UTF-8"));
                    out.flush();
                    String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                    reachable = status != null && status.startsWith("RTSP/1.0 200");
                } catch (Exception e) {
                    // Every failure, such as an unknown host, a refused connection or a timeout,
                    // counts as unreachable.
                    reachable = false;
                }
            }
            if (!cancelled) {
                activity.runOnUiThread(callback::onDetectionFinished);
            }
        }
    }
}
