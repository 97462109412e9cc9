/*
 * Runs a camera connection check screen. A DetectController works through numbered steps and
 * reports back through the listener methods, which set bits in flags, collect ping figures and
 * record the RTSP outcome. Meanwhile a handler-driven progress counter runs for about 15 seconds.
 * When the controller says it is finished, or the counter runs out, showDetectResult maps the flag
 * combination to a status and a result view, once only. It then sends an analytics report built
 * from the flags, the ping data and the network details of the app and the camera.
 */
package com.teltavio.lollipop.detect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.analytics.Analytics;
import com.teltavio.lollipop.data.Resource;
import messaging.CameraStatus;
import messaging.MessagingManager;
import com.teltavio.lollipop.provider.LollipopContent;
import app.repository.CameraRepository;
import com.teltavio.lollipop.utils.AnimationHelper;
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity.IntentFactory;
import com.teltavio.lollipop.utils.NetworkUtils;
import com.teltavio.lollipop.utils.PermissionUtil;
import com.teltavio.lollipop.widget.DetectResultLayout;
import com.teltavio.lollipop.widget.DetectStateView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller callbacks arrive through the DetectListener methods below. onClick handles the back
 * and support buttons.
 */
public class DetectActivity extends AppCompatActivity implements DetectController.DetectListener, View.OnClickListener {

    private static final String TAG = DetectActivity.class.getSimpleName();

    /**
     * Intent extra key for the camera UID; its value is the simple class name followed by
     * ".camera_uid".
     */
    public static final String CAMERA_UID_EXTRA = TAG + ".camera_uid";

    private DetectController controller;
    private DetectStateView stateView;
    private StepPanel stepPanel;
    private DetectResultLayout resultLayout;
    private LinearLayout container;

    private String cameraUid;

    /**
     * bit 0: app -> server
     * bit 4: app -> camera
     * bit 8: app -> server -> camera
     * bit 12: set from the camera setting
     */
    private int flags;
    /**
     * Elapsed time of the progress animation in milliseconds, advanced by 150 on each tick; the
     * percentage shown is progress * 100 / 15000.
     */
    private int progress = 0;

    private boolean hasPhoneStatePermission = false;
    private boolean hasLocationPermission = false;
    /**
     * Set by the first showDetectResult call so the result view and the report are produced only
     * once, although both the progress timeout and finishProgress can call it.
     */
    private boolean resultShown = false;

    private Handler handler = new Handler();

    /**
     * Holds ping figures from onDetectResult under per-target keys; it is sent whole as the "ping"
     * entry of the report.
     */
    private JSONObject pingResult = new JSONObject();

