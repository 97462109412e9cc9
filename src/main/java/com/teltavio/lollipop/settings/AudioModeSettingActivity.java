/*
 * Lets the user turn the camera's audio-mode alert on or off and choose its alert time, from 3 to
 * 60, for the camera whose uid arrives in the intent. onCreate loads the cached CamSetting from
 * the content provider, shows it, and asks the server for the current settings. The reply replaces
 * the shown values only if the user has not yet touched a control. A touch-down on the switch, its
 * row or the seek bar sets dirty, and onStop then sends both values to the server and writes them
 * to the provider. A failed update shows a retry toast and reloads the controls from camSetting.
 */
package com.teltavio.lollipop.settings;

import android.app.Activity;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.apis.ResponseError;
import app.network.ApiException;
import com.teltavio.lollipop.api.ApiResponseParser;
import toast.ToastHolder;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.widget.ThumbWithTextSeekBar;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioModeSettingActivity extends Activity implements ParseResultCallback, View.OnTouchListener {
    public static final String TAG = "AudioModeSettingActivity";
    public static final String CAMERA_SETTING_KEY = TAG + ".camera_setting";
    public static final String UID_KEY = TAG + ".camrea_uid";

    private View contentLayout;

    private String uid;
    private LollipopContent.CamSetting camSetting;

    private SwitchCompat alertSwitch;
    private ThumbWithTextSeekBar seekBar;

    /**
     * Marks that the user touched a control since the last onStop; it decides whether onStop
     * uploads and whether the fetched server values may overwrite the controls.
     */
    private boolean dirty = false;
    /**
     * Read and cleared in the switch listener; if it is true when the switch changes, that change
     * also counts as a user edit.
     */
    private boolean ignoreToggle = false;

    /**
     * Shared by the switch and its row. Like onTouch below, it only records a touch-down and
     * returns false, so the view still handles the touch itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dirty = true;
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_audio_mode);

        uid = getIntent().getStringExtra(UID_KEY);
        // Without a uid or a cached CamSetting there is nothing to show or save, so the activity
        // closes before any view is set up.
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }

        camSetting = LollipopContent.CamSetting.findByCameraUid(this, uid);
        if (camSetting == null) {
            finish();
            return;
        }

        // The cached values are shown first. The server reply in onSuccess then overwrites them,
        // unless the user has already changed a control.
        ApiClient.getInstance(this).getCameraSettings(uid, this);

        setupActionBar();
        setupViews();
        refreshSettings();
    }

    private void setupActionBar() {
        View v = findViewById(R.id.action_bar_layout);
        ActionBarHelper actionBarHelper = new ActionBarHelper(this, v);
        actionBarHelper.setTitle(getString(R.string.camera_setting_audio_mode));
        actionBarHelper.setLeftActionIcon(R.drawable.btn_back02_bg);
        actionBarHelper.setLeftActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupViews() {
        contentLayout = findViewById(R.id.contain_layout);

        View switchSetting = findViewById(R.id.list_item_switch_setting);

        TextView title = (TextView) switchSetting.findViewById(R.id.feature_title);
        title.setText(R.string.camera_setting_audio_mode_alert);
        alertSwitch = (SwitchCompat) switchSetting.findViewById(R.id.feature_toggle);
        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The seek bar area is shown only while the alert is on, whether the user flipped
                // the switch or refreshSettings did.
                contentLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (ignoreToggle) {
                    dirty = true;
                }
                ignoreToggle = false;
            }
        });
        alertSwitch.setOnTouchListener(touchListener);
        switchSetting.setOnTouchListener(touchListener);
        switchSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the switch, which runs the listener above.
                alertSwitch.setChecked(!alertSwitch.isChecked());
            }
        });

        seekBar = (ThumbWithTextSeekBar) findViewById(R.id.camera_setting_audio_mode_seek_bar);
        // Progress runs from 0 to 57, and every read or write shifts it by 3, so the alert time
        // covers 3 to 60; for example, progress 17 means 20.
        seekBar.setMax(57);
        seekBar.setProgress(15);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The thumb label shows the alert time, not the raw progress: progress 0 shows 3
                // and progress 57 shows 60.
                AudioModeSettingActivity.this.seekBar.setLabelText(progress + 3);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar.setOnTouchListener(this);

        TextView minText = (TextView) findViewById(R.id.camera_setting_audio_mode_min);
        // These end labels match the offset of 3 and the maximum of 57 set above.
        minText.setText("3");

        TextView maxText = (TextView) findViewById(R.id.camera_setting_audio_mode_max);
        maxText.setText("60" + getString(R.string.common_duration_unit));

    }

    private void refreshSettings() {
        // Guards callbacks that arrive after the activity has begun finishing, including the paths
        // from onSuccess and onFailure.
        if (isFinishing()) {
            return;
        }
        // Only the value 1 means on; any other stored value shows the switch off.
        alertSwitch.setChecked(camSetting.audioModeAlert == 1);
        setSeekProgress(camSetting.audioModeAlertTime);
    }

    private void setSeekProgress(int alertTime) {
        if (seekBar != null) {
            // Turns an alert time back into progress, so 20 becomes 17; SeekBar clamps results
            // outside 0 to 57.
            seekBar.setProgress(alertTime - 3);
        }
    }


    @Override
    public void onSuccess(String type, Object result) {
        JSONObject response = (JSONObject) result;

        // For updateCameraSettings only an error in the response body is handled. It is reported
        // like a failed request.
        int action = -1;
        // Maps the request name to a local code: 1 for an update, 0 for a fetch, and -1 for any
        // other name, which the second switch ignores.
        switch (type) {
            case "updateCameraSettings":
                action = 1;
                break;
            case "getCameraSettings":
                action = 0;
                break;
        }
        switch (action) {
            case 1: {
                ResponseError error = ApiResponseParser.parseError(response);
                if (error != null) {
                    Log.e(TAG, type + " error! error = " + error.message);
                    if (!isDestroyed() && !isFinishing()) {
                        ToastHolder.show(this, R.string.common_fail_retry);
                        // refreshSettings reloads camSetting, which onStop already set to the
                        // values just sent, so the controls keep showing those values.
                        refreshSettings();
                    }
                }
            }
            break;
            case 0: {
                ResponseError error = ApiResponseParser.parseError(response);
                if (error == null) {
                    List<LollipopContent.CamSetting> settings = ApiResponseParser.parseCameraSettings(response);
                    // The server values apply only when the user has not touched a control and the
                    // reply holds at least one setting. Only the first entry is used, and it is
                    // written to the provider row keyed by camera_uid so the cache matches the
                    // server.
                    if (!dirty && settings != null && settings.size() > 0) {
                        camSetting.audioModeAlert = settings.get(0).audioModeAlert;
                        camSetting.audioModeAlertTime = settings.get(0).audioModeAlertTime;
                        refreshSettings();
                        getContentResolver().update(LollipopContent.CamSetting.sCamSettingUri, camSetting.toContentValues(), "camera_uid=?", new String[]{camSetting.cameraUid});
                    }
                } else {
                    // A fetch error is only logged; the cached values stay on screen.
                    Log.e(TAG, type + " error! error = " + error.message);
                }
            }
            break;
        }
    }

    @Override
    public void onFailure(String type, ApiException error) {
        int action = -1;
        // Only failures of updateCameraSettings are handled; a failed getCameraSettings leaves the
        // cached values shown.
        switch (type) {
            case "updateCameraSettings":
                action = 0;
                break;
        }
        switch (action) {
            case 0: {
                if (!isDestroyed() && !isFinishing()) {
                    ToastHolder.show(this, R.string.common_fail_retry);
                    refreshSettings();
                }
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending retry toast when the screen leaves the foreground.
        ToastHolder.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Changes are sent once, when the screen stops, rather than on each movement; both values
        // go together even if only one was touched.
        if (dirty) {
            Map<String, Object> settings = new HashMap<>();
            settings.put("audio_mode_alert_time", seekBar.getProgress() + 3);
            settings.put("audio_mode_alert", alertSwitch.isChecked() ? 1 : 0);
            ApiClient.getInstance(this).updateCameraSettings(camSetting.cameraUid, settings, this);

            // The cache is updated at once without waiting for the server; if the update later
            // fails, onFailure reloads the controls from these same values.
            camSetting.audioModeAlertTime = seekBar.getProgress() + 3;
            camSetting.audioModeAlert = alertSwitch.isChecked() ? 1 : 0;
            getContentResolver().update(LollipopContent.CamSetting.sCamSettingUri, camSetting.toContentValues(), "camera_uid=?", new String[]{camSetting.cameraUid});
        }
        // Reset so that coming back and leaving again without touching anything does not send the
        // same values a second time.
        dirty = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dirty = true;
                break;
        }
        return false;
    }
}
