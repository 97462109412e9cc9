/*
 * Lets the user check and schedule a firmware update for one camera. On creation it shows the
 * version from the cached camera status. It then requests the latest release and the camera's
 * stored update action, and it keeps a loading dialog up until the camera answer arrives.
 * refreshUi combines both answers into a status line and decides whether to offer the update
 * buttons. Update now (after confirmation) and update later both send an updateFirmware request
 * over the camera's socket and record the request in scheduledAction.
 */
package com.teltavio.lollipop.camerasettings.firmware;

import app.network.ApiException;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ParseClient;
import app.api.ParseJsonUtils;
import app.api.ParseResultCallback;
import app.api.ApiResponse;
import app.camera.dialog.ActionBarController;
import app.media.AlertDialogFactory;
import app.media.AppUtils;
import app.repository.CameraStatusHub;
import app.socket.CameraSocketClient;
import app.socket.CameraSocketRelay;
import app.util.MiscUtils;
import app.ui.MessageDialog;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.apis.FirmwareUpdateAction;
import com.teltavio.lollipop.provider.LollipopContent;

import firmware.update.listeners.CancelClickListener;
import firmware.update.listeners.DatePickerButtonColorListener;
import firmware.update.listeners.DatePickerOkListener;
import firmware.update.listeners.DismissClickListener;
import firmware.update.listeners.FirmwareReleaseInfo;
import firmware.update.listeners.RetryClickListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import messaging.CameraStatus;
import messaging.MessagingManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telemetry.PlaybackEventReporter;

import toast.ToastHolder;

public class FirmwareUpdateActivity extends AppCompatActivity implements View.OnClickListener, ParseResultCallback, MessagingManager.FirmwareListener {
    public static final int NO_VALUE = 0;
    // UI
    public TextView currentVersionView;
    public TextView latestVersionView;
    public TextView statusView;
    public TextView scheduleDateView;
    public LinearLayout scheduleContainer;
    // Action Bar
    public ActionBarController toolbarHelper;

    public LollipopContent.BabyCamera babyCamera = null;
    public String cameraId;
    public FirmwareReleaseInfo firmwareInfo;
    public FirmwareUpdateAction updateAction = new FirmwareUpdateAction(); // As stored on the camera record
    public FirmwareUpdateAction scheduledAction = new FirmwareUpdateAction(); // As requested from this screen
    /**
     * Set once the camera request has answered, whether it succeeded or failed. refreshUi does
     * nothing while it is false.
     */
    public boolean camerasLoaded = false;
    /**
     * Seeds the date picker's initial date, and refreshUi moves it to the stored schedule.
     */
    public Calendar scheduleCalendar = Calendar.getInstance();
    /**
     * Stays 0 when no valid runtime status was cached, and refreshUi then shows no update status
     * at all.
     */
    public int currentVersionCode;

