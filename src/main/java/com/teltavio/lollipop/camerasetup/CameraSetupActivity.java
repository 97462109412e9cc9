/*
 * Runs the phone side of camera setup as a step machine. setupStep moves from SETUP_STEP_WELCOME
 * through SETUP_STEP_BLE_BLACKLIGHT_WIFI_ID (new cameras only) and SETUP_STEP_BLE_WIFI_HASH to
 * SETUP_STEP_SESSION_TOKEN. showStepFragment shows each step's fragment, advanceSetupStep goes
 * forward and onBackPressed goes back. A bound BleConnectService does the GATT work, and its
 * broadcasts reach gattReceiver, which picks characteristics by UUID prefix, enables notification
 * and indication in a fixed chain, decodes incoming data and advances the steps.
 * createCameraOnServer makes the server record and chains into createSessionToken, whose token
 * writeSessionToken sends over BLE. Timeout tasks posted on Handlers are cancelled as progress
 * arrives and removed in onDestroy.
 */
package com.teltavio.lollipop.camerasetup;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.api.ParseClient;
import app.api.ParseJsonUtils;
import app.api.ParseResultCallback;
import app.melvavex.DismissDialogListener;
import camerasettings.DialogActionListener;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.camera.dialog.DialogClickHandler;
import app.camera.dialog.DialogClickListener;
import app.camera.dialog.DialogHelper;
import app.camera.dialog.DispatchListener;
import app.network.ApiException;
import app.manager.ParsePrimaryUserManager;
import app.api.ApiResponse;
import app.repository.CameraRepository;
import camerasetup.BaseSetupFragment;
import camerasetup.BleDeviceInfo;
import camerasetup.BleDeviceListFragment;
import camerasetup.BleScanCallback;
import camerasetup.CameraSetupDialogFragment;
import camerasetup.DeviceEntry;
import camerasetup.DeviceResponse;
import camerasetup.ExitSetupClickListener;
import camerasetup.FinishSetupClickListener;
import camerasetup.MacAddressFormatter;
import camerasetup.QuickSetupCallback;
import camerasetup.RetrySetupClickListener;
import camerasetup.StopSetupClickListener;
import telemetry.PlaybackEventReporter;
import toast.ToastHolder;
import app.ui.MessageDialog;
import app.media.AlertDialogFactory;
import app.media.AppUtils;
import app.manager.ContextHolder;
import app.media.PictureFiles;
import org.koin.java.KoinJavaComponent;
import app.media.ServiceLocator;

import com.teltavio.lollipop.LollipopApplication;
import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.CreateCameraResponse;
import com.teltavio.lollipop.data.CreateCameraResult;
import com.teltavio.lollipop.data.ParsePrimaryUser;
import com.teltavio.lollipop.manager.NetworkManager;
import com.teltavio.lollipop.provider.LollipopContent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks itself, so the header's back and close icons share onBackPressed's per-step
 * rules.
 */
