/*
 * Runs a connectivity self-check for one camera, named by an intent extra, and shows where the
 * path from phone to cloud to camera breaks. onCreate wires the views and asks for permissions,
 * then startDetection starts the scheduler's sessions together with a 15-second progress ticker.
 * Each session result arrives in onPhaseChanged, which ORs a bit into detectMode. When every
 * session has reported, or the ticker runs out, finishDetect maps the final bit pattern to a
 * result status and the UI state. It then sends a "self_detect" report that also carries the
 * phone's and camera's network details.
 */
package com.teltavio.lollipop.diagnosis;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiResponse;


import com.teltavio.lollipop.R;
import com.teltavio.lollipop.manager.NetworkManager;
import com.teltavio.lollipop.provider.LollipopContent;

import detect.ControlPanel;
import detection.DetectionResult;
import detection.DetectionSession;
import detect.ResultRefresher;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import messaging.CameraStatus;
import messaging.MessagingManager;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import com.teltavio.lollipop.config.AppConfig;


import app.repository.CameraStatusHub;


import telemetry.PlaybackEventReporter;

import app.media.PermissionHelper;
import org.koin.java.KoinJavaComponent;

public class DetectActivity extends AppCompatActivity implements DetectionScheduler.DetectionHost, View.OnClickListener {

    /**
     * Intent extra key holding the camera uid that onCreate reads into cameraId.
     */
    public static final String cameraUidExtra = "DetectActivity.camera_uid";
    // values returned by NetworkManager.getNetworkType()
    private static final int NETWORK_TYPE_WIFI = 2;
    private static final int NETWORK_TYPE_MOBILE = 3;
    public NetworkManager networkManager;
    public LinearLayout contentLayout;
    /**
     * Counts up by 150 on each 150 ms ticker run, so it tracks elapsed milliseconds; past 15000
     * the ticker finishes by itself and completeProgress does nothing.
     */
    public int progressElapsed = 0;
    public DetectStateView stateView;
    public DetectResultLayout resultLayout;
    public ControlPanel controlPanel;
    /**
     * Bit set: 0x10 after phase 0 succeeds, 0x1 after phase 1, 0x100 after phase 3, and 0x1000
     * when the camera's privacy mode is on. For example, 0x1110 (4368) means privacy mode plus
     * phases 0 and 3.
     */
    public int detectMode;
    public boolean hasPhonePermission = false;
    public boolean hasLocationPermission = false;
    /**
     * Created on the constructing thread's looper; it runs both the progress ticker and the
     * deferred finish from completeProgress, so the two never run at the same time.
     */
    public Handler handler = new Handler();
    // Detection JSON result
    public JSONObject pingResult = new JSONObject();
    /**
     * Reported as rtsp_option_result; onPhaseChanged sets it to 1 when phase 0 succeeds and back
     * to 2 when phase 0 fails, and 2 stays if phase 0 never reports.
     */
    public int rtspOptionResult = 2;
    /**
     * Holds the detection sessions and the completedCount that onPhaseChanged compares against;
     * onDestroy destroys every session it holds.
     */
    public DetectionScheduler presenter;
    public long outdoorCostTime;
    public String cameraId;