    /**
     * Time cost reported for step 1 through onTimeCost; stays 0 if that step never reports one.
     */
    private long outdoorCostTime;
    /**
     * Only step 0 changes this: success or failure in onStepResult, Timeout in onTimeout;
     * whichever call comes last wins.
     */
    private RtspResult resultState = RtspResult.Fail;    // initial state is fail


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);

        // May be null if the extra is missing; it is passed unchanged to the controller, the
        // settings query and the report.
        cameraUid = getIntent().getStringExtra(CAMERA_UID_EXTRA);

        findViewById(R.id.back).setOnClickListener(this);

        container = findViewById(R.id.container);
        findViewById(R.id.support).setOnClickListener(this);

        controller = new DetectController(this, cameraUid, this);

        stateView = findViewById(R.id.detect_box);
        stepPanel = new StepPanel(findViewById(R.id.step_panel));
        resultLayout = findViewById(R.id.detect_result_layout);
        resultLayout.inflateLayout();

        // Bit 0x1000 is the only bit set before detection starts; with it, bit 0x10 alone gives
        // 4112 instead of 16 in showDetectResult.
        LollipopContent.CamSetting setting = LollipopContent.CamSetting.query(this, cameraUid);
        if (setting !=null && setting.eventApiSupport ==1) {
            flags |= 0x1000;
        }

        // When the request helper returns true, all three permissions are treated as granted and
        // detection starts at once; otherwise it waits for onRequestPermissionsResult.
        if (requestDetectPermissions()) {
            hasPhoneStatePermission = true;
            hasLocationPermission = true;
            startDetection();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.release();
        // Drops any pending progress tick so the runnable does not update views after the activity
        // is destroyed.
        handler.removeCallbacks(progressRunnable);
    }

    private boolean requestDetectPermissions() {
        return PermissionUtil.requestPermissions(this, 1001,
            new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {

            // Fields are set per permission from the parallel result arrays; location counts as
            // granted if either coarse or fine is granted, hence the OR-assignment.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    hasPhoneStatePermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) ||
                    Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    hasLocationPermission |= grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }

            // Detection runs whether or not permissions were granted; missing ones only leave out
            // the Wi-Fi name or carrier in the network details.
            startDetection();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startDetection() {
        stateView.startAnimation();
        resultLayout.prepareDetect();

        controller.start();
        stepPanel.start();

        // The first tick runs on the next handler pass; each tick then reschedules itself.
        handler.post(progressRunnable);
    }

    /**
     * Ticks every 150 ms, so the percentage goes 0, 1, 2 up to 100 (progress 7500 gives 50). The
     * first tick past 15000 shows the result unless finishProgress already did.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress <= 15000) {
                stateView.setProgressValue(String.valueOf(progress * 100 / 15000));
                progress += 150;
                handler.postDelayed(this, 150);
            } else {
                showDetectResult();
            }
        }
    };

    @Override
    public void onRetry() {
        // A retry from the controller ends the progress at once and shows the result for whatever
        // flags have been collected so far.
        finishProgress();
    }

    @Override
    public void onStepResult(int step, boolean result) {
        // A successful step sets its bit: step 1 sets 0x1, step 0 sets 0x10 and marks the RTSP
        // result a success, step 3 sets 0x100; other step numbers change nothing. Among failures,
        // only step 0 has an effect, setting the RTSP result back to Fail.
        if (result) {
            switch (step) {
                case 1:
                    flags |= 1;
                    break;
                case 0:
                    flags |= 0x10;
                    resultState = RtspResult.Success;
                    break;
                case 3:
                    flags |= 0x100;
                    break;
            }
        } else {
            switch (step) {
                case 0:
                    resultState = RtspResult.Fail;
                    break;
            }
        }

        // Step and detect callbacks both check this, so whichever callback arrives last ends the
        // progress.
        if (controller.isFinished()) {
            finishProgress();
        }
    }

    @Override
    public void onTimeCost(int step, long timeout) {
        // Only step 1's time is kept; it is handed to the result layout as the outdoor cost.
        if (step == 1) {
            outdoorCostTime = timeout;
        }
    }

    @Override
    public void onDetectResult(int which, boolean result, Object extra) {
        Log.d(TAG, "detectResult type:" + which);

        // Types 4, 5 and 6 expect extra to be a Long[] with at least three entries. Entries 0 and
        // 1 are stored with an "ms" suffix and entry 2 as a count; any other shape throws a
        // ClassCastException or ArrayIndexOutOfBoundsException, which is not caught here. Type 7
        // stores extra as given.
        switch (which) {
            case 4:
                try {
                    Long[] pingInfo = (Long[]) extra;
                    pingResult.put("camera", pingInfo[0] + "ms");
                    pingResult.put("camera_jitter", pingInfo[1] + "ms");
                    pingResult.put("camera_timeout_times", pingInfo[2]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    Long[] pingInfo = (Long[]) extra;
                    pingResult.put("gateway", pingInfo[0] + "ms");
                    pingResult.put("gateway_jitter", pingInfo[1] + "ms");
                    pingResult.put("gateway_timeout_times", pingInfo[2]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    Long[] pingInfo = (Long[]) extra;
                    pingResult.put("cloud", pingInfo[0] + "ms");
                    pingResult.put("cloud_jitter", pingInfo[1] + "ms");
                    pingResult.put("cloud_timeout_times", pingInfo[2]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    pingResult.put("camera_to_cloud", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        if (controller.isFinished()) {
            finishProgress();
        }
    }

    private void finishProgress() {
        // Cancels the pending tick and posts the final update through the handler. The 100 percent
        // value and the result are then applied on the handler's looper thread rather than on the
        // calling thread.
        handler.removeCallbacks(progressRunnable);

        handler.post(new Runnable() {
            @Override
            public void run() {
                stateView.setProgressValue("100");
                showDetectResult();
            }
        });
    }

    private void showDetectResult() {
        if (resultShown) {
            return;
        }
        resultShown = true;
        // The step panel is reset and cleared before the matching case below marks the final step
        // states.
        stepPanel.reset();
        stepPanel.markFailed();
        stepPanel.clear();

        resultLayout.setOutdoorCostTime(outdoorCostTime);

        DetectResult result = new DetectResult();
        CameraStatus status = getCameraStatus();
        // Messaging connection state for the camera; when it is false, some cases also mark the
        // step pending.
        boolean cloudStatus = MessagingManager.getInstance(getApplicationContext()).getConnectionManager().isConnected(cameraUid);

        // without a camera status, each case falls through to the next one
        switch (flags) {
            // 4112, 4368 and 4369 all carry 0x1000 plus 0x10. They always show the cloud
            // connection error and leave it to applyStepFlags to mark success or failure.
            case 4112:
            case 4368:
            case 4369:
                applyStepFlags();
                result.setStatus(2);
                if (status != null) {
                    resultLayout.showCloudConnectError(status.ssid, status.signal, buildNetworkName());
                } else {
                    resultLayout.showCloudConnectError("", 0, buildNetworkName());
                }
                if (!cloudStatus) {
                    stepPanel.markPending();
                }
                break;
            // 4097 and 4353 carry 0x1000 plus 0x1 but not 0x10. With a camera status they show the
            // DDNS view; without one, a 4097 passes through 273, 16 and 257 and ends in case 1,
            // which checks network availability.
            case 4097:
            case 4353:
                if (status != null) {
                    applyStepFlags();
                    result.setStatus(2);
                    resultLayout.showCameraDDNS(status.ssid, status.signal, buildNetworkName());
                    break;
                }
            // 273 is 0x1 + 0x10 + 0x100 without 0x1000: all three paths succeeded, so the status
            // is 0.
            case 273:
                if (status != null) {
                    result.setStatus(0);
                    resultLayout.showDeviceCloudConnecting(status.ssid, status.signal, buildNetworkName());
                    stepPanel.markWarning();
                    stepPanel.markSuccess();
                    break;
                }
            // 16 means only the camera was reached directly; with a camera status this is flagged
            // as a Wi-Fi-to-cloud error.
            case 16:
                if (status != null) {
                    result.setStatus(0);
                    resultLayout.setErrorWifiToCloud(true);
                    stepPanel.markSuccess();
                    resultLayout.showDeviceCloudConnecting(status.ssid, status.signal, buildNetworkName());
                    if (!cloudStatus) {
                        stepPanel.markPending();
                    }
                    break;
                }
            // 257 is 0x1 + 0x100: the server was reached, and the camera only through the server;
            // with a camera status the status is 1.
            case 257:
                if (status != null) {
                    result.setStatus(1);
                    resultLayout.showWifiConnecting(status.ssid, status.signal, buildNetworkName());
                    stepPanel.markWarning();
                    break;
                }
            // Entered directly for 1, and from any case above that had no camera status; the
            // status is 3 either way, and only the message depends on whether the phone has a
            // network.
            case 1:
                if (NetworkUtils.ConnectivityChecker.isNetworkAvailable(this)) {
                    result.setStatus(3);
                    resultLayout.showWifiError(buildNetworkName());
                    stepPanel.markFailed();
                } else {
                    result.setStatus(3);
                    resultLayout.showNetworkUnavailable();
                    stepPanel.markFailed();
                }
                break;
            // Any other combination, including 0 and 4096, is shown as network unavailable.
            default:
                result.setStatus(3);
                resultLayout.showNetworkUnavailable();
                stepPanel.markFailed();
                break;
        }

        stateView.setDetectResult(result);
        resultLayout.refreshCloudIcon();
        resultLayout.invalidate();

        refreshContainer();

        // The report uses the same camera status that chose the result view above.
        sendReport(cameraUid, status);
    }

    /**
     * Compare step to the represented flags.
     */
    private void applyStepFlags() {
        // Clears 0x1000 so only the three step bits decide: 16, 17 and 273 mark the step a
        // success, and any other value is marked failed, e.g. 4368 masks to 272.
        switch (flags & ~0x1000) {
            case 16:
            case 17:
            case 273:
                stepPanel.markSuccess();
                break;
            default:
                stepPanel.markFailed();
        }
    }

    private CameraStatus getCameraStatus() {
        // Reads the cached camera status from the repository; returns null when nothing is cached
        // for this UID, which the callers treat as having no camera status.
        Resource<CameraStatus> resource = CameraRepository.getInstance(getApplicationContext()).getCaches().get(cameraUid);
        return resource != null ? resource.getValue() : null;
    }

    /**
     * Returns an empty string unless the phone is on Wi-Fi with location permission (label,
     * newline, then SSID, falling back to the Wi-Fi name when the SSID is empty) or on mobile data
     * with phone state permission (carrier name).
     */
    private String buildNetworkName() {
        StringBuilder sb = new StringBuilder();
        int type = NetworkUtils.ConnectivityChecker.networkType(this);
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                Log.d(TAG, "getDeviceNetworkName, mLocalPermission:" + hasLocationPermission);
                if (hasLocationPermission) {
                    sb.append(getString(R.string.detect_label_wifi_name));
                    sb.append("\n");
                    String ssid = NetworkUtils.ConnectivityChecker.wifiSsid(this);
                    if (TextUtils.isEmpty(ssid)) {
                        ssid = NetworkUtils.ConnectivityChecker.wifiName(this);
                    }
                    sb.append(ssid);
                }
                break;
            case ConnectivityManager.TYPE_MOBILE:
                if (hasPhoneStatePermission) {
                    sb.append(NetworkUtils.ConnectivityChecker.carrierName(this));
                }
        }
        return sb.toString();
    }

    /**
     * app_to_server and app_to_camera_via_server are read from bits 0x1 and 0x100; bit 0x10 shows
     * up only through rtsp_option_result. A JSONException skips the track call, so no report is
     * sent.
     */
    private void sendReport(String cameraUid, CameraStatus cameraCache) {
        JSONObject reportInfo = new JSONObject();

        try {
            reportInfo.put("rtsp_option_result", resultState.name());
            reportInfo.put("app_to_server", (flags & 1) > 0 );
            reportInfo.put("app_to_camera_via_server", (flags & 0x100) > 0);
            reportInfo.put("mqtt_connection", MessagingManager.getInstance(getApplicationContext()).getConnectionManager().isConnected(this.cameraUid));
            reportInfo.put("camera_network_info", buildCameraNetworkInfo(this, this.cameraUid, cameraCache));
            reportInfo.put("app_network_info", buildAppNetworkInfo(this,
                    hasPhoneStatePermission, hasLocationPermission));
            reportInfo.put("ping", pingResult);

            Analytics.EventTracker.track(this, cameraUid, reportInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no cached status, ssid is empty and signal is 0; ip holds only the host part of the
     * stored camera URL, without scheme, port or path.
     */
    private JSONObject buildCameraNetworkInfo(Context context,
                                              String cameraUid, CameraStatus cameraCache) throws JSONException {
        JSONObject networkInfo = new JSONObject();
        String ssid = "";
        int signal = 0;
        if (cameraCache != null) {
            ssid = cameraCache.ssid;
            signal = cameraCache.signal;
        }
        networkInfo.put("ssid", ssid);
        LollipopContent.BabyCamera babyCamera = LollipopContent.BabyCamera.query(context, cameraUid);
        String ip = "";
        if (babyCamera != null && !TextUtils.isEmpty(babyCamera.url)) {    // host of the stored camera URL
            ip = Uri.parse(babyCamera.url).getHost();
        }
        networkInfo.put("ip", ip);
        networkInfo.put("signal", signal);
        return networkInfo;
    }

    /**
     * Only Wi-Fi and mobile data set a type; any other network type yields an object holding just
     * the ip.
     */
    private JSONObject buildAppNetworkInfo(Context context,
                                           Boolean hasPhoneStatePermission, Boolean hasLocationPermission) throws JSONException {
        JSONObject networkInfo = new JSONObject();

        int type = NetworkUtils.ConnectivityChecker.networkType(context);
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                networkInfo.put("type", "wifi");
                if (hasLocationPermission) {
                    networkInfo.put("ssid", NetworkUtils.ConnectivityChecker.wifiSsid(context));
                }

                break;
            case ConnectivityManager.TYPE_MOBILE:
                networkInfo.put("type", "mobile_data");
                if (hasPhoneStatePermission) {
                    networkInfo.put("ISP", NetworkUtils.ConnectivityChecker.carrierName(context));
                }
                break;
        }

        networkInfo.put("ip", NetworkUtils.ConnectivityChecker.ipAddress(context));

        return networkInfo;
    }

    @Override
    public void onTimeout(int step) {
        // Only a step 0 timeout is recorded; a later onStepResult for step 0 replaces it.
        switch (step) {
            case 0:
                resultState = RtspResult.Timeout;
                break;
        }
    }

    /**
     * Runs the container transition on the UI thread, whichever thread calls this.
     */
    private void refreshContainer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationHelper.transitions.apply(container, DetectActivity.this);
            }
        });
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.support:
                // The support page opens only after the remote config task succeeds; nothing
                // happens on failure.
                final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

                remoteConfig.a(R.xml.remote_config_defaults);
                remoteConfig.c()
                        .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                // The task can complete after the user has left, so a finishing
                                // activity launches nothing.
                                if (isFinishing()) {
                                    return;
                                }

                                String supportUrl = remoteConfig.getString("support_url");
                                Intent intent = IntentFactory.supportIntent(DetectActivity.this, view, supportUrl);
                                // The factory may return null, in which case no activity is
                                // started.
                                if (intent != null) {
                                    startActivity(intent);
                                }
                            }
                        });
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Constant names go into the report unchanged through name().
     */
    private enum RtspResult {
        Success, Fail, Timeout
    }
}