public class CameraSetupActivity
        extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Resolved from Koin when the activity object is constructed, with no qualifier or parameters;
     * reportQuickSetupEvent reads the phone's Wi-Fi SSID from it.
     */
    public NetworkManager networkManager = (NetworkManager) KoinJavaComponent
            .get(NetworkManager.class, null, null);
    /**
     * Supplies the current user whose object id becomes mUserUid of a camera built after the MAC
     * read; with no user that id is empty.
     */
    public ParsePrimaryUserManager userManager = (ParsePrimaryUserManager)
            KoinJavaComponent.get(ParsePrimaryUserManager.class, null, null);
    public ImageView backButton;

    public ImageView closeButton;

    public TextView titleText;
    public TextView subtitleText;
    public View headerView;

    /**
     * Step codes held in setupStep and tested by the switch statements in showStepFragment,
     * onBackPressed, advanceSetupStep and gattReceiver.
     */
    private static final int SETUP_STEP_WELCOME                 = 0x00001;
    private static final int SETUP_STEP_BLE_BLACKLIGHT_WIFI_ID  = 0x00002;
    private static final int SETUP_STEP_BLE_WIFI_HASH           = 0x00003;
    private static final int SETUP_STEP_SESSION_TOKEN           = 0x00004;

    /**
     * Each change made in onCreate, onBackPressed or advanceSetupStep is followed by
     * showStepFragment; advancing from SETUP_STEP_SESSION_TOKEN ends the activity instead of
     * changing the step.
     */
    public int setupStep = SETUP_STEP_WELCOME;

    /**
     * A new camera passes the device-list step, gets a BabyCamera built from the MAC read over
     * BLE, and is deleted when its pairing reply fails. A reset skips the list, keeps the camera
     * found in onCreate and just finishes at the end.
     */
    public static final int    SETUP_TYPE_NEW_CAMERA    = 4;
    private static final int   SETUP_TYPE_RESET_CAMERA  = 5;
    public static final String SETUP_TYPE_INTENT_TYPE  =
            "CameraSetupActivity.setup_type";
    /**
     * Extra names of the baby id and baby name used when creating the camera.
     */
    public static final String CREATE_BABY_NAME        =
            "create_camera_api_v2_baby_name";
    public static final String CREATE_BABY_UID         =
            "create_camera_api_v2_baby_id";

    /**
     * Defaults to a new camera; onCreate replaces it only when the setup-type extra is present.
     */
    public int setupType = SETUP_TYPE_NEW_CAMERA;

    public LollipopContent.BabyCamera babyCamera;
    public LollipopContent.Baby baby;
    public String      babyId;
    public String      babyName;
    /**
     * Local cameras for which isAdmin() is true, gathered once in onCreate from the full store
     * list.
     */
    public ArrayList<LollipopContent.BabyCamera> cameraList;

    /**
     * Starts at 0 and is set to 5 by createCameraOnServer after a 2xx response.
     */
    public int         connectState = 0;

    /**
     * Builds the launch intent for a new camera; the baby id and name end up in babyId and
     * babyName, which go into the creation request and the success broadcast.
     */
    public static Intent createIntent(Context context, String babyId, String babyName) {
        Intent intent = new Intent(context, CameraSetupActivity.class);
        intent.putExtra(SETUP_TYPE_INTENT_TYPE, SETUP_TYPE_NEW_CAMERA);
        intent.putExtra(CREATE_BABY_UID, babyId);
        intent.putExtra(CREATE_BABY_NAME, babyName);
        return intent;
    }

    /**
     * Unless the setup-type extra is present, no BLE work starts and no step fragment appears. The
     * baby extras are read either way, after the step fragment has been requested.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setup);

        // Keeps the display on so the screen does not turn off while waiting on BLE and server
        // round trips.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        headerView = findViewById(R.id.camera_setup_header);
        backButton = (ImageView) findViewById(R.id.camera_setup_back);
        closeButton = (ImageView) findViewById(R.id.camera_setup_close);
        View doneButton = findViewById(R.id.camera_setup_done);
        titleText = (TextView) findViewById(R.id.camera_setup_title);
        subtitleText = (TextView) findViewById(R.id.camera_setup_subtitle);
        View settingButton = findViewById(R.id.camera_setup_setting);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        cameraList = new ArrayList<>();
        List<LollipopContent.BabyCamera> list;
        list = ContextHolder.getStore(this).getAllCameras();
        for (LollipopContent.BabyCamera babyCamera : list) {
            if (babyCamera.isAdmin()) {
                cameraList.add(babyCamera);
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(SETUP_TYPE_INTENT_TYPE)) {
                setupType = intent.getIntExtra(SETUP_TYPE_INTENT_TYPE, SETUP_TYPE_NEW_CAMERA);

                // For a reset, the camera is looked up by the camera_id extra, unless a baby_id
                // extra names a stored baby, whose cameraUid then wins.
                if (setupType == SETUP_TYPE_RESET_CAMERA) {
                    String cameraId = intent.getStringExtra("camera_id");
                    String babyId = intent.getStringExtra("baby_id");
                    if (babyId != null) {
                        baby = LollipopContent.Baby.findByUid(this, babyId);
                    }

                    if (baby != null) {
                        cameraId = baby.cameraUid;
                    }

                    // This stored record supplies the uid, timezone and model that later reset
                    // steps use.
                    babyCamera = ContextHolder.getStore(this).getCameraByUid(cameraId);
                }

                if (setupType == SETUP_TYPE_NEW_CAMERA || setupType == SETUP_TYPE_RESET_CAMERA) {
                    // Without BLE support only a toast is shown: bluetoothAdapter, leScanner and
                    // scanCallback stay null and no service or receiver is set up, which the flags
                    // checked in onDestroy reflect.
                    if (!AppUtils.hasBluetoothLe(this)) {
                        ToastHolder.show(this, R.string.camera_setup_connect_prompt_no_ble);
                    } else {
                        scanCallback = new BleScanCallback(this);
                        // Initializes Bluetooth adapter.
                        final BluetoothManager bluetoothManager =
                                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                        bluetoothAdapter = bluetoothManager.getAdapter();
                        leScanner = bluetoothAdapter.getBluetoothLeScanner();

                        // Binds the BLE connection service.
                        Intent gattServiceIntent = new Intent(this,
                                BleConnectService.class);
                        // The service object arrives later in onServiceConnected, so bleService is
                        // null until then; serviceBound lets onDestroy unbind only what was bound
                        // here.
                        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
                        serviceBound = true;

                        // The service's GATT broadcasts reach gattReceiver until onDestroy.
                        IntentFilter gattFilter = new IntentFilter();
                        gattFilter.addAction("com.teltavio.lollipop.ble.ACTION_GATT_CONNECTED");
                        gattFilter.addAction("com.teltavio.lollipop.ble.ACTION_GATT_DISCONNECTED");
                        gattFilter.addAction("com.teltavio.lollipop.ble.ACTION_GATT_SERVICES_DISCOVERED");
                        gattFilter.addAction("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_READ");
                        gattFilter.addAction("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_CHANGED");
                        gattFilter.addAction("com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_READ");
                        gattFilter.addAction("com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_WRITE");
                        gattFilter.addAction("com.teltavio.lollipop.ble.ACTION_WRITE_DATA_SUCCESS");
                        // Not exported, so only broadcasts sent from inside this app reach
                        // gattReceiver; receiverRegistered lets onDestroy unregister it exactly
                        // once.
                        ContextCompat.registerReceiver(this, gattReceiver, gattFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                        receiverRegistered = true;

                        // Collects the non-empty bluetooth_name of every stored camera row; the
                        // finally block closes the cursor even if a read throws.
                        savedCameraNames = new ArrayList<String>();

                        ContentResolver cr = getContentResolver();
                        Cursor cursor = cr.query(LollipopContent.BabyCamera.sCameraUri,
                                LollipopContent.BabyCamera.COLUMNS, null, null, null);

                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    String bluetoothName;
                                    do {
                                        bluetoothName = cursor.getString(
                                                cursor.getColumnIndex("bluetooth_name"));
                                        if (!TextUtils.isEmpty(bluetoothName)) {
                                            savedCameraNames.add(bluetoothName);
                                        }

                                    } while (cursor.moveToNext());

                                }
                            } finally {
                                if (!cursor.isClosed()) {
                                    cursor.close();
                                }
                            }
                        }

                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }

                // Both known setup types start at the welcome step with the default header color.
                if (setupType == SETUP_TYPE_NEW_CAMERA || setupType == SETUP_TYPE_RESET_CAMERA) {
                    setupStep = SETUP_STEP_WELCOME;
                    resetHeaderColor();
                }

                // Runs for any setup-type value, so an unknown type still shows the welcome
                // fragment from the default setupStep.
                showStepFragment();
            }

            if (intent.hasExtra(CREATE_BABY_UID)) {
                babyId = intent.getStringExtra(CREATE_BABY_UID);
            }
            if (intent.hasExtra(CREATE_BABY_NAME)) {
                babyName = intent.getStringExtra(CREATE_BABY_NAME);
            }
        }

        // The id is empty for a new camera, because its uid is only assigned once the server has
        // created it.
        String cameraId = "";
        if (babyCamera != null && !TextUtils.isEmpty(babyCamera.mUid)) {
            cameraId = babyCamera.mUid;
        }
        PlaybackEventReporter.Companion
                .getInstance(this)
                .sendEvent(cameraId, "quicksetup_start", null);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // resumed gates gattReceiver's step changes, so data that arrives while the activity is
        // paused does not switch fragments.
        resumed = false;
        ToastHolder.cancel();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public final void onBackPressed() {
        // showStepFragment added each step's fragment under its class name, so the same tag finds
        // the fragment now on screen; an unknown step gives a null tag and the default back
        // action.
        String fragmentTag;
        boolean changed = false;
        switch (setupStep) {
            case SETUP_STEP_WELCOME:
                fragmentTag = CameraSetupDialogFragment.class.getName();
                break;

            case SETUP_STEP_BLE_BLACKLIGHT_WIFI_ID:
                fragmentTag
                        = BleDeviceListFragment.class.getName();
                break;

            case SETUP_STEP_BLE_WIFI_HASH:
                fragmentTag = CameraSetupFragment.class.getName();
                break;

            case SETUP_STEP_SESSION_TOKEN:
                fragmentTag = SessionListFragment.class.getName();
                break;

            default:
                fragmentTag = null;
                break;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

        // With no step fragment, or one that is not a BaseSetupFragment, the default back action
        // runs.
        if (fragment == null || !(fragment instanceof BaseSetupFragment)) {
            super.onBackPressed();
            return;
        }

        // When the fragment reports it is handling back, the press is left to it and the step does
        // not change; otherwise the step moves back one.
        if (!((BaseSetupFragment) fragment).isHandlingBack()) {
            switch (setupStep) {
                case SETUP_STEP_WELCOME:
                    changed = false;
                    // exits activity
                    super.onBackPressed();
                    break;

                // Leaving the device list stops any running BLE scan, so results stop arriving
                // once the list is gone.
                case SETUP_STEP_BLE_BLACKLIGHT_WIFI_ID:
                    setupStep = SETUP_STEP_WELCOME;
                    resetHeaderColor();
                    changed = true;
                    stopBleScan();
                    break;

                // A reset has no earlier BLE step here, because advanceSetupStep jumps from
                // welcome straight to this step, so back exits; a new camera returns to welcome
                // rather than to the device list.
                case SETUP_STEP_BLE_WIFI_HASH:
                    if (setupType == SETUP_TYPE_RESET_CAMERA) {
                        changed = false;
                        // exits activity
                        super.onBackPressed();
                    } else {
                        setupStep = SETUP_STEP_WELCOME;
                        changed = true;
                    }
                    break;

                case SETUP_STEP_SESSION_TOKEN:
                    setupStep = SETUP_STEP_BLE_WIFI_HASH;
                    resetHeaderColor();
                    changed = true;
                    break;
            }

            // Only a real step change reloads the fragment; the exit branches above end the
            // activity themselves.
            if (changed) {
                showStepFragment();
            }
        }
    }

    /**
     * Paints the header with camera_setup_bg_primary; step transitions call it before the fragment
     * switch.
     */
    public final void resetHeaderColor() {
        headerView.setBackgroundColor(getResources().getColor(R.color.camera_setup_bg_primary));
    }

    /**
     * Creates the camera on the server from babyName, babyId, babyCamera's timezone,
     * mBluetoothName (sent as mac) and model, and passwordHash, then chains into
     * createSessionToken on success. Both the non-2xx branch and the catch block, which also
     * catches a null babyCamera, show the common error dialog and log a wifi failure with "Data
     * saving failed".
     */
    public final void createCameraOnServer() {
        final CameraRepository repo
                = ((LollipopApplication) getApplication())
                .getRecordingRepository();
        try {
            String name        = babyName;
            String timezone    = babyCamera.mTimezone;
            String mac         = babyCamera.mBluetoothName;
            String hashMac     = passwordHash;
            String model       = babyCamera.mModel;

            // The result is read through get() before going on; the dialogs below go through
            // runOnUiThread so they still work when this runs off the main thread.
            ApiResponse response
                    = (ApiResponse) repo.createCameraV2(name, timezone, mac, hashMac, model, babyId).get();
            // Only 2xx counts as success: 200 and 201 pass, while 199 and 300 go to the error
            // branch.
            if (response.getCode() >= 200 && response.getCode() < 300) {
                CreateCameraResult result
                        = ((CreateCameraResponse) response.body).getResult();

                // The server's objectId becomes mUid, which createSessionToken sends as camera_id
                // and writeSessionToken writes to the camera.
                babyCamera.rowId = -1;
                babyCamera.mUid = result.getObjectId();
                babyCamera.mCreatedTime = new Date().getTime();
                connectState = 5;
                createSessionToken();
            } else {
                // A non-2xx answer logs its status code, for example 409, before the error dialog.
                android.util.Log.w("CameraSetupActivity", "createCamera failed: " + response.getCode());

                runOnUiThread(() -> showErrorDialog(R.string.common_error));

                reportConnectingWifiFailure("Data saving failed");
            }
        } catch (Exception e) {
            android.util.Log.w("CameraSetupActivity", "createCamera failed", e);

            runOnUiThread(() -> showErrorDialog(R.string.common_error));

            reportConnectingWifiFailure("Data saving failed");
        }
    }

    /**
     * Asks the server function createSessionToken for a camera session, adding camera_id when the
     * camera already has a uid; a complete answer leads to the token being written to the camera
     * over BLE.
     */
    public final void createSessionToken() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "camera");
        // Both fields are cleared first, so a failed or partial call never leaves the previous
        // attempt's token or object id for writeSessionToken or the onBindCamera post.
        cameraObjectId = "";
        sessionToken = "";
        if (!TextUtils.isEmpty(babyCamera.mUid)) {
            params.put("camera_id", babyCamera.mUid);
        }

        ParseClient.getInstance(this).callFunction("createSessionToken", params, new ParseResultCallback() {
            @Override
            public final void onFailure(String function, ApiException exception) {
                // A failed call only dismisses the active dialog; no error dialog is shown on this
                // path.
                DialogHelper.dismissActive();
            }

            @Override
            public final void onSuccess(String function, Object result) {
                // A result for another function name, or a null result, is ignored and leaves any
                // dialog as it is.
                if ("createSessionToken".equals(function) && result != null) {
                    JSONObject response = (JSONObject) result;
                    // A response that carries an error is treated like a failure: the active
                    // dialog is dismissed and nothing is written.
                    if (ParseJsonUtils.parseError(response) != null) {
                        DialogHelper.dismissActive();
                    } else {
                        // The values sit under the result object; optString gives "" for a missing
                        // key, which the check below catches.
                        response = response.optJSONObject("result");
                        sessionToken = response.optString("sessionToken");
                        cameraObjectId = response.optString("objectId");
                        // Both values are required. An empty one shows an error instead of writing
                        // a partial message.
                        if (sessionToken.isEmpty() || cameraObjectId.isEmpty()) {
                            android.util.Log.w("CameraSetupActivity", "Create session failed: "
                                    + babyCamera.mUid + ", parse response: " + response.toString());
                            DialogHelper.dismissActive();
                            runOnUiThread(() -> showErrorDialog(R.string.common_error));
                            return;
                        }
                        // Only a complete token and object id pair reaches the BLE write.
                        writeSessionToken(sessionToken);
                    }
                }
            }
        });
    }

    /**
     * Filled by createSessionToken. sessionToken is written to the camera and masked for
     * onBindCamera, and cameraObjectId goes into analytics as SOID.
     */
    public String sessionToken = "";
    public String cameraObjectId = "";

    /**
     * SHA-1 hex of the camera MAC read over BLE, set in gattReceiver; it becomes mHashMac of a new
     * camera and the hashMac of the creation request.
     */
    public String passwordHash = "";
    public boolean resumed;

    /**
     * Builds the setup message from wifiNetwork (the entry picked from wifiList), the camera uid
     * and, for owners, the session token, and writes it to wifiCharacteristic. Nothing happens
     * until service discovery has found that characteristic, and wifiNetwork and babyCamera must
     * be set.
     */
    public final void writeSessionToken(String token) {
        if (wifiCharacteristic != null) {
            String cameraUid = babyCamera.mUid;

            token.substring(0, 6);

            // Wi-Fi type, SSID, password and camera id, each field terminated by 0x7f.
            String message
                    = String.format("%02X%s%c%s%c%s%c",
                    wifiNetwork.deviceType,
                    wifiNetwork.macAddress,
                    127,
                    wifiNetwork.label,
                    127,
                    babyCamera.mUid,
                    127);

            // Example: deviceType 3, macAddress "Home", label "pw" and uid "abc" give "03Home",
            // 0x7f, "pw", 0x7f, "abc", 0x7f; an owner then adds the token and one more 0x7f, so
            // the camera sees four fields instead of three. deviceType 12 would be written as
            // "0C".
            if (babyCamera.isOwner()) {
                message += (token + ((char) 127));
            }

            String mac = wifiNetwork.macAddress;
            // getBytes uses the platform default charset, which is UTF-8 on Android, so a
            // non-ASCII network name or password takes several bytes per character.
            byte[] value = message.getBytes();
            wifiCharacteristic.setValue(value);

            if (bleService != null) {
                BluetoothGattCharacteristic characteristic = wifiCharacteristic;
                if (bleService.bluetoothAdapter != null) {
                    BluetoothGatt gatt = bleService.bluetoothGatt;
                    // The write is skipped without notice when the adapter or the GATT connection
                    // is gone.
                    if (gatt != null && characteristic != null) {
                        gatt.writeCharacteristic(characteristic);
                    }
                }

                // Marks that the camera's pairing reply is awaited; showPairingError acts only
                // while this is true.
                waitingResult = true;
            }
        }
    }

    /**
     * Replaces the fragment area with the current step's fragment under its class-name tag, which
     * onBackPressed and the timeout tasks use to find it again; entering the later steps also logs
     * success events to Firebase.
     */
    public final void showStepFragment() {
        switch (setupStep) {
            case SETUP_STEP_WELCOME:
                switchFragment(new CameraSetupDialogFragment(),
                        CameraSetupDialogFragment.class.getName(),
                        false);
                break;

            case SETUP_STEP_BLE_BLACKLIGHT_WIFI_ID:
                switchFragment(new BleDeviceListFragment(),
                        BleDeviceListFragment.class.getName(),
                        false);
                break;

            case SETUP_STEP_BLE_WIFI_HASH:
                cameraMac.toUpperCase().replaceAll("..(?!$)", "$0:");

                CameraSetupFragment fragment = new CameraSetupFragment();
                fragment.dialogListener = new CameraSetupFragment.FragmentListener() {};
                switchFragment(fragment,
                        CameraSetupFragment.class.getName(),
                        false);

                // The duration runs from connectStartTime, set when connectBleDevice began the BLE
                // connection; retry_times is always 0 here.
                Bundle bundle = new Bundle();
                bundle.putInt("retry_times", 0);
                bundle.putLong("duration",
                        System.currentTimeMillis() - connectStartTime);
                FirebaseAnalytics.getInstance(CameraSetupActivity.this).logEvent
                        ("camera_setup_connecting_camera_success", bundle);
                break;

            case SETUP_STEP_SESSION_TOKEN:
                // The session fragment is also kept in wifiListFragment, because
                // resetWifiListSelection refreshes its adapter directly.
                switchFragment(wifiListFragment = new SessionListFragment(),
                        SessionListFragment.class.getName(),
                        false);

                Bundle bundle1 = new Bundle();
                bundle1.putInt("retry_times", scanRetryCount);
                bundle1.putLong("duration",
                        System.currentTimeMillis() - scanStartTime);
                FirebaseAnalytics.getInstance(CameraSetupActivity.this)
                        .logEvent("camera_setup_searching_wifi_success", bundle1);
                // The counter is reset after being logged, so the next search reports only its own
                // retries.
                scanRetryCount = 0;
                break;
        }
    }

    /**
     * After onSaveInstanceState, commit() throws IllegalStateException; the fallback repeats the
     * replace on a fresh transaction with commitAllowingStateLoss so the step change still shows,
     * though it may not survive a state restore.
     */
    public final void switchFragment(Fragment fragment, String tag, boolean stack) {
        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();

        try {
            transaction.replace(R.id.camera_setup_fragment, fragment, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            manager.beginTransaction()
                    .replace(R.id.camera_setup_fragment, fragment, tag)
                    .commitAllowingStateLoss();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_setup_close:
            case R.id.camera_setup_back:
                onBackPressed();
                break;
        }
    }

    public static final int defaultFlag = 0;

    /**
     * Moves setupStep forward according to setupType and shows the new fragment; from the session
     * step it ends setup instead.
     */
    public final void advanceSetupStep() {
        switch (setupStep) {
            case SETUP_STEP_WELCOME:
                // New cameras go to the BLE device list, and resets skip it and go straight to
                // SETUP_STEP_BLE_WIFI_HASH; any other type leaves the step unchanged and only
                // shows it again.
                if (setupType == SETUP_TYPE_NEW_CAMERA) {
                    setupStep = SETUP_STEP_BLE_BLACKLIGHT_WIFI_ID;

                } else if (setupType == SETUP_TYPE_RESET_CAMERA) {
                    resetHeaderColor();
                    setupStep = SETUP_STEP_BLE_WIFI_HASH;
                }
                break;

            case SETUP_STEP_BLE_BLACKLIGHT_WIFI_ID:
                resetHeaderColor();
                setupStep = SETUP_STEP_BLE_WIFI_HASH;
                break;

            // Both setup types continue to the session step.
            case SETUP_STEP_BLE_WIFI_HASH:
                if (setupType == SETUP_TYPE_NEW_CAMERA) {
                    setupStep = SETUP_STEP_SESSION_TOKEN;
                } else if (setupType == SETUP_TYPE_RESET_CAMERA) {
                    setupStep = SETUP_STEP_SESSION_TOKEN;
                }
                break;

            case SETUP_STEP_SESSION_TOKEN:
                Intent mainIntent = new Intent(CameraSetupActivity.this,
                        MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Intent doneIntent = new Intent();

                // A reset, or any type other than new, only finishes, returning to whatever
                // started the activity.
                if (setupType != SETUP_TYPE_NEW_CAMERA) {
                    finish();

                } else {
                    // For a new camera, the success broadcast carries the new camera and baby ids,
                    // MainActivity is started with intent_type 1, the wifi success is logged with
                    // wifiRetryCount and the time since wifiStartTime, and the counter is reset
                    // before finishing.
                    Intent broadcastIntent = new Intent("camera_setup_succedd");
                    broadcastIntent.putExtra("camera_id", babyCamera.mUid);
                    broadcastIntent.putExtra("baby_id", babyId);
                    this.sendBroadcast(broadcastIntent);

                    Intent intent = new Intent(CameraSetupActivity.this,
                            MainActivity.class);
                    intent.putExtra("MainActivity.intent_type", 1);
                    startActivity(intent);

                    Bundle bundle = new Bundle();
                    bundle.putInt("retry_times", wifiRetryCount);
                    bundle.putLong("duration",
                            System.currentTimeMillis() - wifiStartTime);
                    FirebaseAnalytics.getInstance(CameraSetupActivity.this).logEvent
                            ("camera_setup_connecting_wifi_success", bundle);
                    wifiRetryCount = 0;
                    finish();
                }
                // Returns so showStepFragment is not called for an activity that is finishing.
                return;
        }

        showStepFragment();
    }

    /**
     * True only for SETUP_TYPE_RESET_CAMERA; it sets onBindCamera's mode and decides whether a
     * failed pairing deletes the camera.
     */
    public final boolean isResetSetup() {
        return setupType == SETUP_TYPE_RESET_CAMERA;
    }

    // Gatt commands
    public BluetoothGattCharacteristic commandCharacteristic;
    /**
     * Assigned in gattReceiver at service discovery by UUID prefix (c001 command, c002 wifi, c003
     * indicate, c004 status); each stays null until then, and enableIndicationOrNotify returns
     * early for a null one.
     */
    public BluetoothGattCharacteristic wifiCharacteristic = null;
    public BluetoothGattCharacteristic indicateCharacteristic = null;
    public BluetoothGattCharacteristic statusCharacteristic = null;

    /**
     * Set when the session step is shown; resetWifiListSelection needs it non-null.
     */
    public SessionListFragment wifiListFragment = null;
    /**
     * Entries parsed from a type-2 characteristic read; the list is cleared, rebuilt and sorted on
     * each such read.
     */
    public ArrayList<DeviceEntry> wifiList = new ArrayList<>();

    public BluetoothAdapter    bluetoothAdapter;

    public ArrayList           savedCameraNames;

    // Ble Scanner
    public BluetoothLeScanner  leScanner;
    /**
     * stopBleScan tests this flag and clears it once the scan is stopped.
     */
    public boolean             scanning = false;

    /**
     * One Handler per timeout kind, so each kind can be cancelled without touching the others;
     * onDestroy removes their tasks and then nulls them.
     */
    public Handler timeoutHandler = new Handler();
    public Handler connectHandler = new Handler();
    public Handler scanHandler = new Handler();
    public Handler wifiHandler = new Handler();

    /**
     * Dialog shown by wifiConnectTimeoutTask; a successful type-3 reply in the session step
     * dismisses it if it is still showing.
     */
    public MessageDialog alertDialog = null;

    public ArrayList<BleDeviceInfo> scanResults = new ArrayList<>();

    public BleScanCallback scanCallback = null;

    /**
     * 20000 ms, so 20 seconds, for a BLE connection before connectTimeoutTask fires; it is rearmed
     * after each automatic reconnect.
     */
    private static final long CONNECT_PERIOD = 20000;
    public boolean receiverRegistered = false;
    public boolean serviceBound = false;
    /**
     * While false, type-1 notifications do not trigger a read of the command characteristic.
     */
    public boolean readyForWrite = false;
    public boolean waitingResult = false;

    /**
     * Fires when the BLE scan ran too long. It reports the failure and stops the scan, then,
     * unless the activity is finishing, disables retry on the welcome fragment and shows a timeout
     * dialog that cannot be cancelled; cancelScanTimeout removes it.
     */
    public Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            reportFailure(CameraSetupActivity.this, "ble scan timeout");
            stopBleScan();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread because the activity may have started finishing
                    // between posting and running.
                    if (CameraSetupActivity.this.isFinishing()) {
                        return;
                    }

                    CameraSetupDialogFragment fragment = (CameraSetupDialogFragment)
                            getSupportFragmentManager().findFragmentByTag(
                                    CameraSetupDialogFragment.class.getName());
                    if (fragment != null) {
                        // Retry is disabled before the dialog appears; the dialog's OK listener
                        // receives this same fragment reference, which may be null.
                        fragment.setRetryEnabled(false);
                    }

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CameraSetupActivity.this, 0);
                    builder.setTitle(R.string.camera_scan_ble_timeout);
                    MaterialAlertDialogBuilder dialogBuilder = builder
                            .setPositiveButton(R.string.report_ok,
                                    new DialogActionListener(fragment, 1));
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();

                }
            });
        }
    };

    /**
     * The null check matters because onDestroy nulls timeoutHandler after cancelling.
     */
    public final void cancelScanTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(scanTimeoutTask);
        }
    }

    /**
     * scanning is tested first, so with no scan running the adapter is never touched, which
     * matters when BLE is absent and bluetoothAdapter is null; with the adapter disabled no stop
     * call is made and scanning stays true.
     */
    public final void stopBleScan() {
        if (scanning && bluetoothAdapter.isEnabled()) {
            leScanner.stopScan(scanCallback);
            scanning = false;
        }
    }

    /**
     * Starts a GATT connection to the device's address through the bound service and arms the
     * 20-second connect timeout, which a GATT connected broadcast cancels; bleService must already
     * be connected.
     */
    public final void connectBleDevice(BleDeviceInfo deviceInfo) {
        if (deviceInfo.device == null) {
            return;
        }

        deviceInfo.device.getAddress();

        bleService.connect(deviceInfo.device.getAddress());
        connectHandler.postDelayed(connectTimeoutTask, CONNECT_PERIOD);
        // This start time feeds the duration in the connect success and failure analytics.
        connectStartTime = System.currentTimeMillis();
    }

    /**
     * Fires when no GATT connected broadcast came within CONNECT_PERIOD: it reports, shows a
     * failure dialog that cannot be cancelled, and logs a timeout failure with the attempt's
     * duration.
     */
    public Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            reportFailure(CameraSetupActivity.this, "ble connect timeout");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    MaterialAlertDialogBuilder builder;
                    builder
                            = new MaterialAlertDialogBuilder(CameraSetupActivity.this, 0);
                    builder.setMessage(R.string.camera_scan_ble_connection_failed);
                    MaterialAlertDialogBuilder dialogBuilder = builder
                            .setPositiveButton(
                                    R.string.report_ok,
                                    new DialogClickHandler(CameraSetupActivity.this, 5));
                    dialogBuilder.setCancelable(false);
                    dialogBuilder
                            .create()
                            .show();

                    Bundle bundle = new Bundle();
                    bundle.putInt("retry_times", 0);
                    bundle.putLong("duration",
                            System.currentTimeMillis() - connectStartTime);
                    bundle.putString("error_value", "timeout");
                    FirebaseAnalytics.getInstance(CameraSetupActivity.this).logEvent
                            ("camera_setup_connecting_camera_failure", bundle);
                }
            });
        }
    };

    /**
     * Fires when the camera sent no network list in time. It reports, switches CameraSetupFragment
     * into its failed state, offers connection help and logs the search failure with
     * scanRetryCount; reads of list data remove it from scanHandler.
     */
    public Runnable wifiScanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            reportFailure(CameraSetupActivity.this, "wifi scan timeout");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CameraSetupActivity.this.isFinishing()) {
                        return;
                    }

                    CameraSetupFragment fragment = (CameraSetupFragment)
                            getSupportFragmentManager().findFragmentByTag(
                                    CameraSetupFragment.class.getName());

                    // The fragment's views are set directly; the fragment may be absent if the
                    // step has already changed.
                    if (fragment != null) {
                        // Shows the searching failed state.
                        fragment.pending = false;
                        fragment.titleView.setText(R.string.camera_setup_activity_text);
                        fragment.setProgressVisible(false);
                        fragment.primaryButton.setVisibility(View.VISIBLE);
                        fragment.animationView.setVisibility(View.GONE);
                        fragment.illustrationView.setVisibility(View.VISIBLE);
                        fragment.illustrationView.setImageResource(R.drawable.wifi_missing);
                        fragment.subtitleView.setText(R.string.view_click_handler_text_2);
                        fragment.subtitleView.setVisibility(View.VISIBLE);
                        fragment.linkView.setVisibility(View.VISIBLE);
                    }

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CameraSetupActivity.this, 0);
                    builder.setMessage(R.string.camera_setup_scan_camera_failed);
                    builder
                            .setPositiveButton(
                                    R.string.connection_help,
                                    new HelpClickListener(CameraSetupActivity.this))
                            .create()
                            .show();

                    Bundle bundle = new Bundle();
                    bundle.putInt("retry_times", scanRetryCount);
                    bundle.putLong("duration",
                            System.currentTimeMillis() - scanStartTime);
                    bundle.putString("error_value", "timeout");
                    FirebaseAnalytics.getInstance(CameraSetupActivity.this).logEvent
                            ("camera_setup_searching_wifi_failure", bundle);
                }
            });
        }
    };

    public String cameraMac;
    public DeviceEntry wifiNetwork;

    public BleDeviceInfo selectedDevice;

    public BleConnectService bleService;
    /**
     * On connect, fills in the service's bluetoothManager and bluetoothAdapter when needed; if
     * either cannot be obtained the activity finishes, because no GATT work is possible.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            BleConnectService.BleBinder binder = (BleConnectService.BleBinder) service;
            bleService = binder.getService();
            if (bleService.bluetoothManager == null) {
                bleService.bluetoothManager =
                        (BluetoothManager) bleService.getSystemService(Context.BLUETOOTH_SERVICE);
            }
            // The adapter is assigned inside the condition, so a non-null one stays on the service
            // for later calls.
            if (bleService.bluetoothManager == null
                    || (bleService.bluetoothAdapter = bleService.bluetoothManager.getAdapter()) == null) {
                finish();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Cleared so that code checking bleService does not use a service that has gone away.
            bleService = null;
        }
    };

    /**
     * Fires when the camera did not answer the network connection in time. It reports with the
     * chosen network, clears list selections and shows a dialog offering help or stopping setup; a
     * type-3 reply removes it from wifiHandler.
     */
    public Runnable wifiConnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            reportQuickSetupEvent("quicksetup_fail",
                    "wifi connect timeout", wifiNetwork,
                    false);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CameraSetupActivity.this.isFinishing()) {
                        return;
                    }

                    resetWifiListSelection();

                    // The finishing check is repeated after resetWifiListSelection, so no dialog
                    // is built for a finishing activity.
                    if (! CameraSetupActivity.this.isFinishing()) {
                        MessageDialog.Builder builder =
                                AlertDialogFactory.createBuilder(CameraSetupActivity.this,
                                        getResources().getString(R.string.camera_setup_error_connect_wifi));
                        builder.setPositiveButton(R.string.connection_help,
                                new ConnectionHelpClickListener(CameraSetupActivity.this));
                        builder.setNegativeButton(R.string.button_ok,
                                new StopSetupClickListener(CameraSetupActivity.this));
                        alertDialog = builder.create();
                        alertDialog.show();

                        DialogHelper.dismissActive();
                    }

                }
            });
        }
    };

    {
        // Runs during construction, which meets the AndroidX rule that result callbacks are
        // registered before the activity reaches STARTED.
        registerForActivityResult(new StartActivityForResult(), new DispatchListener(this, 5));
    }

    /**
     * Unhides every entry and refreshes the list; wifiListFragment and its adapter must already
     * exist.
     */
    public final void resetWifiListSelection() {
        for (DeviceEntry entry: wifiList) {
            entry.hidden = false;
        }
        wifiListFragment.adapter.notifyDataSetChanged();
    }

    /**
     * Automatic reconnects left after a drop; a GATT connected broadcast restores it to 1, so each
     * connection gets one silent retry.
     */
    public int reconnectCount = 1;
    public long connectStartTime = 0;
    public long scanStartTime = 0;
    public long wifiStartTime = 0;

    /**
     * Post-increment: returns the current count and then adds one, so with wifiRetryCount at 0 it
     * returns 0 and leaves 1.
     */
    public static int nextWifiRetry(CameraSetupActivity activity) {
        return activity.wifiRetryCount ++;
    }

    public int scanRetryCount = 0;
    public int wifiRetryCount = 0;

    /**
     * Sends a quicksetup_fail event whose only field, besides cameraWifiMac, is the reason.
     */
    public static void reportFailure(CameraSetupActivity activity, String reason) {
        ContentValues values = new ContentValues();
        values.put("reason", reason);
        activity.sendAnalyticsEvent("quicksetup_fail", values);
    }

    /**
     * Adds the camera-side network name and signal when a network is given, then the phone's SSID
     * and the reason; SOID (cameraObjectId) is added only when hasUid is true, as for the success
     * event.
     */
    public final void reportQuickSetupEvent(String name,
                                      String reason,
                                      DeviceEntry wifiNetwork,
                                      boolean hasUid) {
        ContentValues values = new ContentValues();
        if (wifiNetwork != null) {
            values.put("SSID-Camera", wifiNetwork.macAddress);
            values.put("Signal", wifiNetwork.code);
        }

        values.put("SSID-Phone", networkManager.getWifiSsid());
        values.put("reason", reason);

        if (hasUid) {
            values.put("SOID", cameraObjectId);
        }

        sendAnalyticsEvent(name, values);
    }

    /**
     * Adds cameraWifiMac once the MAC is known, copies every value into a JSON object and sends it
     * under the camera uid, or under null before a camera exists; a JSONException only drops this
     * one event.
     */
    public final void sendAnalyticsEvent(String name, ContentValues values) {
        if (!TextUtils.isEmpty(cameraMac)) {
            values.put("cameraWifiMac", cameraMac);
        }

        JSONObject content = new JSONObject();
        try {
            for (String key: values.keySet()) {
                content.put(key, values.get(key));
            }

            String cameraUid = null;
            if (babyCamera != null) {
                cameraUid = babyCamera.mUid;
            }

            PlaybackEventReporter.Companion
                    .getInstance(this)
                    .sendEvent(cameraUid, name, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs camera_setup_connecting_wifi_failure with the current wifiRetryCount and the time since
     * wifiStartTime; value names the cause, such as "3", "4" or "Data saving failed".
     */
    public final void reportConnectingWifiFailure(String value) {
        Bundle bundle = new Bundle();
        bundle.putInt("retry_times", wifiRetryCount);
        bundle.putLong("duration", System.currentTimeMillis() - wifiStartTime);
        bundle.putString("error_value", value);
        FirebaseAnalytics.getInstance(CameraSetupActivity.this).logEvent
                ("camera_setup_connecting_wifi_failure", bundle);
    }

    /**
     * Removes the camera on the server through deleteSharedCamera, with SharedCameraDeleteCallback
     * taking the result, and from the local provider by uid, then sets rowId to -1; without a
     * camera it does nothing.
     */
    public final void deleteCamera() {
        if (babyCamera == null) {
            return;
        }

        String objectId = babyCamera.mUid;
        ParseClient client = ParseClient.getInstance(this);
        client.delete("deleteSharedCamera", babyCamera.mUid, new SharedCameraDeleteCallback());

        ContentResolver cr = getContentResolver();
        cr.delete(LollipopContent.BabyCamera.sCameraUri,
                "uid=?",
                new String[]{babyCamera.mUid});
        babyCamera.rowId = -1;
    }

    private static final String CAPTURE_PICTURE_TEMP_FILE_NAME = "capture";
    private static final String CROP_PICTURE_TEMP_FILE_NAME = "crop";
    /**
     * Handles every action registered in onCreate; characteristic broadcasts carry a DATA_TYPE
     * extra that selects how their bytes are read.
     */
    public final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Connected in time: the connect timeout is cancelled and one automatic reconnect
            // becomes available again.
            if ("com.teltavio.lollipop.ble.ACTION_GATT_CONNECTED".equals(action)) {
                connectHandler.removeCallbacks(connectTimeoutTask);
                reconnectCount = 1;
            } else if ("com.teltavio.lollipop.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                boolean isDisconnected = false;
                // Every drop is reported, then either retried once without a dialog or answered by
                // stopping the timeouts and showing the reconnect dialog.
                reportFailure(CameraSetupActivity.this, "ble disconnected");

                // Example: after a connect reconnectCount is 1, so the first drop reconnects and
                // leaves 0; a second drop before a new connect falls through to the dialog.
                if (reconnectCount > 0 && bleService != null) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("content", "ble_retry_connect");
                        PlaybackEventReporter.Companion.getInstance(CameraSetupActivity.this).sendEvent
                                (null, "quicksetup_retry", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    BleConnectService service = bleService;
                    // Without a GATT object or a stored address no reconnect is issued, but the
                    // retry is still counted and the timeout rearmed, so the timeout dialog
                    // follows.
                    if (service.bluetoothGatt != null && !TextUtils.isEmpty(service.deviceAddress)) {
                        BluetoothGatt gatt = service.bluetoothGatt;
                        // Clears the cached GATT services through the hidden refresh() method.
                        try {
                            // refresh is not part of the public BluetoothGatt API, so it is looked
                            // up by reflection and any failure is ignored; the reconnect goes
                            // ahead either way.
                            Method method = gatt.getClass().getMethod("refresh");
                            if (method != null) {
                                ((Boolean) method.invoke(gatt)).booleanValue();
                            }
                        } catch (Exception e) {
                        }
                        service.connect(service.deviceAddress);
                    }
                    reconnectCount--;
                    connectHandler.removeCallbacks(connectTimeoutTask);
                    connectHandler.postDelayed(connectTimeoutTask, CONNECT_PERIOD);
                    isDisconnected = true;
                }

                // A retry ends handling here; the code below runs only when no retry was left or
                // no service was bound.
                if (isDisconnected) {
                    return;
                }

                // Setup cannot go on without a link, so all three pending timeouts are dropped
                // before the dialog.
                connectHandler.removeCallbacks(connectTimeoutTask);
                wifiHandler.removeCallbacks(wifiConnectTimeoutTask);
                scanHandler.removeCallbacks(wifiScanTimeoutTask);

                // The dialog appears in the three later steps, and at welcome only for a reset.
                if (setupStep == SETUP_STEP_BLE_WIFI_HASH
                        || setupStep == SETUP_STEP_BLE_BLACKLIGHT_WIFI_ID
                        || setupStep == SETUP_STEP_SESSION_TOKEN) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            showReconnectDialog(CameraSetupActivity.this);
                        }
                    });

                } else if (setupType == SETUP_TYPE_RESET_CAMERA
                        && setupStep == SETUP_STEP_WELCOME) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            showReconnectDialog(CameraSetupActivity.this);
                        }
                    });
                }
            } else if ("com.teltavio.lollipop.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                List<BluetoothGattService> gattServices = null;
                // Needs bleService bound; with no GATT connection the service list stays null and
                // only the notification call below runs.
                BluetoothGatt gatt = bleService.bluetoothGatt;
                if (gatt != null) {
                    gattServices = gatt.getServices();
                }

                if (gattServices != null) {
                    for (BluetoothGattService gattService : gattServices) {
                        List<BluetoothGattCharacteristic> characteristics
                                = gattService.getCharacteristics();
                        ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<>();

                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            charas.add(characteristic);
                            String uuid = characteristic.getUuid().toString();

                            // Characteristics are matched by UUID prefix across all services, and
                            // a later match replaces an earlier one.
                            if (uuid.startsWith("0000c001")) {
                                commandCharacteristic = characteristic;
                            } else if (uuid.startsWith("0000c002")) {
                                wifiCharacteristic = characteristic;
                            } else if (uuid.startsWith("0000c003")) {
                                indicateCharacteristic = characteristic;
                            } else if (uuid.startsWith("0000c004")) {
                                statusCharacteristic = characteristic;
                            }
                        }
                    }
                }

                // Starts the subscription chain: a notification on the command characteristic,
                // whose descriptor write leads to an indication on the indicate characteristic and
                // then a read of the status characteristic.
                enableIndicationOrNotify(CameraSetupActivity.this, commandCharacteristic, 0);
            } else if ("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_CHANGED".equals(action)) {
                // DATA_TYPE defaults to 0, which matches no case and is ignored.
                int dataType = intent.getIntExtra("com.teltavio.lollipop.ble.DATA_TYPE", 0);
                byte[] data = intent.getByteArrayExtra("com.teltavio.lollipop.ble.EXTRA_DATA");

                switch (dataType) {
                    case 1:
                        // While ServiceLocator reports busy, or before readyForWrite is set, a
                        // type-1 notification is ignored; otherwise it cancels the wifi scan
                        // timeout and reads the command characteristic, whose data returns as a
                        // characteristic read broadcast.
                        if (! ServiceLocator.getInstance().isBusy(CameraSetupActivity.this)) {
                            if (readyForWrite) {
                                scanHandler.removeCallbacks(wifiScanTimeoutTask);
                                bleService.readCharacteristic(commandCharacteristic);
                            }
                        }
                        break;

                    case 3:
                        // Type 3 is the camera's answer to the written setup message, so the
                        // connect timeout stops whatever the answer says.
                        wifiHandler.removeCallbacks(wifiConnectTimeoutTask);
                        String result = new String(data);

                        {
                            DeviceResponse response = new DeviceResponse(data);

                            if (response.success) {
                                // A successful reply stores its payload on babyCamera as
                                // pairingData.
                                babyCamera.pairingData = response.payload;
                            }

                            if (response.success) {
                                // Success leads on only in the session step: the timeout dialog is
                                // dismissed, success is reported with the reply's first field, and
                                // onBindCamera is posted with babyCamera.mHashMac, mode 1 for new
                                // or 2 for reset, and the masked token.
                                if (setupStep == SETUP_STEP_SESSION_TOKEN) {
                                    if (alertDialog != null && alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                    }

                                    reportQuickSetupEvent("quicksetup_success",
                                            "code " + response.firstField, wifiNetwork, true);

                                    int pairCode = 1;
                                    if (isResetSetup()) {
                                        pairCode = 2;
                                    }

                                    ParseClient client = ParseClient.getInstance(CameraSetupActivity.this);
                                    String hashMac = babyCamera.mHashMac;
                                    // For token "abcdef123" the masked form is "abc***123"; the
                                    // substring calls need at least three characters.
                                    String token = sessionToken;
                                    QuickSetupCallback callback = new QuickSetupCallback(CameraSetupActivity.this);
                                    // Only a masked form of the session token is sent.
                                    String shortSession = token.substring(0, 3) + "***"
                                            + token.substring(token.length() - 3);
                                    String url = com.teltavio.lollipop.config.AppConfig.baseUrl + "/" + "onBindCamera";
                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("hash_mac", hashMac);
                                        params.put("mode", pairCode);
                                        params.put("shortCameraSession", shortSession);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    client.post("onBindCamera", url, params, callback);
                                }

                            } else {
                                // A failed reply shows the pairing error; a new camera's server
                                // and local records are then deleted, while a reset keeps its
                                // camera.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        showPairingError(CameraSetupActivity.this, response.errorCode);
                                    }
                                });

                                if (!isResetSetup()) {
                                    deleteCamera();
                                }
                            }
                        }

                        break;

                    default:
                        break;
                }
            }  else if ("com.teltavio.lollipop.ble.ACTION_WRITE_DATA_SUCCESS".equals(action)) {

            } else if ("com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_READ".equals((action))) {

            } else if ("com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_WRITE".equals((action))) {
                String uuid = intent.getStringExtra("com.teltavio.lollipop.ble.CHARACTERISTIC_UUID");
                // After the command characteristic's subscription is written, the indicate
                // characteristic is subscribed with indications (property 1).
                if (uuid.startsWith("0000c001")) {
                    enableIndicationOrNotify(CameraSetupActivity.this, indicateCharacteristic, 1);
                } else if (uuid.startsWith("0000c003")) {
                    bleService.readCharacteristic(statusCharacteristic);
                }
            } else if ("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_READ".equals(action)) {
                int dataType = intent.getIntExtra("com.teltavio.lollipop.ble.DATA_TYPE", 0);
                byte[] data = intent.getByteArrayExtra("com.teltavio.lollipop.ble.EXTRA_DATA");

                switch (dataType) {
                    case 2:
                        // While ServiceLocator is not busy the scan timeout is cancelled even when
                        // paused, but the list is parsed only while resumed.
                        if (! ServiceLocator.getInstance().isBusy(CameraSetupActivity.this)) {
                            scanHandler.removeCallbacks(wifiScanTimeoutTask);

                            if (resumed) {
                                // The first list read in SETUP_STEP_BLE_WIFI_HASH moves to the
                                // session step before parsing; that fragment's transaction may not
                                // have run yet, so the lookup below can come back null.
                                if (setupStep == SETUP_STEP_BLE_WIFI_HASH) {
                                    advanceSetupStep();
                                }

                                {
                                    String res = new String(data);

                                    // Each entry: 4 header bytes (type at 1, hex signal at 2..3),
                                    // then the SSID, terminated by 0x7f.
                                    wifiList.clear();
                                    // Trace of one entry "03a0Home" then 0x7f: index 1 gives
                                    // deviceType 3, index 3 pairs "a0" into signal 160, index 4
                                    // sets startIndex at "H", and at 0x7f index 8 minus 4 copies 4
                                    // bytes, adding ("Home", 3, 160).
                                    int index = 0;
                                    int currentIndex = 0;
                                    int startIndex = 0;

                                    int deviceType = 0;
                                    int signal = 0;

                                    while (currentIndex < data.length) {
                                        // An entry shorter than its four header bytes gives a
                                        // negative length and is skipped; one with no name gives
                                        // an empty string and is skipped too.
                                        if (data[currentIndex] == (byte)127) {
                                            index -= 4;
                                            if (index >= 0) {
                                                // The buffer is sized to the name length exactly, so
                                                // array() holds just those bytes, decoded with the
                                                // platform charset.
                                                ByteBuffer byteBuffer = ByteBuffer.allocate(index);
                                                byteBuffer.put(data, startIndex, index);
                                                String macAddress = new String(byteBuffer.array());

                                                if (!TextUtils.isEmpty(macAddress) && signal > 0) {
                                                    DeviceEntry entry = new DeviceEntry(macAddress, deviceType, signal);
                                                    wifiList.add(entry);
                                                }
                                            }

                                            currentIndex ++;
                                            index = 0;
                                            deviceType = 0;
                                            continue;
                                        } else if (index == 1) {
                                            // Turns a digit character into its number: '3' becomes
                                            // 3, while a non-digit such as 'A' gives 17.
                                            deviceType = (char)data[currentIndex] - '0';
                                        } else if (index == 3) {
                                            String s = "";
                                            s += (char)data[currentIndex - 1];
                                            s += (char)data[currentIndex];

                                            // Only lowercase hex counts: "a0" gives 160, while
                                            // "A0" fails the match, signal becomes 0 and the entry
                                            // is dropped.
                                            if (s.matches("[0-9a-f]+")) {
                                                signal = Integer.parseInt(s, 16);
                                            } else {
                                                signal = 0;
                                            }
                                        } else if (index == 4) {
                                            // The name starts right after the four header bytes.
                                            startIndex = currentIndex;
                                        }

                                        currentIndex++;
                                        index++;
                                    }

                                    // Ordered by DeviceEntry's own compareTo.
                                    Collections.sort(wifiList);

                                    for (DeviceEntry deviceEntry: wifiList) {
                                        int level = deviceEntry.deviceType;
                                    }

                                    // Only the session fragment shows this list, so only it is
                                    // refreshed after parsing.
                                    if (setupStep == SETUP_STEP_SESSION_TOKEN) {
                                        SessionListFragment fragment =
                                                (SessionListFragment)
                                                        getSupportFragmentManager()
                                                                .findFragmentByTag(
                                                                        SessionListFragment.class.getName());
                                        if (fragment != null) {
                                            // The fragment re-applies its filter to its own
                                            // sessions list before the adapter refresh.
                                            fragment.applyFilter(fragment.sessions);
                                            fragment.adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }

                        break;

                    case 4:
                        // Type 4 is handled only while resumed; success in the session step
                        // reports quicksetup_start with the reply's first field and calls
                        // advanceSetupStep, which ends setup.
                        if (resumed) {
                            {
                                DeviceResponse response = new DeviceResponse(data);

                                if (response.success) {
                                    babyCamera.pairingData = response.payload;
                                }

                                if (response.success) {
                                    if (setupStep == SETUP_STEP_SESSION_TOKEN) {
                                        reportQuickSetupEvent("quicksetup_start",
                                                "code " + response.firstField, wifiNetwork, false);

                                        advanceSetupStep();
                                    }
                                } else {
                                    // A failed type-4 reply goes to showPairingError on the UI
                                    // thread in every step.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            showPairingError(CameraSetupActivity.this, response.errorCode);
                                        }
                                    });
                                }
                            }
                        }
                        break;

                    case 5:
                        // Type 5 carries raw MAC bytes; each byte becomes two hex digits, high
                        // nibble first.
                        char[] hexDigits = MacAddressFormatter.HEX_DIGITS;
                        char[] chars = new char[data.length * 2];
                        for (int i = 0; i < data.length; i++) {
                            // Masking with 0xff turns a negative byte into 0 to 255: byte 0xA3 is
                            // -93 in Java, becomes 163 and picks digits at index 10 and 3.
                            int value = data[i] & 0xff;
                            chars[i * 2] = hexDigits[value >>> 4];
                            chars[i * 2 + 1] = hexDigits[value & 0xf];
                        }
                        // A 6-byte MAC gives a 12-character string; empty data gives "" and skips
                        // the rest.
                        String macAddress = new String(chars);

                        if (!TextUtils.isEmpty(macAddress)) {
                            cameraMac = macAddress;
                            try {
                                // If hashing throws, passwordHash keeps its previous value, empty
                                // at first.
                                passwordHash = AppUtils.sha1Hex(macAddress);
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // For a new camera a fresh BabyCamera is built from the chosen BLE
                            // device; a reset keeps its stored camera but still updates cameraMac
                            // and passwordHash.
                            if (setupType != SETUP_TYPE_RESET_CAMERA) {
                                BleDeviceInfo device = selectedDevice;
                                String mac = device.device.getAddress();
                                // The BLE address loses its colons and is lowercased, so
                                // "AA:BB:CC:11:22:33" becomes "aabbcc112233"; this mBluetoothName
                                // is sent as mac when the camera is created.
                                mac = mac.replace(":", "").toLowerCase();

                                LollipopContent.BabyCamera camera = new LollipopContent.BabyCamera();
                                ParsePrimaryUser user = userManager.getCurrentUser();
                                // With no signed-in user the owner uid is empty rather than null.
                                camera.mUserUid = user != null ? user.getObjectId() : "";
                                camera.mName = device.name;
                                camera.mModel = device.defaultName;
                                // The phone's current time zone ID, such as "Europe/Berlin", is
                                // stored for the camera.
                                camera.mTimezone = TimeZone.getDefault().getID();
                                camera.mBluetoothName = mac;
                                camera.mHashMac = passwordHash;
                                babyCamera = camera;
                            }

                            // Advancing waits for the resumed state, while the MAC and hash are
                            // stored either way.
                            if (resumed) {
                                advanceSetupStep();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Subscribes to a characteristic: property 1 asks for indications, any other value for
     * notifications. It returns at each missing piece (adapter, GATT, characteristic, client
     * configuration descriptor) or when local enabling fails, and the chain in gattReceiver then
     * stops there.
     */
    public static void enableIndicationOrNotify(
            CameraSetupActivity activity,
            BluetoothGattCharacteristic characteristic,
            int property) {
        if (activity.bleService.bluetoothAdapter == null || activity.bleService.bluetoothGatt == null) {
            return;
        }

        if (characteristic == null) {
            return;
        }

        // This only enables delivery on the phone; the descriptor write below tells the camera to
        // start sending.
        boolean result = activity.bleService.bluetoothGatt.setCharacteristicNotification(characteristic, true);
        if (! result) {
            return;
        }

        // The client characteristic configuration descriptor, found by
        // BleConnectService.CLIENT_CONFIG_UUID, holds the subscription; without it nothing is
        // written.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleConnectService.CLIENT_CONFIG_UUID);

        if (descriptor == null) {
            return;
        }

        byte[] value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        if (property == 1) {
            value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        }

        // The write is asynchronous; its completion is expected back as the descriptor-write
        // action in gattReceiver, which takes the chain's next step.
        if (descriptor.setValue(value)) {
            activity.bleService.bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Sends quicksetup_end, deletes the capture and crop temp pictures if present, then releases
     * BLE resources and every pending timeout.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Any dialog shown through DialogHelper is dismissed before the window goes away.
        DialogHelper.dismissActive();
        String cameraId = "";
        if (babyCamera != null && !TextUtils.isEmpty(babyCamera.mUid)) {
            cameraId = babyCamera.mUid;
        }
        PlaybackEventReporter.Companion
                .getInstance(this)
                .sendEvent(cameraId, "quicksetup_end", null);
        // remove image temp files
        File cameraTempFile = PictureFiles.getPictureFile(CAPTURE_PICTURE_TEMP_FILE_NAME);
        // Each temp file is turned into a path and deleted only if it exists.
        Uri mCameraTempUri = null;
        if (cameraTempFile != null) {
            mCameraTempUri = Uri.fromFile(cameraTempFile);
        }

        if (mCameraTempUri != null && !TextUtils.isEmpty(mCameraTempUri.getPath())) {
            File photo = new File(mCameraTempUri.getPath());
            if (photo.exists()) {
                photo.delete();
            }
        }
        File cropTempFile = PictureFiles.getPictureFile(CROP_PICTURE_TEMP_FILE_NAME);
        Uri mCropTempUri = null;
        if (cropTempFile != null) {
            mCropTempUri = Uri.fromFile(cropTempFile);
        }
        if (mCropTempUri != null && !TextUtils.isEmpty(mCropTempUri.getPath())) {
            File photo = new File(mCropTempUri.getPath());
            if (photo.exists()) {
                photo.delete();
            }
        }

        // Guarded by the same BLE check as onCreate and by the flags, so only what onCreate set up
        // is released.
        if (AppUtils.hasBluetoothLe(this)) {
            stopBleScan();
            if (receiverRegistered) {
                unregisterReceiver(gattReceiver);
                receiverRegistered = false;
            }
            if (serviceBound && serviceConnection != null) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
            bleService = null;
        }

        // The timeouts are removed before the handlers are nulled, so none of them fires against a
        // destroyed activity.
        cancelScanTimeout();

        if (scanHandler != null) {
            scanHandler.removeCallbacks(wifiScanTimeoutTask);
        }
        if (connectHandler != null) {
            connectHandler.removeCallbacks(connectTimeoutTask);
        }
        if (wifiHandler != null) {
            wifiHandler.removeCallbacks(wifiConnectTimeoutTask);
        }

        // Null checks on these handlers, as in cancelScanTimeout, rely on them being null after
        // destroy.
        timeoutHandler = null;
        connectHandler = null;
        scanHandler = null;
        wifiHandler = null;
    }

    /**
     * Reports quicksetup_fail with the camera's error code; then, only while a reply is awaited,
     * it dismisses the active dialog, clears list selections, shows one message dialog and logs
     * the wifi failure.
     */
    public static void showPairingError(CameraSetupActivity activity, String errorCode) {
        activity.reportQuickSetupEvent("quicksetup_fail",
                "code " + errorCode, activity.wifiNetwork, false);

        // Pairing replies that arrive when no setup message is pending only produce the analytics
        // event.
        if (activity.waitingResult) {
            DialogHelper.dismissActive();

            // Error code "3" gets the already-paired message with a retry button and logs "3"; any
            // other code gets the help-or-exit dialog and logs "4".
            if ("3".equals(errorCode)) {
                activity.resetWifiListSelection();

                // pendingDialog keeps a second error dialog from stacking on one still showing,
                // and in that case waitingResult stays true.
                if (!activity.isFinishing()
                        && (activity.pendingDialog == null || !activity.pendingDialog.isShowing())) {
                    MessageDialog.Builder builder = AlertDialogFactory.createBuilder(activity,
                            activity.getResources().getString(R.string.camera_setup_error_already_paired));
                    builder.setPositiveButton(R.string.button_ok, new RetrySetupClickListener(activity));
                    activity.pendingDialog = builder.create();
                    // waitingResult is cleared only when a dialog is actually shown.
                    activity.waitingResult = false;
                    // Touching outside does not close the dialog, so a button must be chosen.
                    activity.pendingDialog.setCanceledOnTouchOutside(false);
                    activity.pendingDialog.show();

                }

                // report connecting wifi failure
                activity.reportConnectingWifiFailure("3");

            } else {
                activity.resetWifiListSelection();
                if (!activity.isFinishing()
                        && (activity.pendingDialog == null || !activity.pendingDialog.isShowing())) {

                    MessageDialog.Builder builder = AlertDialogFactory.createBuilder(activity,
                            activity.getResources().getString(R.string.camera_setup_error_into_setting_run));
                    builder.setPositiveButton(R.string.connection_help, new HelpClickListener(activity));
                    builder.setNegativeButton(R.string.button_ok, new ExitSetupClickListener(activity));
                    activity.pendingDialog = builder.create();
                    activity.waitingResult = false;
                    activity.pendingDialog.setCanceledOnTouchOutside(false);
                    activity.pendingDialog.show();
                }

                // report connecting wifi failure
                activity.reportConnectingWifiFailure("4");
            }
        }
    }

    public MessageDialog pendingDialog;

    /**
     * Dismisses the active dialog and, unless the activity is finishing, shows a connection-lost
     * dialog that outside touches do not close.
     */
    public static void showReconnectDialog(CameraSetupActivity activity) {
        DialogHelper.dismissActive();
        if (!activity.isFinishing()) {
            // Falls back to the generic camera text when there is no camera or it has no name.
            String cameraName = activity.getResources().getString(R.string.text_camera);
            LollipopContent.BabyCamera currentCamera = activity.babyCamera;
            if (currentCamera != null && !TextUtils.isEmpty(currentCamera.mName)) {
                cameraName = activity.babyCamera.mName;
            }

            String confirmText =
                    activity.getResources().getString(R.string.setup_connection_lost,
                    cameraName);
            MessageDialog.Builder builder
                    = AlertDialogFactory
                    .createBuilder(activity, confirmText);
            builder.setNegativeButton(R.string.try_again, new FinishSetupClickListener(activity));
            builder.setPositiveButton(R.string.connection_help, new FinishClickListener(activity));

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Shows an error dialog that cannot be cancelled, with a confirm and a dismiss button; it does
     * nothing once the activity is finishing, so it can be posted from late callbacks.
     */
    public final void showErrorDialog(int messageId) {
        if (isFinishing()) {
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, 0);
        builder.setMessage(messageId);
        MaterialAlertDialogBuilder dialogBuilder = builder
                .setPositiveButton(R.string.report_ok, new DialogClickListener(this, 3))
                .setNegativeButton(R.string.snooze_dialog_fragment_negative, DismissDialogListener.cameraSetupDismiss);
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }
}