    public Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_firmware_update);

        // Without a camera id, or without a stored camera for it, the screen closes at once, and
        // the return skips all setup below.
        cameraId = getIntent().getStringExtra("FirmwareUpdateActivity.CameraId");
        if (cameraId == null) {
            finish();
            return;
        }

        babyCamera = LollipopContent.BabyCamera.findByUid(this, cameraId);
        if (babyCamera == null) {
            finish();
            return;
        }

        currentVersionView = (TextView) findViewById(R.id.currentVersionView);
        latestVersionView = (TextView) findViewById(R.id.latestVersionView);
        statusView = (TextView) findViewById(R.id.statusView);
        scheduleDateView = (TextView) findViewById(R.id.scheduleDateView);
        scheduleDateView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        scheduleDateView.setOnClickListener(this);
        scheduleContainer = (LinearLayout) findViewById(R.id.scheduledUpdateLayout);
        Button updateLaterButton = (Button) findViewById(R.id.updateLaterButton);
        updateLaterButton.setOnClickListener(this);
        Button updateNowButton = (Button) findViewById(R.id.updateNowButton);
        updateNowButton.setOnClickListener(this);


        // Toolbar
        View rootView = findViewById(R.id.rootView);
        toolbarHelper = new ActionBarController(this, rootView);
        toolbarHelper.setTitle(getResources().getString(R.string.firmware_update_title));
        toolbarHelper.showLeftIcon(R.drawable.icon_back);
        toolbarHelper.setLeftActionClickListener(this);

        // Check camera firmware version
        CameraStatusHub cameraStatusHub = CameraStatusHub.getInstance(getApplicationContext());
        // A cached entry holds the camera status in its body, and there may be no entry at all for
        // this camera.
        ApiResponse statusHolder = cameraStatusHub.getCameraStates().get(cameraId);
        CameraStatus runtime;
        if (statusHolder != null) {
            runtime = (CameraStatus) statusHolder.body;
        } else {
            runtime = null;
        }

        // Only a valid status fills the version fields. Otherwise they keep their layout defaults
        // and currentVersionCode stays 0.
        if (runtime != null && runtime.mValid) {
            currentVersionView.setText(runtime.mFirmwareVersion);
            latestVersionView.setText(runtime.mFirmwareVersion);
            statusView.setText(R.string.firmware_status_good);
            scheduleDateView.setVisibility(View.GONE);
            scheduleDateView.setOnClickListener(this);
            // The number parseDateKey derives from the version string, which refreshUi compares
            // with the same number for the latest version.
            currentVersionCode = AppUtils.parseDateKey(runtime.mFirmwareVersion);
        }
        // Both answers arrive later through onSuccess or onFailure, in no fixed order, and each
        // one calls refreshUi.
        showLoading();
        ParseClient.getInstance(this).getFirmware(babyCamera.mModel, this);
        ParseClient.getInstance(this).getCamerasById(cameraId, this);

        MessagingManager mm = MessagingManager.getInstance(getApplicationContext());
        mm.setFirmwareListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessagingManager mm = MessagingManager.getInstance(getApplicationContext());
        // Clears the listener set in onCreate, so the manager stops holding this destroyed
        // activity.
        mm.setFirmwareListener(null);
    }

    public void showLoading() {
        // The dialog is created lazily. dismissLoading nulls the field, so the next call builds a
        // fresh dialog.
        if (loadingDialog == null) {
            loadingDialog = AlertDialogFactory
                    .progressDialog(this, this.getString(R.string.txt_please_wait));
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            // ignore.
        } finally {
            // The finally block clears the reference even when dismiss throws or the dialog was
            // not showing.
            loadingDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove all pending toast.
        ToastHolder.cancelAll();
    }

    // Refresh main UI from model object.
    public void refreshUi() {
        // The firmware answer alone neither dismisses the loading dialog nor changes the views.
        // Only the camera answer unlocks them.
        if (!camerasLoaded) {
            return;
        }

        if (camerasLoaded == true) {
            dismissLoading();
        }

        // First view
        if (firmwareInfo == null || TextUtils.isEmpty((String) firmwareInfo.latestVersion) || firmwareInfo.releaseNote == null) {
            // Until a release with a version and notes has arrived, the status set in onCreate
            // stays on screen.
            return;
        }

        // Show first page with latest firmware list
        latestVersionView.setText((String) firmwareInfo.latestVersion);

        // If latest version is larger
        if (AppUtils.parseDateKey((String) firmwareInfo.latestVersion) > currentVersionCode && currentVersionCode != 0) {
            // An immediate request, or a schedule time that has already passed, is shown as in
            // progress.
            if (updateAction != null && (updateAction.userAction == 1 || (updateAction.userAction == 2 && updateAction.actionTimestamp < System.currentTimeMillis()))) {
                statusView.setText(R.string.firmware_status_updating);
                scheduleDateView.setVisibility(View.GONE);
                scheduleContainer.setVisibility(View.GONE);
            } else if (updateAction != null && updateAction.userAction == 2) {
                statusView.setText(R.string.firmware_status_scheduled);
                scheduleDateView.setVisibility(View.VISIBLE);
                String timezone = TimeZone.getDefault().getID();
                // For example, a time of 3:00 in the morning on day 5 of month 7 formats as "7/05
                // 03:00 AM" in the device time zone.
                String dateString = MiscUtils.formatDate(updateAction.actionTimestamp, "M/dd hh:mm a", timezone);
                scheduleDateView.setText(dateString);
                scheduleCalendar.setTimeInMillis(updateAction.actionTimestamp);
                scheduleContainer.setVisibility(View.GONE);
            } else {
                // No stored action, so the container with the update buttons is shown.
                statusView.setText(R.string.firmware_status_need_update);
                scheduleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(String method, Object result) {
        JSONObject json = (JSONObject) result;
        // Error responses return without calling refreshUi, so the screen waits for the other
        // answer.
        if (method == "getFirmware") {
            if (ParseJsonUtils.parseError(json) != null) {
                return;
            }

            try {
                JSONArray results = json.getJSONArray("results");

                // Only the first release in the results is used.
                if (results.length() > 0) {
                    FirmwareReleaseInfo info = new FirmwareReleaseInfo();
                    firmwareInfo = info;
                    info.parseJson(results.getJSONObject(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (method == "getCameras") {
            // The flag is set before the error check. A getFirmware answer that arrives later can
            // therefore still refresh the screen, even when this response carried an error.
            camerasLoaded = true;
            if (ParseJsonUtils.parseError(json) != null) {
                return;
            }

            try {
                JSONArray results = json.getJSONArray("results");

                if (results.length() > 0) {
                    JSONObject obj = results.getJSONObject(0);
                    // The action is stored as a JSON string and parsed a second time. A missing
                    // key throws JSONException, which is caught, and updateAction keeps its
                    // defaults.
                    String action = obj.getString("update_action");
                    JSONObject updateActionJson = new JSONObject(action);
                    updateAction.readFromJson(updateActionJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        refreshUi();
    }

    @Override
    public void onFailure(String method, ApiException e) {
        if (method == "updateCamera") {
            ToastHolder.show(this, R.string.error_cannot_send_update_request);
        } else if (method == "getCameras") {
            // A failed camera request still unlocks refreshUi, so the loading dialog can close.
            camerasLoaded = true;
        }

        refreshUi();
    }

    @Override
    public void onClick(View view) {
        // The toolbar's back icon shares this listener, so it is checked before the view id
        // switch.
        if (view == toolbarHelper.leftAction) {
            finish();
            return;
        }

        switch (view.getId()) {
            case R.id.updateLaterButton:
                scheduleForTomorrow();
                break;

            case R.id.updateNowButton:
                MessageDialog.Builder builder = AlertDialogFactory.messageResBuilder(this, R.string.firmware_confirm_update_message);
                // The OK listener receives this activity, and cancelling does nothing here.
                builder.setPositiveButton(R.string.btn_ok, new RetryClickListener(this));
                builder.setNegativeButton(R.string.btn_cancel, new CancelClickListener());
                Dialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

                break;

            case R.id.scheduleDateView:

                int year = scheduleCalendar.get(Calendar.YEAR);
                int month = scheduleCalendar.get(Calendar.MONTH);
                int day = scheduleCalendar.get(Calendar.DAY_OF_MONTH);

                // No date-set listener is passed, and the custom positive button does the handling
                // instead.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, year, month, day);
                // The limit is set one second in the past, so today stays selectable while earlier
                // days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btn_ok), new DatePickerOkListener(this, datePickerDialog));
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btn_cancel), new DismissClickListener());
                datePickerDialog.setOnShowListener(new DatePickerButtonColorListener(this, datePickerDialog));
                datePickerDialog.show();
                break;
        }
    }

    public static void scheduleNow(FirmwareUpdateActivity activity) {
        // The request goes out first, and the local record is updated afterwards. firmwareInfo
        // must already be loaded, or the version reads fail.
        activity.sendScheduledUpdate(System.currentTimeMillis());
        activity.scheduledAction.userAction = 1;
        activity.scheduledAction.updateVersion = (String) activity.firmwareInfo.latestVersion;
        activity.scheduledAction.actionTimestamp = System.currentTimeMillis();
        activity.scheduledAction.updateResult = 0;
    }

    // Reports a firmware_upgrade event with both versions and the schedule time.
    public static void reportUpgradeResponse(FirmwareUpdateActivity activity, int responseStatus) {
        try {
            PlaybackEventReporter reporter = PlaybackEventReporter.Companion.getInstance(activity);
            // Both versions are taken from the text views, so the event reports whatever the
            // screen currently shows.
            String currentVersion = activity.currentVersionView.getText().toString();
            String latestVersion = activity.latestVersionView.getText().toString();
            long scheduleTs = activity.scheduledAction.actionTimestamp;
            JSONObject params = new JSONObject();
            params.put("current_firmware", currentVersion);
            params.put("latest_firmware", latestVersion);
            params.put("schedule_ts", scheduleTs);
            params.put("response_status", responseStatus);
            reporter.sendEvent(activity.cameraId, "firmware_upgrade", params);
        } catch (JSONException e) {
            // Rethrows the JSONException unchanged as an unchecked throw, and the throw keyword
            // lets the method end without a return.
            throw sneakyThrow(e);
        }
    }

    public void scheduleForTomorrow() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient by default, so day 31 + 1 rolls into the first day of the next
        // month. Seconds and milliseconds keep their values from now.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
        // For example, a request made at 22:15 is scheduled for 03:00 on the next day.
        c.set(Calendar.HOUR_OF_DAY, 3);
        c.set(Calendar.MINUTE, 0);
        long timestamp = c.getTimeInMillis();

        sendScheduledUpdate(timestamp);
        scheduledAction.userAction = 2;
        scheduledAction.updateVersion = (String) firmwareInfo.latestVersion;
        scheduledAction.actionTimestamp = timestamp;
        scheduledAction.updateResult = 0;
    }

    public void sendScheduledUpdate(long scheduledTimestamp) {
        try {
            // This method shows the loading dialog but never dismisses it.
            showLoading();
            // Send message to camera by socket.
            MessagingManager mm = MessagingManager.getInstance(getApplicationContext());
            String version = (String) firmwareInfo.latestVersion;
            HashMap<String, Object> updateParams = new HashMap<>();
            updateParams.put("schedule_ts", scheduledTimestamp);
            updateParams.put("version", version);
            CameraSocketRelay relay = mm.getCameraRegistry();
            CameraSocketClient client = relay.getCameras().get(cameraId);
            // When this camera has no socket client, nothing is sent, and the loading dialog stays
            // up.
            if (client != null) {
                JSONObject request = new JSONObject();
                request.put("method", "updateFirmware");
                JSONObject requestParams = new JSONObject();
                requestParams.put("cameraObjectId", client.getCamera().mUid);
                for (Map.Entry<String, Object> entry : updateParams.entrySet()) {
                    requestParams.put(entry.getKey(), entry.getValue());
                }
                request.put("params", requestParams);
                // The request id is the current time in milliseconds, truncated to an int.
                request.put("id", (int) System.currentTimeMillis());
                client.getSocket().emit("message", request);
                // Queue the client's follow-up message 9 in five seconds.
                client.getHandler().sendEmptyMessageDelayed(9, 5000L);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the exception as it is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates without
        // being wrapped.
        throw (T) thrown;
    }
}
