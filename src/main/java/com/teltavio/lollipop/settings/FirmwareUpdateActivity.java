/*
 * Runs the firmware update screen for one camera. onCreate looks up the camera, wires the views
 * and sends two API requests: one for the cloud firmware for the camera's model, and one for the
 * camera record holding its update_action. It also registers this activity as the MessagingManager
 * firmware listener. onApiResponse fills firmwareInfo and currentAction, and refreshUi waits for
 * the cameras reply before choosing the in-progress, scheduled or offer-update state. User choices
 * fill pendingAction and send updateFirmware through scheduleUpdateAt; the listener callbacks,
 * filtered by camera id, either promote pendingAction to currentAction or show a retry dialog.
 */
package com.teltavio.lollipop.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.teltavio.lollipop.R;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.apis.ApiConstants;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.apis.FirmwareUpdateAction;
import com.teltavio.lollipop.data.Resource;
import messaging.CameraStatus;
import messaging.MessagingManager;
import messaging.MessagingManager.FirmwareListener;
import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.analytics.Analytics;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.utils.DateFormatter;
import toast.ToastHolder;
import com.teltavio.lollipop.utils.PreferenceUtils;
import app.repository.CameraRepository;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.teltavio.lollipop.widget.CustomTimePickerDialog;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firmware update screen for one camera. It compares the cloud firmware version with the camera's
 * and offers three choices: update now, schedule for tomorrow at 03:00, or reschedule with the
 * date and time pickers. Results arrive through FirmwareListener and are filtered by cameraId.
 */
public class FirmwareUpdateActivity extends AppCompatActivity implements View.OnClickListener, ParseResultCallback, FirmwareListener {
    /**
     * Intent extra key read in onCreate; if the camera id is not put under this key, the activity
     * finishes at once.
     */
    private static final String EXTRA_CAMERA_ID = "FirmwareUpdateActivity.CameraId";
    /**
     * Compared with deviceId in both listener callbacks so results for other cameras are ignored.
     */
    private String cameraId;
    /**
     * Local camera record: its model selects the firmware query and its name fills the generic
     * error message.
     */
    private LollipopContent.BabyCamera camera = null;
    /**
     * Stays null until a getCamFirmware reply has a non-empty results array; scheduleUpdateAt and
     * the two pending-action setters read its version, so they expect that reply to have arrived.
     */
    private FirmwareInfo firmwareInfo;
    private ActionBarHelper titleBar;
    private TextView headerNameText;
    private TextView nameText;
    private TextView statusText;
    private TextView scheduleLink;
    private LinearLayout scheduleContainer;
    private Button updateNowButton;
    private Button scheduleButton;
    private Dialog progressDialog;

    /**
     * Update action the server knows for this camera, filled from update_action in the getCameras
     * reply and replaced by pendingAction after a successful update; per the code's own comments
     * actionType 1 means immediate and 2 means scheduled.
     */
    private FirmwareUpdateAction currentAction = new FirmwareUpdateAction();
    /**
     * Request in flight over messaging; its actionType decides what the retry button repeats, and
     * it is recreated only after a success.
     */
    private FirmwareUpdateAction pendingAction = new FirmwareUpdateAction();
    /**
     * Set by both the reply and the error of getCameras; until then refreshUi returns early and
     * the loading dialog stays up.
     */
    private boolean camerasLoaded = false;
    /**
     * Parsed from the repository's cached status; it stays 0 when that status is missing or
     * invalid, and refreshUi treats 0 as unknown and offers no update.
     */
    private int cameraVersion;

    /**
     * Working value shared by the date and time pickers; refreshUi seeds it with an existing
     * schedule so the pickers open there.
     */
    private Calendar selectedTime = Calendar.getInstance();