    /**
     * The network manager is resolved from Koin before onCreate runs, so getNetworkLabel and
     * buildAppNetworkInfo can use it at any point.
     */
    public DetectActivity() {
        networkManager = (NetworkManager) KoinJavaComponent.get(NetworkManager.class, null, null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);
        // May be null if the extra is missing; cameraId is then used as it is for the settings
        // lookup, the status lookups and the report.
        cameraId = getIntent().getStringExtra(cameraUidExtra);
// 1.setToolBar
                findViewById(R.id.leftButton).setOnClickListener(this);
                contentLayout = findViewById(R.id.contentLayout);
                findViewById(R.id.rightButton).setOnClickListener(this);
        // This activity is passed in both as the context and as the host that receives phase
        // callbacks.
        presenter = new DetectionScheduler(this, cameraId,this);
        // 2.setResultLayout
        stateView = findViewById(R.id.stateView);
        controlPanel = new ControlPanel(findViewById(R.id.container));
        // init DetectResultLayout UI
            resultLayout = (DetectResultLayout) findViewById(R.id.detectResultLayout);
            // The result layout has its own fields for the child views of the inflated content, so
            // they are filled in here one by one before any detection code touches them.
            resultLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            View contentView = LayoutInflater.from(resultLayout.getContext()).inflate(R.layout.layout_detect_result, null, true);
            resultLayout.addView(contentView);
            resultLayout.cameraIcon = contentView.findViewById(R.id.cameraNode);
            resultLayout.gatewayIcon = contentView.findViewById(R.id.gatewayNode);
            resultLayout.cloudIcon = contentView.findViewById(R.id.cloudNode);
            resultLayout.deviceIcon = contentView.findViewById(R.id.phoneNode);

            resultLayout.signalViews = resultLayout.new NodeViews(contentView);
            resultLayout.cameraWifiView = contentView.findViewById(R.id.cameraWifiLayout);
            resultLayout.cameraWifiNameText = contentView.findViewById(R.id.cameraSsid);
            resultLayout.deviceNetworkText = contentView.findViewById(R.id.phoneNetworkName);
            resultLayout.deviceWifiText = contentView.findViewById(R.id.phoneSsid);
            resultLayout.cloudLabelView = contentView.findViewById(R.id.cloudLabel);
            resultLayout.deviceLabelView = contentView.findViewById(R.id.phoneLabel);

        // Renders the dot drawable once into a bitmap at its intrinsic size, so the result layout
        // can reuse it as a bitmap instead of drawing the drawable each time.
        Drawable dot = ContextCompat.getDrawable(resultLayout.getContext(), R.drawable.dot);
        int w = dot.getIntrinsicWidth();
        int h = dot.getIntrinsicHeight();
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        dot.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        dot.draw(canvas);
        resultLayout.dotBitmap = image;
                // flag the detection if privacy mode is on
        LollipopContent.CamSetting localSetting = LollipopContent.CamSetting.findByCameraUid(this, cameraId);
        // Only privacyMode == 1 sets the 0x1000 bit; with no stored setting the bit stays clear.
        if (localSetting != null && localSetting.privacyMode == 1) {
            detectMode |= 0x1000;
        }
        // check if we have permission now
        if (PermissionHelper.checkOrRequestPermissions(this, 1001, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})) {
            // Detection starts here only when the helper reports the permissions as already held;
            // otherwise it waits for onRequestPermissionsResult with request code 1001.
            hasPhonePermission = true;
            hasLocationPermission = true;
            startDetection();
        }
    }

    /**
     * Resets the result view and starts the session animations. If the network is not validated it
     * goes straight to completion, so detectMode keeps only the privacy bit at most and
     * finishDetect takes its last branch. The buttons, the countdown and the ticker are started in
     * both cases.
     */
    public final void startDetection() {
        stateView.animator = AnimatorInflater.loadAnimator(stateView.getContext(), stateView.defaultIconId);
        stateView.animator.setTarget(stateView.progressView);
        stateView.animator.start();
        resultLayout.clearErrors();
        resultLayout.enableDashLines();
        resultLayout.cameraWifiView.setVisibility(View.GONE);
        resultLayout.deviceNetworkText.setVisibility(View.GONE);
        resultLayout.deviceWifiText.setVisibility(View.GONE);
        int resId = R.drawable.icon_analyze_working_anim;
        resultLayout.signalViews.icon.setVisibility(View.VISIBLE);
        resultLayout.signalViews.icon.setImageResource(resId);
        ((AnimationDrawable) resultLayout.signalViews.icon.getDrawable()).start();
        if (!presenter.networkManager.isNetworkValidated()) {
            ((DetectActivity) presenter.listener).completeProgress();
        } else {
            // Type 1 and type 3 sessions are held in their own scheduler fields, and the others go
            // into the tasks list; onPhaseChanged counts the list plus three.
            presenter.runAttempt();
            DetectRequests.DetectRequest pingConfig = new DetectRequests.DetectRequest();
            pingConfig.type = 1;
            presenter.secondaryTask = presenter.taskFactory.createTask(pingConfig);
            presenter.secondaryTask.start();
            DetectRequests.DetectRequest transferConfig = new DetectRequests.DetectRequest();
            transferConfig.type = 3;
            presenter.tertiaryTask = presenter.taskFactory.createTask(transferConfig);
            presenter.tertiaryTask.start();
            DetectRequests.DetectRequest config6 = new DetectRequests.DetectRequest();
            config6.type = 6;
            presenter.tasks.add(presenter.taskFactory.createTask(config6));
            DetectRequests.DetectRequest config7 = new DetectRequests.DetectRequest();
            config7.type = 7;
            presenter.tasks.add(presenter.taskFactory.createTask(config7));
            // Types 4 and 5 are only added when Wi-Fi is validated, so tasks holds 4 sessions on
            // Wi-Fi and 2 otherwise, and completion comes at completedCount 7 or 5.
            if (presenter.networkManager.isWifiValidated()) {
                DetectRequests.DetectRequest config4 = new DetectRequests.DetectRequest();
                config4.type = 4;
                presenter.tasks.add(presenter.taskFactory.createTask(config4));
                DetectRequests.DetectRequest config5 = new DetectRequests.DetectRequest();
                config5.type = 5;
                presenter.tasks.add(presenter.taskFactory.createTask(config5));
            }
            for (DetectionSession session : presenter.tasks) {
                session.start();
            }
        }
        controlPanel.showRetryAndQuitButtons();
        controlPanel.handler.post(controlPanel.countdownRunnable);
        // When completeProgress was already called above, its finish runnable is queued before
        // this ticker post and removes it when it runs, so the ticker never shows progress after
        // the finish.
        handler.post(progressTicker);
    }

    /**
     * On Wi-Fi with location permission, returns the SSID label, a newline and the SSID, using the
     * BSSID when the SSID is empty. On mobile with phone permission it returns the operator name.
     * In every other case it returns an empty string.
     */
    public final String getNetworkLabel() {
        StringBuilder sb = new StringBuilder();
        int networkType = networkManager.getNetworkType();
        if (networkType == NETWORK_TYPE_WIFI) {
            if (hasLocationPermission) {
                sb.append(getString(R.string.common_wifi_ssid));
                sb.append("\n");
                String ssid = networkManager.getWifiSsid();
                if (TextUtils.isEmpty(ssid)) {
                    ssid = networkManager.getWifiInfo().getBSSID();
                }
                sb.append(ssid != null ? ssid : "");
            }
        } else if (networkType == NETWORK_TYPE_MOBILE) {
            if (hasPhonePermission) {
                String name = networkManager.getTelephonyManager().getNetworkOperatorName();
                sb.append(name != null ? name : "");
            }
        }
        return sb.toString();
    }

    /**
     * Adds "type" plus "ssid" or "ISP" only when the matching permission flag is true, then adds
     * "ip". The ip is empty for any network type other than Wi-Fi or mobile, or when no address is
     * found.
     */
    public final JSONObject buildAppNetworkInfo(Boolean withPhone, Boolean withLocation) throws JSONException {
        String ip = "";
        JSONObject net = new JSONObject();
        int networkType = networkManager.getNetworkType();
        if (networkType == NETWORK_TYPE_WIFI) {
            net.put("type", "wifi");
            if (withLocation) {
                net.put("ssid", networkManager.getWifiSsid());
            }
        } else if (networkType == NETWORK_TYPE_MOBILE) {
            net.put("type", "mobile_data");
            if (withPhone) {
                String operatorName = networkManager.getTelephonyManager().getNetworkOperatorName();
                net.put("ISP", operatorName == null ? "" : operatorName);
            }
        }
        // The network type is read a second time here, so the type and ip keys come from two
        // separate reads.
        switch (networkManager.getNetworkType()) {
            case NETWORK_TYPE_WIFI:
                WifiInfo info = networkManager.getWifiInfo();
                int address = info.getIpAddress();
                // The Wi-Fi address int holds its lowest byte first, for example 0x0101A8C0 gives
                // 192.168.1.1.
                ip = (address & 255) + "." + ((address >> 8) & 255) + "." + ((address >> 16) & 255) + "." + ((address >> 24) & 255);
                break;
            case NETWORK_TYPE_MOBILE:
                try {
                    // The labeled break stops both loops at the first non-loopback address found
                    // on any interface, in enumeration order. If interface listing throws, ip
                    // stays empty.
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    // take the first non-loopback address of any interface
                    findAddress:
                    while (en.hasMoreElements()) {
                        Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                        while (true) {
                            if (!enumIpAddr.hasMoreElements()) {
                                break;
                            }
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                ip = inetAddress.getHostAddress().toString();
                                break findAddress;
                            }
                        }
                    }
                    break;
                } catch (SocketException ex) {
                    ex.toString();
                    break;
                }
            default:
                break;
        }
        net.put("ip", ip);
        return net;
    }

    public final JSONObject buildCameraNetworkInfo(Context context, String cameraUid, CameraStatus state) throws JSONException {
        String ssid = "";
        int signalLevel = 0;
        if (state != null) {
            ssid = state.mWifiSSID;
            signalLevel = state.mWifiQuality;
        }
        JSONObject cam = new JSONObject();
        cam.put("ssid", ssid);
        String ip = "";
        LollipopContent.BabyCamera babyCamera = LollipopContent.BabyCamera.findByUid(context, cameraUid);
        if (babyCamera != null && !TextUtils.isEmpty(babyCamera.mInternalLiveUrl)) {
            ip = Uri.parse(babyCamera.mInternalLiveUrl).getHost();
        }
        cam.put("ip", ip);
        cam.put("signal", signalLevel);
        return cam;
    }

    /**
     * Destroys each session held by the scheduler, whether or not it has finished, so a session
     * cannot report into a destroyed activity. It then stops the progress ticker.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        DetectionSession rtspSession = presenter.activeTask;
        if (rtspSession != null) {
            rtspSession.destroy();
        }
        DetectionSession pingSession = presenter.secondaryTask;
        if (pingSession != null) {
            pingSession.destroy();
        }
        DetectionSession dataTransferSession = presenter.tertiaryTask;
        if (dataTransferSession != null) {
            dataTransferSession.destroy();
        }
        for (DetectionSession session : presenter.tasks) {
            session.destroy();
        }
        handler.removeCallbacks(progressTicker);
    }

    /**
     * Failures add no bit, so a phase that fails and a phase that never reports look the same to
     * finishDetect. Only phase 0 failure changes rtspOptionResult.
     */
    @Override
    public final void onPhaseChanged(int detectPhase, boolean success) {
        if (success) {
            switch (detectPhase) {
                case 0:
                    detectMode |= 0x10;
                    rtspOptionResult = 1;
                    break;
                case 1:
                    detectMode |= 1;
                    break;
                case 3:
                    detectMode |= 0x100;
                    break;
            }
        } else if (detectPhase == 0) {
            rtspOptionResult = 2;
        }

        // Uses == against the list size plus three, so completion fires once when the count
        // reaches that number exactly.
        if (presenter.completedCount == presenter.tasks.size() + 3) {
            completeProgress();
        }
    }

    /**
     * Reads only detectMode as a whole value, so each bit combination needs its own branch. The
     * privacy bit (0x1000) leads to the first two branches. Without it, 273, 16 and 257 need a
     * CameraStatus. Any other combination falls through to the last two branches, depending on
     * whether the phone's network is validated.
     */
    public static void finishDetect(DetectActivity activity) {
        ControlPanel panel = activity.controlPanel;
        panel.handler.removeCallbacks(panel.countdownRunnable);
        panel.showRetryAndQuitButtons();
        panel.retryButton.setEnabled(true);
        panel.liveViewButton.setEnabled(true);
        panel.historyButton.setEnabled(true);
        activity.resultLayout.setOutdoorCostTime(activity.outdoorCostTime);
        DetectionResult result = new DetectionResult();
        CameraStatus cameraStatus = null;
        ApiResponse<?> statusApiResponse = CameraStatusHub.getInstance(activity.getApplicationContext()).getCameraStates().get(activity.cameraId);
        if (statusApiResponse != null ) {
            cameraStatus = (CameraStatus) statusApiResponse.body;
        }
        boolean mqttConnected = MessagingManager.getInstance(activity.getApplicationContext()).getConnectionManager().isConnected(activity.cameraId);
        int detectMode = activity.detectMode;
        // 4112, 4368 and 4369 are 0x1010, 0x1110 and 0x1111: privacy on with phase 0 passed. This
        // branch runs even without a CameraStatus and then shows an empty SSID and zero signal.
        if (detectMode == 4112 || detectMode == 4368 || detectMode == 4369) {
            activity.refreshButtons();
            result.status = 2;
            if (cameraStatus != null) {
                activity.resultLayout.showGatewayState(cameraStatus.mWifiSSID, cameraStatus.mWifiQuality, activity.getNetworkLabel());
                activity.resultLayout.setErrorWifiToCloud(true);
            } else {
                activity.resultLayout.showGatewayState("", 0, activity.getNetworkLabel());
                activity.resultLayout.setErrorWifiToCloud(true);
            }
            // Without an MQTT connection, retry stays available but live view and history are
            // turned off.
            if (!mqttConnected) {
                activity.controlPanel.retryButton.setEnabled(true);
                activity.controlPanel.liveViewButton.setEnabled(false);
                activity.controlPanel.historyButton.setEnabled(false);
            }
        } else if ((detectMode == 4097 || detectMode == 4353) && cameraStatus != null) {
            // 4097 and 4353 are 0x1001 and 0x1101: privacy on, phase 1 passed, phase 0 not.
            activity.refreshButtons();
            result.status = 2;
            activity.resultLayout.showCloudState(cameraStatus.mWifiSSID, cameraStatus.mWifiQuality, activity.getNetworkLabel());
            activity.resultLayout.setErrorWifiToCloud(true);
        } else if (detectMode == 273 && cameraStatus != null) {
            // 273 is 0x111: phases 0, 1 and 3 all passed without privacy mode.
            result.status = 0;
            activity.resultLayout.showGatewayState(cameraStatus.mWifiSSID, cameraStatus.mWifiQuality, activity.getNetworkLabel());
            activity.controlPanel.quitButton.setEnabled(true);
            activity.controlPanel.showProgressButtons();
        } else if (detectMode == 16 && cameraStatus != null) {
            // 16 is 0x10: only phase 0 passed.
            result.status = 0;
            activity.resultLayout.setErrorWifiToCloud(true);
            activity.controlPanel.showProgressButtons();
            activity.resultLayout.showGatewayState(cameraStatus.mWifiSSID, cameraStatus.mWifiQuality, activity.getNetworkLabel());
            if (!mqttConnected) {
                activity.controlPanel.retryButton.setEnabled(true);
                activity.controlPanel.liveViewButton.setEnabled(false);
                activity.controlPanel.historyButton.setEnabled(false);
            }
        } else if (detectMode == 257 && cameraStatus != null) {
            // 257 is 0x101: phases 1 and 3 passed, phase 0 did not.
            result.status = 1;
            activity.resultLayout.showCloudState(cameraStatus.mWifiSSID, cameraStatus.mWifiQuality, activity.getNetworkLabel());
            activity.controlPanel.quitButton.setEnabled(true);
        } else if ((detectMode == 1 || detectMode == 16 || detectMode == 257 || detectMode == 273
                || detectMode == 4097 || detectMode == 4353) && activity.networkManager.isNetworkValidated()) {
            // the camera could not be reached, but the app itself is online
            result.status = 3;
            // This branch is reached by a listed mode only when CameraStatus is missing, or for
            // mode 1, and the phone network must be validated. It marks both camera-side links as
            // failed and shows the phone's network label.
            String networkLabel = activity.getNetworkLabel();
            activity.resultLayout.clearErrors();
            activity.resultLayout.enableDashLines();
            activity.resultLayout.setDeviceToWifiDashLine(false);
            activity.resultLayout.setErrorWifiToCloud(true);
            activity.resultLayout.setErrorWifiToCamera(true);
            activity.resultLayout.setDeviceNetwork(networkLabel);
            activity.controlPanel.showRetryAndQuitButtons();
        } else {
            // Any remaining pattern, including no bits at all after the network-not-validated
            // path, marks the device-to-cloud link as failed and hides the signal and network
            // texts.
            result.status = 3;
            activity.resultLayout.showCloudState(null, -1, null);
            activity.resultLayout.setErrorDeviceToCloud(true);
            activity.resultLayout.signalViews.icon.setVisibility(View.GONE);
            activity.resultLayout.signalViews.title.setVisibility(View.GONE);
            activity.resultLayout.signalViews.value.setVisibility(View.GONE);
            activity.resultLayout.cameraWifiView.setVisibility(View.GONE);
            activity.resultLayout.deviceNetworkText.setVisibility(View.GONE);
            activity.resultLayout.cloudIcon.setImageResource(R.drawable.icon_cloud);
            activity.controlPanel.showRetryAndQuitButtons();
        }


        activity.stateView.setDetectResult(result);
        // The cloud icon is chosen again here from the layout's error and cost flags, so this
        // overrides whatever icon a branch above set.
        boolean fine = true;
        if (activity.resultLayout.errorDeviceToCloud || activity.resultLayout.errorWifiToCloud || activity.resultLayout.highCostTime) {
            fine = false;
        }
        activity.resultLayout.cloudIcon.setImageResource(fine ? R.drawable.icon_cloud_ok : R.drawable.icon_cloud);
        activity.resultLayout.invalidate();

        // The report is built after the UI work is queued; a JSON failure only prints the stack
        // trace and then no event is sent.
        activity.runOnUiThread(new ResultRefresher(activity));
        String cameraUid = activity.cameraId;
        // app_to_server and app_to_camera_via_server come from bits 0x1 and 0x100, independent of
        // the privacy bit. The MQTT state is queried again rather than reusing mqttConnected.
        JSONObject res = new JSONObject();
        try {
            res.put("rtsp_option_result", activity.rtspOptionResult);
            res.put("app_to_server", (activity.detectMode & 1) > 0);
            res.put("app_to_camera_via_server", (activity.detectMode & 0x100) > 0);
            res.put("mqtt_connection", MessagingManager.getInstance(activity.getApplicationContext()).getConnectionManager().isConnected(activity.cameraId));
            res.put("camera_network_info", activity.buildCameraNetworkInfo(activity, activity.cameraId, cameraStatus));
            res.put("app_network_info", activity.buildAppNetworkInfo(Boolean.valueOf(activity.hasPhonePermission), Boolean.valueOf(activity.hasLocationPermission)));
            res.put("ping", activity.pingResult);

            PlaybackEventReporter playbackEventReporter = PlaybackEventReporter.Companion.getInstance(activity);
            playbackEventReporter.sendEvent(cameraUid, "self_detect", res);
        }  catch (JSONException e) {
            e.printStackTrace();
        }

    }

        /**
         * Called from onPhaseChanged once all sessions have reported, and from startDetection when
         * the network is not validated.
         */
        public final void completeProgress () {
            // The ticker is stopped first so it cannot call finishDetect a second time. The finish
            // is posted to the handler so it runs on the main looper after the bar shows 100. Once
            // the ticker has run out and finished by itself, a late session report does nothing.
            if (progressElapsed > 15000) {
                return;
            }
            handler.removeCallbacks(progressTicker);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removes a ticker posted after completeProgress was called but before this
                    // runnable ran, such as the post at the end of startDetection.
                    handler.removeCallbacks(progressTicker);
                    stateView.setProgressValue("100");
                    finishDetect(DetectActivity.this);
                }
            });
        }

        /**
         * Shows the percentage and reschedules itself every 150 ms while progressElapsed is at
         * most 15000. On the run after it reaches 15150, it calls finishDetect directly instead of
         * rescheduling.
         */
        public Runnable progressTicker = new Runnable() {
            @Override
            public void run() {
                if (progressElapsed <= 15000) {
                    // Integer percentage of 15000 ms, for example 7500 gives 50 and 15000 gives
                    // 100.
                    stateView.setProgressValue(String.valueOf((progressElapsed * 100) / 15000));
                    progressElapsed += 150;
                    handler.postDelayed(this, 150L);
                } else {
                    finishDetect(DetectActivity.this);
                }
            }
        };

        /**
         * Clears the privacy bit before choosing. For example, 4112 becomes 16 and shows the
         * progress buttons, while 4368 becomes 272 and shows retry and quit.
         */
        public final void refreshButtons () {
            int mode = detectMode & ~0x1000;
            if (mode == 16 || mode == 17 || mode == 273) {
                controlPanel.showProgressButtons();
            } else {
                controlPanel.showRetryAndQuitButtons();
            }
        }

        @Override
        public void onClick (View v){
            int id = v.getId();
            if (id == R.id.rightButton) {
                String url = AppConfig.getInstance().getString("support_url");
                Intent customTabsIntent = new Intent(Intent.ACTION_VIEW);
                Bundle extras = new Bundle();
                // These Custom Tabs extras (a null session binder and instant apps enabled) ask a
                // supporting browser to open the support URL as a custom tab; other browsers just
                // handle the plain VIEW intent.
                androidx.core.app.BundleCompat.putBinder(extras, "android.support.customtabs.extra.SESSION", null);
                customTabsIntent.putExtras(extras);
                customTabsIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                customTabsIntent.setData(Uri.parse(url));
                ContextCompat.startActivity(this, customTabsIntent, null);
            } else if (id == R.id.leftButton) {
                onBackPressed();
            }
        }

        /**
         * Other request codes, or an empty result, go to the superclass and do not start
         * detection.
         */
        @Override
        public final void onRequestPermissionsResult ( int requestCode, String[] permissions, int[] grantResults){
            if (requestCode != 1001 || permissions.length <= 0) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    // 0 is PackageManager.PERMISSION_GRANTED. The phone flag takes the last result
                    // reported for READ_PHONE_STATE.
                    this.hasPhonePermission = grantResults[i] == 0;
                }
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    // ORed, so granting either coarse or fine location is enough to set the
                    // location flag.
                    this.hasLocationPermission |= grantResults[i] == 0;
                }
            }
            // Detection runs even if permissions were denied; the flags then only decide which
            // network names are shown and reported.
            startDetection();
        }
    }
