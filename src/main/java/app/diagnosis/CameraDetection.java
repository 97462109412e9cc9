package app.diagnosis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.teltavio.lollipop.diagnosis.DetectionScheduler;
import com.teltavio.lollipop.provider.LollipopContent;

import detection.DetectionCallback;
import detection.DetectionSession;

import detector.CameraDetector;

/**
 * Runs the camera detector thread for the given camera.
 */
public class CameraDetection implements DetectionSession, CameraDetector.DetectCallback {

    public String cameraId;

    public String cameraAddress;

    public Context context;

    public DetectionCallback callback;

    public CameraDetector detector;

    /**
     * cameraAddress stays null when the camera is unknown or has no internal live URL.
     */
    public CameraDetection(Context context, String cameraId, DetectionCallback callback) {
        this.context = context;
        this.cameraId = cameraId;
        this.callback = callback;
        LollipopContent.BabyCamera camera = LollipopContent.BabyCamera.findByUid(context, cameraId);
        if (camera != null && !TextUtils.isEmpty(camera.mInternalLiveUrl)) {
            cameraAddress = camera.mInternalLiveUrl;
        }
    }

    @Override
    public void start() {
        String id = cameraId;
        CameraDetector newDetector = detector != null ? detector : new CameraDetector(id);
        detector = newDetector;
        // context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        String address = cameraAddress;
        // Replacing the thread under the detector's lock keeps the stop-and-start a single step
        // for code that locks on it.
        synchronized (newDetector) {
            // Stop a previous detection thread before starting a new one
            CameraDetector.DetectThread running = newDetector.thread;
            if (running != null) {
                running.cancelled = true;
                running.interrupt();
            }
            (newDetector.thread = new CameraDetector.DetectThread(activity, address, id, this)).start();
        }
    }

    @Override
    public void destroy() {
        // Requires start() to have run, since detector is null before that.
        CameraDetector current = detector;
        CameraDetector.DetectThread running = current.thread;
        if (running != null) {
            running.cancelled = true;
            running.interrupt();
        }
        current.thread = null;
    }

    /**
     * Reports task 0: passed when the camera answered the RTSP OPTIONS request, else finished (and
     * retried by the scheduler).
     */
    @Override
    public void onDetectionFinished() {
        CameraDetector.DetectThread running = detector.thread;
        if (running != null && running.reachable) {
            ((DetectionScheduler) callback).finishAndStop(0);
        } else {
            ((DetectionScheduler) callback).finish(0);
        }
    }

}