    /*-- create and show DatePickerDialog for schedule  --*/
    private void showDatePicker() {
        // The picker opens on selectedTime's date.
        int year = selectedTime.get(Calendar.YEAR);
        int month = selectedTime.get(Calendar.MONTH);
        int day = selectedTime.get(Calendar.DAY_OF_MONTH);
        // No date-set listener is passed; the positive button reads the picker's fields itself.
        final DatePickerDialog dialog = new DatePickerDialog(this, null,
                year, month, day);
        // Subtracting one second keeps today selectable while blocking earlier days.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_common_done), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                DatePicker picker = dialog.getDatePicker();
                // onDateSet stores the date and chains straight into the time picker.
                onDateSet(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                dialog2.dismiss();
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_common_cancel), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog2.dismiss();
            }
        });
        // Dialog buttons exist only after the dialog is shown, so on Lollipop and later they are
        // recolored in onShow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog2) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources()
                            .getColor(R.color.dialog_button_color_on_lollipop));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                            .getColor(R.color.dialog_button_color_on_lollipop));
                }
            });
        }
        dialog.show();
    }
    private void setupTitleBar() {
        titleBar.setTitle(getResources().getString(R.string.template_schedule_title));
        titleBar.setLeftActionIcon(R.drawable.left_arrow);
        titleBar.setLeftActionClickListener(this);
    }

    /**
     * Reads the cached camera status; when it is absent or not valid, the texts keep their layout
     * values and cameraVersion stays 0.
     */
    private void loadCameraInfo() {
        Resource<CameraStatus> resource = CameraRepository.getInstance(getApplicationContext()).getCameras().get(cameraId);
        CameraStatus camera = (resource != null ? resource.getData() : null);
        if (camera != null && camera.valid) {
            // Both texts start as the camera's version; refreshUi later overwrites nameText with
            // the cloud version, so the header shows the installed version and nameText the
            // offered one, which trackUpdateResult logs.
            headerNameText.setText(camera.firmwareVersion);
            nameText.setText(camera.firmwareVersion);
            statusText.setText(R.string.template_firmware_upgrade_desc);
            // The link stays hidden until refreshUi finds a future schedule.
            scheduleLink.setVisibility(View.GONE);
            scheduleLink.setOnClickListener(this);
            cameraVersion = PreferenceUtils.parseVersion(camera.firmwareVersion);
        }
    }

    private void scheduleUpdateTomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient by default, so day + 1 rolls over: on 31 January day 32 becomes 1
        // February.
        tomorrow.set(Calendar.DAY_OF_MONTH, tomorrow.get(Calendar.DAY_OF_MONTH) + 1);
        // Seconds and milliseconds are not cleared, so at 14:25:37 on 10 March the time becomes 11
        // March 03:00:37 local.
        tomorrow.set(Calendar.HOUR_OF_DAY, 3);
        tomorrow.set(Calendar.MINUTE, 0);
        long time = tomorrow.getTimeInMillis();
        scheduleUpdateAt(time);

        // 2: scheduled update
        pendingAction.actionType = 2;
        pendingAction.firmwareVersion = firmwareInfo.version;
        pendingAction.scheduleTime = time;
        pendingAction.status = 0;
    }

    /**
     * Asks for confirmation first; only the done button starts the immediate update.
     */
    private void showUpdateNowDialog() {
        ConfirmDialog.Builder builder = DialogUtils.createMessageDialog(this, R.string.template_firmware_upgrade_now_text);
        builder.setPositiveButton(R.string.dialog_common_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdateNow();
            }
        });
        builder.setNegativeButton(R.string.dialog_common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * The request time and pendingAction.scheduleTime come from two separate clock reads, so they
     * may differ by a few milliseconds.
     */
    private void startUpdateNow() {
        scheduleUpdateAt(System.currentTimeMillis());

        // 1: immediate update
        pendingAction.actionType = 1;
        pendingAction.firmwareVersion = firmwareInfo.version;
        pendingAction.scheduleTime = System.currentTimeMillis();
        pendingAction.status = 0;
    }

    private void refreshCurrentAction() {
        // Sends the promoted action to the server with this activity as callback; an immediate
        // update then closes the screen without waiting for the reply.
        currentAction.submit(this, cameraId, this);
        if (currentAction.actionType == 1) {
            finish();
        }
    }

    /**
     * Three gates must pass before any state is shown: the cameras reply has arrived, firmwareInfo
     * has both a version and a url, and the cloud version parses to a larger number than a known
     * camera version.
     */
    private void refreshUi() {
        if (!camerasLoaded) {
            return;
        }
        // The loading dialog is dismissed once the cameras reply is in, even when no update is
        // offered.
        dismissLoading();
        if (firmwareInfo == null || TextUtils.isEmpty(firmwareInfo.version) || firmwareInfo.url == null) {
            return;
        }
        nameText.setText(firmwareInfo.version);
        int cloudVersion = PreferenceUtils.parseVersion(firmwareInfo.version);
        // An equal or older cloud version, or an unknown camera version, leaves the description
        // text set by loadCameraInfo.
        if (cloudVersion <= cameraVersion || cameraVersion == 0) {
            return;
        }

        // An update counts as in progress when it was immediate, or when it was scheduled and the
        // time has already passed.
        if (currentAction != null && (currentAction.actionType == 1 || (currentAction.actionType == 2 && currentAction.scheduleTime < System.currentTimeMillis()))) {
            statusText.setText(R.string.template_firmware_upgrade_in_progress);
            scheduleLink.setVisibility(View.GONE);
            scheduleContainer.setVisibility(View.GONE);
        } else if (currentAction != null && currentAction.actionType == 2) {
            statusText.setText(R.string.template_firmware_schedule_link);
            scheduleLink.setVisibility(View.VISIBLE);
            //set text and time
            String time = DateFormatter.format(currentAction.scheduleTime, "M/dd hh:mm a", TimeZone.getDefault().getID(), false);
            scheduleLink.setText(time);
            // Seeds the pickers with the existing schedule, which also lets onTimeSet2 detect an
            // unchanged choice.
            selectedTime.setTimeInMillis(currentAction.scheduleTime);
            scheduleContainer.setVisibility(View.GONE);
        } else {
            // With no action on record, the update-now and schedule buttons are offered.
            statusText.setText(R.string.template_firmware_upgrade_now_label);
            scheduleContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is built lazily; back can cancel it but touching outside cannot.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.temp_progress));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * The finally block always drops the reference, so the next showLoading builds a fresh dialog;
     * exceptions from dismiss are swallowed.
     */
    private void dismissLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            progressDialog = null;
        }
    }

    private void trackUpdateResult(int result) {
        // Logs the header text (installed version), the name text (offered version), the pending
        // schedule time and the result code, so it must run before pendingAction is replaced.
        Analytics.Companion.logFirmwareUpdate(this, cameraId, headerNameText.getText().toString(), nameText.getText().toString(), pendingAction.scheduleTime, result);
    }

    @Override
    public void onClick(View v) {
        // The title bar's left action closes the screen; every other click is dispatched by view
        // id.
        if (v == titleBar.getLeftActionView()) {
            finish();
        } else {
            int id = v.getId();
            switch (id) {
                case R.id.UpdateNowButton:
                    showUpdateNowDialog();
                    break;
                case R.id.ScheduleButton:
                    scheduleUpdateTomorrow();
                    break;
                case R.id.firmwareScheduleLink:
                    showDatePicker();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_update);

        // A missing extra or an unknown camera ends the activity before any view is touched.
        cameraId = getIntent().getStringExtra(EXTRA_CAMERA_ID);
        if (cameraId == null) {
            finish();
            return;
        }
        camera = LollipopContent.BabyCamera.findByCameraId(this, cameraId);
        if (camera == null) {
            finish();
            return;
        }

        headerNameText = (TextView) findViewById(R.id.firmware_camera_hdr_name);
        nameText = (TextView) findViewById(R.id.firmware_camera_name);
        statusText = (TextView) findViewById(R.id.firmwareStatusText);
        scheduleLink = (TextView) findViewById(R.id.firmwareScheduleLink);
        //set underline for scheduleLink
        scheduleLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        scheduleLink.setOnClickListener(this);

        scheduleContainer = (LinearLayout) findViewById(R.id.firmwareActionScheduleContainer);
        updateNowButton = (Button) findViewById(R.id.UpdateNowButton);
        updateNowButton.setOnClickListener(this);

        scheduleButton = (Button) findViewById(R.id.ScheduleButton);
        scheduleButton.setOnClickListener(this);
        //-- actionbar setting --//
        View titleView = findViewById(R.id.firmware_update_title_bar);
        titleBar = new ActionBarHelper(this, titleView);
        setupTitleBar();
        // Local info is loaded before the loading dialog and the two requests; both replies come
        // back through onApiResponse or onApiError, keyed by apiType.
        loadCameraInfo();
        showLoading();
        ApiClient.getInstance(this).getCamFirmware(camera.model, this);
        ApiClient.getInstance(this).getCameras(cameraId, this);
        // Registered last; onDestroy clears it again.
        MessagingManager.getInstance(getApplicationContext()).setFirmwareListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener registered in onCreate so the manager stops calling this activity.
        MessagingManager.getInstance(getApplicationContext()).setFirmwareListener((FirmwareListener)null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any toast still showing when the screen leaves the foreground.
        ToastHolder.cancel();
    }

    @Override
    public void onUpdateFailed(String deviceId, final int error) {
        // Results for other devices are ignored.
        if (!cameraId.equals(deviceId)) {
            return;
        }
        // Views and dialogs are touched only inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                refreshUi();
                // pendingAction is kept here so the retry button can repeat the same kind of
                // request.
                showUpdateErrorDialog(pendingAction.actionType, error);
                trackUpdateResult(error);
            }
        });
    }

    @Override
    public void onUpdateSucceeded(String deviceId, int error) {
        if (!cameraId.equals(deviceId)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // The request that succeeded becomes the current action and is then submitted to
                // the server.
                currentAction = pendingAction;
                refreshCurrentAction();
                refreshUi();
                trackUpdateResult(error);
                // Replaced only after trackUpdateResult has read its scheduleTime.
                pendingAction = new FirmwareUpdateAction();
            }
        });
    }

    private void showUpdateErrorDialog(final int action, int error) {
        String message;
        // Error values -30 and 5 select a separate message; any other value uses the message
        // formatted with the camera's name.
        if (error == -30 || error == 5) {
            message = getString(R.string.firmware_upgrade_ignore_error_msg);
        } else {
            message = String.format(getString(R.string.firmware_upgrade_error_msg), camera.name);
        }

        ConfirmDialog.Builder builder = DialogUtils.createMessageDialog(this, message);
        builder.setNegativeButton(R.string.dialog_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Retry repeats by type: 1 updates now, 2 schedules tomorrow at 03:00 even if the failed
        // time came from the pickers, and any other type does nothing.
        builder.setPositiveButton(R.string.firmware_upgrade_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action == 1) {
                    startUpdateNow();
                } else if (action == 2) {
                    scheduleUpdateTomorrow();
                }
            }
        });
        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /*-- after selecting a date, call TimePickDialog  --*/
    public void onDateSet(int year, int month, int day) {
        selectedTime.set(Calendar.YEAR, year);
        selectedTime.set(Calendar.MONTH, month);
        selectedTime.set(Calendar.DAY_OF_MONTH, day);
        showTimePicker();
    }

    /*-- create and show TimePickDialog --*/
    private void showTimePicker() {
        // On Lollipop and later the chosen time arrives through this listener; on older versions
        // the positive button reads it instead, so each version applies the choice once.
        final CustomTimePickerDialog dialog = new CustomTimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Log.d("FirmwareUpdateActivity", "onTimeSet");
                            FirmwareUpdateActivity.this.onTimeSet2(hourOfDay, minute);
                        }
                    }
                },
                selectedTime.get(Calendar.HOUR_OF_DAY),
                selectedTime.get(Calendar.MINUTE),
                false
        );
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // When the chosen date is today, times before now are blocked; any later date allows times
        // from midnight.
        if (selectedTime.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                selectedTime.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                selectedTime.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            dialog.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        } else {
            dialog.setMinTime(0, 0);
        }
        dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_common_done), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                Log.d("FirmwareUpdateActivity", "BUTTON_POSITIVE onClick");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    FirmwareUpdateActivity.this.onTimeSet2(dialog.getHour(), dialog.getMinute());
                }
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_common_cancel), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("FirmwareUpdateActivity", "BUTTON_NEGATIVE onClick");
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog2) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources()
                            .getColor(R.color.dialog_button_color_on_lollipop));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                            .getColor(R.color.dialog_button_color_on_lollipop));
                }
            });
        }
        dialog.show();
    }

    /**
     * Nothing is sent if the new time equals the current schedule to the millisecond, which holds
     * when the same date and time are re-picked because selectedTime was seeded from that
     * schedule.
     */
    public void onTimeSet2(int hourOfDay, int minute) {
        selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedTime.set(Calendar.MINUTE, minute);
        if (currentAction.scheduleTime != selectedTime.getTimeInMillis()) {
            pendingAction.scheduleTime = selectedTime.getTimeInMillis();
            // Type and firmware version are copied from the current action, so a reschedule keeps
            // the current type; status is not touched here.
            pendingAction.actionType = currentAction.actionType;
            pendingAction.firmwareVersion = currentAction.firmwareVersion;
            scheduleUpdateAt(pendingAction.scheduleTime);
        }
    }

    /**
     * Shows the loading dialog, then sends the request over messaging; the result comes back
     * through onUpdateSucceeded or onUpdateFailed.
     */
    private void scheduleUpdateAt(long time) {
        showLoading();
        MessagingManager.getInstance(getApplicationContext()).updateFirmware(cameraId, time, firmwareInfo.version);
    }

    @Override
    public void onApiResponse(String apiType, Object response) {
        JSONObject json = (JSONObject)response;
	    // Branches on which request this reply belongs to.
	    if (apiType == "getCamFirmware") {
            // An error reply leaves firmwareInfo null, so refreshUi offers nothing.
            if (ApiResponseParser.getError(json) != null) {
                return;
            }

            try {
                // Only the first result is used.
                JSONArray array = json.getJSONArray(ApiConstants.KEY_RESULTS);
                if (array.length() > 0) {
                    firmwareInfo = new FirmwareInfo();
                    firmwareInfo.parseJson(array.getJSONObject(0));
                    firmwareInfo.normalize();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
	    } else if (apiType == "getCameras") {
            // Set before the error check so the screen is unblocked even on an error reply.
            camerasLoaded = true;
            if (ApiResponseParser.getError(json) != null) {
                return;
            }
            try {
                JSONArray array = json.getJSONArray(ApiConstants.KEY_RESULTS);
                if (array.length() > 0) {
                    // update_action holds JSON text inside a string, so it is parsed a second
                    // time; a JSONException skips the rest of the parse and is only printed.
                    JSONObject obj = new JSONObject(array.getJSONObject(0).getString("update_action"));
                    currentAction.parseJson(obj);
                    currentAction.normalize();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after every reply; it does nothing until the cameras reply has been recorded.
        refreshUi();
    }

    @Override
    public void onApiError(String apiType, c.a.a.s error) {
        if (apiType == "getCamFirmware") {
            Log.d("FirmwareUpdateActivity", "@onApiError: API_TYPE_GET_CAM_FIRMWARE");
        } else if (apiType == "getCameras") {
            // A failed cameras request still unblocks refreshUi, which then shows whatever state
            // was loaded.
            camerasLoaded = true;
            Log.d("FirmwareUpdateActivity", "@onApiError: API_TYPE_GET_CAMERAS");
        } else if (apiType == "updateCamera") {
            Log.d("FirmwareUpdateActivity", "@onApiError: API_TYPE_UPDATE_CAMERA");
            // A failed server update is reported only by this toast.
            ToastHolder.show(this, R.string.firmware_upgrade_failed_toast);
        }

        refreshUi();
    }
}
