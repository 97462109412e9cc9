/*
 * Runs a step-by-step wizard that finds a camera over Bluetooth LE, sends it Wi-Fi settings,
 * registers it with the backend and saves account and baby details. mSetupType decides which steps
 * are visited, and mCurrentSetupSetp picks the step fragment. goToNextStep and goToPreviousStep
 * move between steps, and showStepFragment swaps in a fragment tagged with its class name so later
 * lookups can find it. Bluetooth work goes through a bound BleConnectService; its broadcasts reach
 * gattReceiver and advance the flow, while Handler-posted runnables act as timeouts. Server saves
 * form a chain keyed by mSaveStep: each async callback sets the next stage and calls it, so a
 * failed stage can be retried from the error dialog.
 */
package com.teltavio.lollipop.login;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;

import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.analytics.Analytics;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.apis.ApiConstants;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.apis.FileUploadListener;
import app.api.FileUploader;
import com.teltavio.lollipop.apis.ParseErrorHandler;
import com.teltavio.lollipop.bluetooth.BleAddressFormatter;
import com.teltavio.lollipop.camerasetup.BleConnectService;
import com.teltavio.lollipop.bluetooth.BleDevice;
import com.teltavio.lollipop.bluetooth.BleIndicateResult;
import com.teltavio.lollipop.help.CameraSetupHelpActivity;
import com.teltavio.lollipop.progress.ProgressHelper;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.utils.AppSettings;
import app.repository.CameraRepository;
import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.utils.FileUtils;
import com.teltavio.lollipop.utils.ImageIntentHelper;
import app.media.RtspUrlBuilder;
import com.teltavio.lollipop.utils.NetworkUtils;
import com.teltavio.lollipop.utils.PermissionUtil;
import com.teltavio.lollipop.utils.PreferenceUtils;
import toast.ToastHolder;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Walks through the camera setup steps (0-6); each step shows the fragment
 * named by {@link #getCurrentFragmentClassName()}.
 */
public class CameraSetupActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = CameraSetupActivity.class.getSimpleName();

    /**
     * Views looked up in onCreate; the visibility, text and colour helpers below all need onCreate
     * to have run first.
     */
    private View mContainerView;
    private ImageButton mBackButton;
    private ImageButton mCloseButton;
    private View mOverlayView;
    private TextView mStatusText;
    private TextView mMessageText;
    private View mBottomPanel;

    /**
     * Current wizard step, 0 to 6. showStepFragment and getCurrentFragmentClassName map each value
     * to the same fragment class, and the tag lookups in onBackPressed and elsewhere rely on that,
     * so the two switches must stay in line. It starts at 1, but initSetupStep replaces it
     * whenever the launch intent carries a setup type.
     */
    private int mCurrentSetupSetp = 1;
    /**
     * Setup type from the launch intent extra, defaulting to 1. The predicates below read 2 as
     * baby edit, 3 as new baby, 4 or 5 as camera related and 5 as reconnect. goToPreviousStep
     * rewrites 4 to 1 when leaving step 6.
     */
    public int mSetupType = 1;

    /**
     * bluetooth_name of every camera row in the content provider, filled by setupBluetooth;
     * addFoundDevice skips scan hits that match any of them. It stays null when setupBluetooth
     * returns early because Bluetooth is unsupported.
     */
    private List<String> mSavedBluetoothNames;

    /**
     * Last Wi-Fi error dialog. showWifiConnectRetryDialog and showNoNetworkDialog both check it,
     * so at most one of them is on screen at a time.
     */
    private Dialog mErrorDialog;

    /**
     * Service obtained from the binder in onServiceConnected and cleared on disconnect or in
     * releaseBleResources. Many calls below dereference it, so they need the service to have
     * connected.
     */
    private BleConnectService mBluetoothLeService;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * API 21+ scanner. It is fetched in setupBluetooth and fetched again when Bluetooth is
     * switched on, because the adapter may return none while it is off.
     */
    private BluetoothLeScanner mLeScanner;
    private Dialog mResetBleDialog;
    /**
     * Wi-Fi connect failure dialog, kept so that a later success indication at step 4 can dismiss
     * it.
     */
    private Dialog mWifiConnectDialog = null;

    /**
     * True between onResume and onPause. Most broadcast-driven step changes and fragment
     * notifications are skipped while it is false.
     */
    private boolean mResumed;

    /**
     * Stage of the save chain: 0 none, 1 upload account picture, 2 save user, 3 user saved, 4
     * create camera, 5 camera created, 6 upload baby picture, 7 create or update baby, 8 done.
     * Each stage's success callback sets the next value, and showSaveErrorDialog retries the stage
     * held here.
     */
    private int mSaveStep = 0;
    private LollipopContent.Account mAccount;
    /**
     * Local path of the account picture; when it is null, continueSaveFlow skips the upload and
     * starts at stage 2.
     */
    private String mAccountPicturePath;
    private boolean mScanning = false;
    /**
     * Cleared at each scan start and filled by addFoundDevice; getFoundDevices hands out this same
     * list.
     */
    public ArrayList<BleDevice> mFoundDevices = new ArrayList<>();
    /**
     * Only cameras the user owns, loaded in onCreate; outside a reconnect, a scan hit whose
     * formatted address equals one of their bluetoothName values is ignored.
     */
    private ArrayList<LollipopContent.BabyCamera> mExistingCameras;
    /**
     * Guards that let releaseBleResources unregister the receiver and unbind the service at most
     * once each.
     */
    private boolean mReceiverRegistered = false;
    private boolean mServiceBound = false;
    /**
     * Set in discoverCharacteristics by UUID prefix: c001 goes here, c002 to the write field, c003
     * to the indicate field and c004 to the read field. All stay null until the services have been
     * discovered.
     */
    private BluetoothGattCharacteristic mCharacteristicWifiList;
    private BluetoothGattCharacteristic mCharacteristicWifiWrite = null;
    private BluetoothGattCharacteristic mCharacteristicIndicate = null;
    private BluetoothGattCharacteristic mCharacteristicRead = null;
    /**
     * Created each time step 4 is shown; error dialogs and clearWifiSelection reach the list
     * through this field.
     */
    private WifiListFragment mWifiListFragment = null;
    private List<WifiNetwork> mWifiList = new ArrayList<WifiNetwork>();
    /**
     * Set by readWifiList. While it is false, change notifications with data type 1 do not trigger
     * a read of the Wi-Fi list.
     */
    private boolean mWaitResponseForReadWifiList = false;
    /**
     * Becomes true once the Wi-Fi payload has been handed to the service. handleWifiError shows
     * dialogs only while it is true, and each Wi-Fi error dialog clears it again.
     */
    private boolean mWriteDataProcess = false;
    /**
     * Token from createSessionToken or from the sessions lookup; it is written to the camera and
     * also sent by bindCamera.
     */
    private String mSessionToken = "";
    /**
     * Local path of the baby picture; when it is null, resumeSaveFlow skips stage 6.
     */
    private String mMideNixImagePath;
    /**
     * Camera MAC read over Bluetooth as data type 5. It is hashed, formatted for the step 3
     * fragment and attached to every analytics event.
     */
    private String cameraMacAddress;
    /**
     * First baby id returned by createCamera; createBabyOnServer updates that record and then
     * adopts its id.
     */
    private String mNewBabyObjectId;
    private LollipopContent.BabyCamera mCamera;
    private LollipopContent.Baby mBaby;
    private WifiNetwork mSelectedWifi;
    /**
     * Lets sendWifiConfig retry once when a reconnecting camera has no session; reset to 0 on
     * success or when the dialog is confirmed.
     */
    private int mSessionRetryCount = 0;
    /**
     * Set when the save chain reaches stage 3. initSetupStep and resetSetupFlow then skip step 0,
     * and saving restarts at camera creation.
     */
    private boolean mParseUserCreated = false;
    /**
     * objectId of the session created for the camera, sent as SOID with the success event.
     */
    private String mSessionObjectId = "";
    /**
     * Hash of cameraMacAddress, computed when the address is read. It is copied into the built
     * camera and sent as hash_mac; it stays empty if hashing throws.
     */
    private String mHashedMacAddress = "";
    /**
     * Device picked from the scan list, or matched automatically during a reconnect; buildCamera
     * reads it when the MAC arrives.
     */
    private BleDevice mSelectedDevice;

    /**
     * Returns the field itself, so callers see devices added by later scan results.
     */
    public List<BleDevice> getFoundDevices() {
        return mFoundDevices;
    }

    /**
     * Returns the field itself; parseWifiList clears and refills it in place, so a held reference
     * stays current.
     */
    public List<WifiNetwork> getWifiList() {
        return mWifiList;
    }

    /**
     * Uploads one picture and continues the save chain from the upload callback. Stage 1 uploads
     * the account picture and any other stage the baby picture. On success, stage 1 stores the URL
     * on the account and moves to stage 2 through continueSaveFlow. Otherwise the URL goes on the
     * baby, the stage becomes 7, and the baby is updated if it already has a uid or created if
     * not.
     */
    public void uploadPicture() {

        final String fileName = FileUtils.generateRandomName(3);
        String imagePath = mSaveStep == 1 ? mAccountPicturePath : mMideNixImagePath;

        FileUploader.upload(this, new File(imagePath), fileName, "image/jpeg", new FileUploadListener() {
            @Override
            public void onUploadProgress(int percent) {
            }

            @Override
            public void onUploadComplete(String fileName, String url, Exception error) {
                // mSaveStep is left unchanged on error, so the retry button in showSaveErrorDialog
                // repeats this same upload.
                if (error != null) {
                    //error, show error message and quit
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSaveErrorDialog();
                        }
                    });
                    return;
                }
                if (mSaveStep == 1) {
                    mAccount.picture = url;
                    mSaveStep = 2;
                    continueSaveFlow();
                } else {
                    mBaby.picture = url;
                    mSaveStep = 7;
                    if (mBaby.uid != null) {
                        updateBabyOnServer();
                    } else {
                        createBabyOnServer();
                    }
                }
            }
        });
    }

    /**
     * Starts camera creation only from stage 0 or 4, so a call made while a later stage is running
     * returns at once. showSaveErrorDialog calls it to retry stage 4.
     */
    public void saveCamera() {
        Log.d(TAG, "saveCamera data save step = " + mSaveStep);
        if (mSaveStep != 4 && mSaveStep != 0) {
            return;
        }
        mSaveStep = 4;
        Log.d(TAG, "addCameraToParse()");
        createCameraOnServer();
    }

    /**
     * Hands the chosen Wi-Fi settings to the camera. First it arms an 80 s connect timeout,
     * removing any earlier post so timeouts do not stack. A fresh setup creates the camera on the
     * server, and that callback creates a session and writes it. A reconnect instead fetches the
     * camera's existing sessions and writes the first token found.
     */
    public void sendWifiConfig() {
        mWifiConnectHandler.removeCallbacks(mWifiConnectTimeoutRunnable);
        mWifiConnectHandler.postDelayed(mWifiConnectTimeoutRunnable, 80000L);
        if (!isReconnectSetup()) {
            createCameraOnServer();
            return;
        }
        Log.d(TAG, "writeDataProcess: reset wifi");
        ApiClient.getInstance(this).getSessionsByCameraId(mCamera.uid, new ParseResultCallback() {
            @Override
            public void onApiCompleted(String functionName, Object result) {
                JSONObject sessionsResp = (JSONObject) result;
                if (ApiResponseParser.getError(sessionsResp) != null) {
                    Log.e(TAG, "Restful error!!!");
                    return;
                }
                JSONArray sessions = sessionsResp.optJSONArray(ApiConstants.RESULTS);
                // Only the first session in the results is used. A successful write also resets
                // the retry counter, so a later call again gets its one retry.
                if (sessions != null && sessions.length() > 0) {
                    JSONObject session = sessions.optJSONObject(0);
                    mSessionToken = session.optString(ApiConstants.SESSION_TOKEN);
                    writeSessionToDevice(mSessionToken);
                    mSessionRetryCount = 0;
                } else if (mSessionRetryCount > 0) {
                    ConfirmDialog.Builder builder = DialogUtils.createDialog(CameraSetupActivity.this, 2131886382);
                    builder.setPositiveButton(2131887008, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mSessionRetryCount = 0;
                            goToPreviousStep();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // Retry once when the camera has no session yet
                    mSessionRetryCount++;
                    sendWifiConfig();
                }
            }

            @Override
            public void onApiError(String functionName, VolleyError error) {
                // Errors are only logged; the connect timeout armed above still fires after 80 s
                // and shows the failure dialog.
                Log.w(TAG, "onApiError: getSessionsByCameraId" + error);
            }
        });
    }

    /**
     * Removes the camera on the server through the deleteSharedCamera cloud function and from the
     * local provider row with the same uid. The local delete does not wait for the server reply.
     * Setting id to -1 marks the in-memory object as no longer backed by a row. Does nothing when
     * no camera is held.
     */
    public void deleteCamera() {
        if (mCamera == null)
            return;
        Log.d(TAG, "deleteSharedCamera() with cameraId = " + mCamera.uid);
        ApiClient.getInstance(this).callCloudFunction("deleteSharedCamera", mCamera.uid,
                new ParseResultCallback() {
                    @Override
                    public void onApiCompleted(String functionName, Object result) {
                        // A server-side error only produces a log line; the local row is deleted
                        // either way.
                        if ("deleteSharedCamera".equals(functionName) && result != null
                                && ApiResponseParser.getError((JSONObject) result) != null) {
                            Log.e(TAG, "delete camera on parse");
                        }
                    }

                    @Override
                    public void onApiError(String functionName, VolleyError error) {
                        Log.e(TAG, "deleteSharedCamera error: " + error.toString());
                    }
                });

        getContentResolver().delete(LollipopContent.BabyCamera.CONTENT_URI, "uid=?", new String[]{ mCamera.uid });
        mCamera.id = -1L;
    }

    /**
     * The request code 10001 is matched again in onRequestPermissionsResult; the helper's return
     * value is passed straight back.
     */
    public boolean requestLocationPermission() {
        return PermissionUtil.requestPermission(this, 10001);
    }

    /**
     * Request code 1 comes back in onActivityResult, which refreshes the scanner or shows the
     * scan-failed dialog. Does nothing when Bluetooth is already on.
     */
    public void requestEnableBluetooth() {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "@requestEnableBluetooth: Can not find Bluetooth adapter");
            return;
        }
        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    public LollipopContent.Baby getBaby() {
        return mBaby;
    }

    public LollipopContent.BabyCamera getCamera() {
        return mCamera;
    }

    public boolean isBabyEditType() {
        return mSetupType == 2;
    }

    /**
     * Types 4 and 5; reconnect (5) is one of them, so code that checks this predicate also covers
     * reconnects.
     */
    public boolean isCameraRelatedType() {
        return mSetupType == 4 || mSetupType == 5;
    }

    public boolean isReconnectSetup() {
        return mSetupType == 5;
    }

    public boolean isNewBabyType() {
        return mSetupType == 3;
    }

    /**
     * Advances mCurrentSetupSetp according to mSetupType, then shows the new step's fragment
     * unless the step ended the wizard. For type 1 the path is 0→1 (only with Bluetooth support),
     * 1→2, 2→3, 3→4, 4→5 after the server update and bind, 5→6, and 6 exits to the main screen.
     * Type 5 jumps 1→3 and exits from 4. Unexpected combinations are logged and leave the step
     * unchanged, so the same step's fragment is shown again.
     */
    public void goToNextStep() {
        boolean restoreNormalFragment = true;

        switch (mCurrentSetupSetp) {
            case 0:
                if (mSetupType == 1) {
                    // check if support bluetooth
                    if (PreferenceUtils.isBluetoothSupported(this)) {
                        mCurrentSetupSetp = 1;
                        setContainerColor(2131100019);
                    } else {
                        exitToMain();
                    }
                } else if (mSetupType == 3 || mSetupType == 6) {
                    // Types 3 and 6 end after step 0, once the account save has finished.
                    exitToMain();
                    restoreNormalFragment = false;
                } else {
                    Log.e(TAG, "Error setup flow @goToNextSetupStep, mCurrentSetupSetp=" + mCurrentSetupSetp +
                            ", mSetupType=" + mSetupType);
                }
                break;

            case 1:
                if (mSetupType == 1 || mSetupType == 4) {
                    mCurrentSetupSetp = 2;
                    setContainerColor(2131099675);
                } else if (mSetupType == 5) {
                    setContainerColor(2131100019);
                    mCurrentSetupSetp = 3;
                } else {
                    Log.e(TAG, "Error setup flow @goToNextSetupStep, mCurrentSetupSetp=" + mCurrentSetupSetp +
                            ", mSetupType=" + mSetupType);
                }
                break;

            case 2:
                setContainerColor(2131100019);
                mCurrentSetupSetp = 3;
                break;

            case 3:
                if (mSetupType == 1 || mSetupType == 4 || mSetupType == 5) {
                    mCurrentSetupSetp = 4;
                    setContainerColor(2131099675);
                } else {
                    Log.e(TAG, "Error setup flow @goToNextSetupStep, mCurrentSetupSetp=" + mCurrentSetupSetp +
                            ", mSetupType=" + mSetupType);
                }
                break;

            case 4:
                // Leaving the Wi-Fi step sends the phone's timezone (if it differs) and the live
                // URL from the camera's success indication to the server record.
                updateCameraTimezone();

                // A reconnect ends here: the camera already exists, so it is bound with step 2
                // only when it supports sessions, and the activity exits without showing a
                // fragment.
                if (isReconnectSetup()) {
                    if (mCamera.isSessionSupported()) {
                        bindCamera(2);
                    }
                    exitToMain();
                    restoreNormalFragment = false;
                    break;
                }
                // A new camera is bound with step 1, then Bluetooth is released; after this the
                // receiver and service binding are gone, so later steps rely on the server alone.
                bindCamera(1);

                releaseBleResources();

                setContainerColor(2131100019);
                mCurrentSetupSetp = 5;
                break;

            case 5:
                if (mSetupType == 1 || mSetupType == 4) {
                    mCurrentSetupSetp = 6;
                    setContainerColor(2131099675);
                } else {
                    Log.e(TAG, "Error setup flow @goToNextSetupStep, mCurrentSetupSetp=" + mCurrentSetupSetp +
                            ", mSetupType=" + mSetupType);
                }
                break;

            // Types 1, 2 and 4 leave the wizard here, and only 1 and 4 change the colour first;
            // any other type keeps step 6 and shows its fragment again.
            case 6:
                if (mSetupType == 1 || mSetupType == 2 || mSetupType == 4) {
                    if (mSetupType == 4 || mSetupType == 1) {
                        setContainerColor(2131100019);
                    }
                    exitToMain();
                    restoreNormalFragment = false;
                }
                break;

            default:
                break;
        }

        // Show next step
        if (restoreNormalFragment)
            showStepFragment();
    }

    /**
     * Moves back one logical step, which is not always the previous number: 3 returns to 1,
     * skipping the connect list; 4 goes to 3; 5 to 1; and 6 to 5 for types 1 and 4. At steps 0 and
     * 1, at step 3 of a reconnect and at step 6 of type 2, it uses the activity's default back
     * behaviour instead.
     */
    private void goToPreviousStep() {
        // Return to previous step before really move to the step
        boolean restoreNormalFragment = true;

        switch (mCurrentSetupSetp) {
            case 0:
                super.onBackPressed();
                restoreNormalFragment = false;
                break;
            case 1:
                super.onBackPressed();
                restoreNormalFragment = false;
                break;
            case 2:
                mCurrentSetupSetp = 1;
                setContainerColor(2131100019);
                // Leaving the connect list stops a running scan so that hits no longer feed that
                // list.
                stopBleScan();
                break;
            case 3:
                if (mSetupType == 5) {
                    super.onBackPressed();
                    restoreNormalFragment = false;
                    break;
                }
                mCurrentSetupSetp = 1;
                break;
            case 4:
                mCurrentSetupSetp = 3;
                setContainerColor(2131100019);
                break;
            case 5:
                mCurrentSetupSetp = 1;
                setContainerColor(2131100019);
                break;
            case 6:
                if (mSetupType == 2) {
                    super.onBackPressed();
                    restoreNormalFragment = false;
                } else if (mSetupType == 1 || mSetupType == 4) {
                    // Going back from step 6 also rewrites type 4 to 1, so later navigation
                    // follows the type 1 rules.
                    mSetupType = 1;
                    mCurrentSetupSetp = 5;
                    setContainerColor(2131100019);
                } else {
                    restoreNormalFragment = false;
                }
                break;
            default:
                restoreNormalFragment = false;
                break;
        }

        if (restoreNormalFragment)
            showStepFragment();
    }

    /**
     * Replaces the content with a new fragment for the current step, tagged with its class name.
     * No back-stack entry is added, so back presses go through onBackPressed and goToPreviousStep
     * rather than the fragment manager.
     */
    private void showStepFragment() {
        switch (mCurrentSetupSetp) {
            case 0:
                showFragment(new SetupWelcomeFragment(), SetupWelcomeFragment.class.getName(), false);
                break;
            case 1:
                showFragment(new BluetoothScanFragment(), BluetoothScanFragment.class.getName(), false);
                break;
            case 2:
                showFragment(new CameraConnectFragment(), CameraConnectFragment.class.getName(), false);
                break;
            case 3:
                // formatMacAddress needs cameraMacAddress, which the data type 5 read sets before
                // the flow reaches step 3.
                CameraBleConnectFragment fragment = new CameraBleConnectFragment(formatMacAddress(cameraMacAddress));
                fragment.setOnTimeoutListener(new CameraBleConnectFragment.ConnectTimeoutListener() {
                    @Override
                    public void onTimeout() {
                        // After the fragment reports a connect timeout, the retry budget becomes
                        // -1; a following disconnect is then not retried and goes straight to the
                        // disconnected dialog.
                        mBleRetryCount = -1;
                    }
                });
                showFragment(fragment, CameraBleConnectFragment.class.getName(), false);
                break;
            case 4:
                // Kept in a field because the Wi-Fi error dialogs and clearWifiSelection reach the
                // list through it.
                mWifiListFragment = new WifiListFragment();
                showFragment(mWifiListFragment, WifiListFragment.class.getName(), false);
                break;
            case 5:
                showFragment(new CameraSettingsFragment(), CameraSettingsFragment.class.getName(), false);
                break;
            case 6:
                showFragment(new BabyInfoFragment(), BabyInfoFragment.class.getName(), false);
                break;
            default:
                break;
        }
    }

    /**
     * The current step fragment gets the first chance through handleBackPressed; if it does not
     * consume the press, goToPreviousStep decides. When no step fragment is found under the
     * expected tag, the default behaviour runs.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        String tag = getCurrentFragmentClassName();
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment instanceof SetupStepFragment) {
            SetupStepFragment stepFragment = (SetupStepFragment) fragment;
            if (stepFragment == null || !stepFragment.handleBackPressed())
                goToPreviousStep();
        } else {
            Log.w(TAG, "Fragment can not handle back");
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These ids are the back and close buttons wired in onCreate; both act like the system
        // back key.
        if (id == 2131361896 || id == 2131362020) {
            onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs only on API 23+. A granted location request (code 10001, checking the first result
        // only) is logged on API 24+, and the result is then forwarded to the current step
        // fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Received location permission granted
            if (requestCode == 10001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                trackEvent("quicksetup_ble", "enable location");
            }

            String tag = getCurrentFragmentClassName();
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof SetupStepFragment) {
                SetupStepFragment stepFragment = (SetupStepFragment) fragment;
                stepFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                Log.w(TAG, "Fragment can not handle notifyImageCropped");
            }
        }
    }

    /**
     * Inflates the layout and loads owned cameras, then reads the setup type. For types 5 and 2,
     * the baby from baby_id is restored; its cameraUid overrides the camera_id extra before the
     * camera is loaded. Bluetooth is set up for types 1, 4 and 5, and initSetupStep shows the
     * first fragment. Without the setup-type extra, no step fragment is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558433);

        // Keeps the screen on for the whole wizard, whose Bluetooth and Wi-Fi waits run for up to
        // 120 s.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContainerView = findViewById(2131361845);
        mBackButton = (ImageButton) findViewById(2131361896);
        mCloseButton = (ImageButton) findViewById(2131362020);
        mOverlayView = findViewById(2131362976);
        mStatusText = (TextView) findViewById(2131362978);
        mMessageText = (TextView) findViewById(2131362973);
        mBottomPanel = findViewById(2131362301);
        mBackButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);

        mExistingCameras = new ArrayList<>();
        CameraRepository cameraRepository = CameraRepository.getInstance(this);

        List<LollipopContent.BabyCamera> cameraList = cameraRepository.getAllCameras();

        for (LollipopContent.BabyCamera camera : cameraList) {
            // Only owned cameras are collected, so scan hits for shared cameras are not filtered
            // out by containsCamera.
            if (camera.isOwned())
                mExistingCameras.add(camera);
        }

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CameraSetupActivity.setup_type")) {
            mSetupType = intent.getIntExtra("CameraSetupActivity.setup_type", 1);

            if (mSetupType == 5 || mSetupType == 2) {
                String cameraUid = intent.getStringExtra("camera_id");
                String babyUid = intent.getStringExtra("baby_id");

                if (babyUid != null) {
                    mBaby = LollipopContent.Baby.restoreWithUid(this, babyUid);
                }
                if (mBaby != null) {
                    cameraUid = mBaby.cameraUid;
                }
                mCamera = cameraRepository.getCamera(cameraUid);
            }

            if (mSetupType == 1 || mSetupType == 4 || mSetupType == 5) {
                setupBluetooth();
            }
            initSetupStep();
        }

        // The start event carries an empty camera id when no camera was loaded, as in a fresh
        // setup.
        String cameraUid = "";
        if (mCamera != null && !TextUtils.isEmpty(mCamera.uid))
            cameraUid = mCamera.uid;

        Analytics.EventTracker.logEvent(this, cameraUid, "quicksetup_start", (JSONObject) null);
    }

    /**
     * Logs the end event, drops captured and cropped images held by ImageIntentHelper, stops
     * scanning, unregisters the receiver, unbinds the service and closes the reset dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();

        String cameraUid = "";
        if (mCamera != null && !TextUtils.isEmpty(mCamera.uid))
            cameraUid = mCamera.uid;

        Analytics.EventTracker.logEvent(this, cameraUid, "quicksetup_end", (JSONObject) null);

        ImageIntentHelper.clearCapturedImage();
        ImageIntentHelper.clearCropImage();

        releaseBleResources();
        dismissResetBleDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as paused so broadcast handlers stop changing steps, and cancels any
        // toast still on screen.
        mResumed = false;
        ToastHolder.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // When the reset dialog was left by cancel or back, the scan fragment receives the
        // adapter's current state on return, so it reflects any change made while the activity was
        // paused.
        if (mResetBlePending && mBluetoothAdapter != null) {
            notifyBleStateChanged(mBluetoothAdapter.isEnabled());
        }
    }

    /**
     * Reports a state to the scan fragment: the result of requesting disable() when the adapter
     * was on, true when it was off, and false with no adapter. The adapter is never switched on
     * here. The fragment is told only while resumed.
     */
    public void toggleBluetooth() {
        boolean enabled = false;
        if (mBluetoothAdapter != null) {
            enabled = mBluetoothAdapter.isEnabled();
            if (enabled) {
                enabled = mBluetoothAdapter.disable();
            } else {
                enabled = true;
            }
        }

        SetupStepFragment bluetoothScanFragment = (BluetoothScanFragment) getFragmentManager().findFragmentByTag(
                BluetoothScanFragment.class.getName());
        if (bluetoothScanFragment != null && mResumed) {
            bluetoothScanFragment.onBluetoothToggled(enabled);
        }
    }

    public void setSelectedDevice(BleDevice device) {
        mSelectedDevice = device;
    }

    /**
     * setupBluetooth creates only one of these, chosen by API level; start and stop must pass that
     * same object for the scan to stop.
     */
    private BluetoothAdapter.LeScanCallback legacyScanCallback = null;
    private ScanCallback scanCallback = null;

    /**
     * Prepares scanning and the GATT service. When the device lacks Bluetooth, it shows a toast
     * and returns, leaving the adapter, scanner and callbacks null. Otherwise it creates the scan
     * callback for the API level (both versions hop to the UI thread before onDeviceScanned), gets
     * the adapter and scanner, binds BleConnectService and caches every stored camera's
     * bluetooth_name.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setupBluetooth() {

        if (!PreferenceUtils.isBluetoothSupported(this)) {
            ToastHolder.showToast(this, 2131886290);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            legacyScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String deviceName = device.getName();
                            onDeviceScanned(deviceName, device, rssi);
                        }
                    });
                }
            };
        } else {
            scanCallback = new ScanCallback() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onScanResult(final int callbackType, final ScanResult result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String deviceName = result.getScanRecord().getDeviceName();
                            onDeviceScanned(deviceName, result.getDevice(), result.getRssi());
                        }
                    });
                }
            };
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }

        Intent gattServiceIntent = new Intent(this, BleConnectService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        // The flag is set as soon as the bind is requested, so releaseBleResources unbinds even
        // when onServiceConnected has not fired yet.
        mServiceBound = true;

        // Get all camera bluetooth names
        mSavedBluetoothNames = new ArrayList<>();
        Cursor c = getContentResolver().query(
                LollipopContent.BabyCamera.CONTENT_URI,
                LollipopContent.BabyCamera.CONTENT_PROJECTION,
                null,
                null,
                null);
        // The cursor is closed in finally so it is released even if reading a row throws.
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    int index = c.getColumnIndex("bluetooth_name");
                    String bluetoothName = c.getString(index);
                    if (!TextUtils.isEmpty(bluetoothName))
                        mSavedBluetoothNames.add(bluetoothName);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    /**
     * Receives BleConnectService broadcasts and drives the Bluetooth part of the flow. Connect
     * clears the connect timeout and restores one retry. Disconnect retries once, or else cancels
     * every timeout and shows the disconnected dialog at steps 2 to 4 or at step 1 of a reconnect.
     * Service discovery starts a chain of notification enables and reads, and changed or read
     * values are dispatched on the DATA_TYPE extra.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("BTLog", "GATTUpdateReceiver: " + action);
            if ("com.teltavio.lollipop.ble.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "remove mBleConnectTimerHandler callbacks: ACTION_GATT_CONNECTED");
                mBleConnectHandler.removeCallbacks(mBleConnectTimeoutRunnable);
                // Each successful connect restores the budget to one retry, so every drop after a
                // good connection is retried once.
                mBleRetryCount = 1;
            } else if ("com.teltavio.lollipop.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "remove mBleConnectTimerHandler callbacks: ACTION_GATT_DISCONNECTED");
                trackEvent("quicksetup_fail", "ble disconnected");

                // While a reconnect is pending, its own connect or disconnect broadcast decides
                // what happens next, so the rest of this branch is skipped.
                if (retryBleConnect())
                    return;

                mBleConnectHandler.removeCallbacks(mBleConnectTimeoutRunnable);
                mWifiConnectHandler.removeCallbacks(mWifiConnectTimeoutRunnable);
                mWifiScanHandler.removeCallbacks(mWifiScanTimeoutRunnable);
                if (mCurrentSetupSetp == 2 || mCurrentSetupSetp == 3 || mCurrentSetupSetp == 4) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBleDisconnectedDialog();
                        }
                    });
                } else if (mSetupType == 5 && mCurrentSetupSetp == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBleDisconnectedDialog();
                        }
                    });
                }
            } else if ("com.teltavio.lollipop.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d("BTLog", "GATTUpdateReceiver: " + action);
                // Discovery starts the subscription chain: updates are enabled on c001 with type
                // 0. Its descriptor-write broadcast then enables c003 with type 1, and that
                // descriptor write triggers a read of c004.
                discoverCharacteristics(mBluetoothLeService.getSupportedGattServices());
                enableCharacteristic(mCharacteristicWifiList, 0);
            } else if ("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_CHANGED".equals(action)) {
                int type = intent.getIntExtra("com.teltavio.lollipop.ble.DATA_TYPE", 0);
                byte[] data = intent.getByteArrayExtra("com.teltavio.lollipop.ble.EXTRA_DATA");
                switch (type) {
                    // In test mode, type 1 changes are ignored. Otherwise, while a list read is
                    // awaited, the scan timeout is cancelled and the list is read; the value comes
                    // back as a type 2 read.
                    case 1:
                        if (AppSettings.getInstance().isTestMode(CameraSetupActivity.this))
                            break;
                        if (mWaitResponseForReadWifiList) {
                            mWifiScanHandler.removeCallbacks(mWifiScanTimeoutRunnable);
                            Log.w("BTLog", "notify data, try to read characteristic");
                            mBluetoothLeService.readCharacteristic(mCharacteristicWifiList);
                        }
                        break;
                    case 3:
                        Log.w("BTLog", "indicate data");
                        // On success at step 4, an open connect-failure dialog is closed, and the
                        // wizard advances if resumed. On failure, the error is shown on the UI
                        // thread, and a non-reconnect camera is deleted, because sendWifiConfig
                        // registered it on the server before the write. The connect timeout is
                        // cancelled in both cases.
                        final BleIndicateResult result = parseIndicateResult(data);
                        if (result.success) {
                            if (mCurrentSetupSetp == 4) {
                                if (mWifiConnectDialog != null && mWifiConnectDialog.isShowing())
                                    mWifiConnectDialog.dismiss();

                                if (mResumed) {
                                    trackWifiEventDetailed("quicksetup_success", "code " + result.code, mSelectedWifi, true);
                                    ProgressHelper.dismiss();
                                    goToNextStep();
                                }
                                // The success event is logged even when paused, although the step
                                // change above only happens while resumed.
                                Analytics.EventTracker.logEvent(CameraSetupActivity.this,
                                        mCamera != null ? mCamera.uid : null, "quicksetup_success", (JSONObject) null);
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleWifiError(result.errorCode);
                                }
                            });

                            if (!isReconnectSetup())
                                deleteCamera();
                        }

                        // Removes the call-backs and messages from Handler.
                        mWifiConnectHandler.removeCallbacks(mWifiConnectTimeoutRunnable);
                        break;
                }
            } else if ("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_READ".equals(action)) {
                int type = intent.getIntExtra("com.teltavio.lollipop.ble.DATA_TYPE", 0);
                byte[] data = intent.getByteArrayExtra("com.teltavio.lollipop.ble.EXTRA_DATA");

                switch (type) {
                    case 5:
                        // An empty parsed address is ignored. If hashing throws, the stack trace
                        // is printed and mHashedMacAddress keeps its earlier value.
                        String address = BleAddressFormatter.parseAddress(data);
                        if (TextUtils.isEmpty(address))
                            break;
                        Log.d(TAG, "READ camera mac address = " + address);
                        cameraMacAddress = address;
                        try {
                            mHashedMacAddress = PreferenceUtils.hashMac(cameraMacAddress);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // A reconnect keeps the camera loaded in onCreate. Other types build a new
                        // one from mSelectedDevice, which reads mHashedMacAddress computed just
                        // above.
                        if (mSetupType != 5) {
                            setCamera(buildCamera(mSelectedDevice));
                        }
                        if (mResumed)
                            goToNextStep();
                        break;
                    case 2:
                        if (AppSettings.getInstance().isTestMode(CameraSetupActivity.this))
                            break;

                        // A list arrived, so the 120 s scan timeout is cancelled. At step 3, the
                        // wizard first moves to the list step; the parsed list is pushed to the
                        // fragment only when the step is 4, and nothing happens while paused.
                        mWifiScanHandler.removeCallbacks(mWifiScanTimeoutRunnable);

                        if (mResumed) {
                            if (mCurrentSetupSetp == 3) {
                                goToNextStep();
                            }
                            Log.w("BTLog", "read wifi data, try to parse wifi list");
                            parseWifiList(data);
                            if (mCurrentSetupSetp == 4)
                                notifyWifiFound();
                        }
                        break;
                    case 4:
                        if (!mResumed)
                            break;

                        Log.w("BTLog", "read indicate result data");
                        // A read of the result characteristic advances the wizard on success at
                        // step 4. Unlike the type 3 indication, a failure here does not delete the
                        // camera.
                        final BleIndicateResult result = parseIndicateResult(data);
                        if (result.success) {
                            if (mCurrentSetupSetp == 4) {
                                trackWifiEvent("quicksetup_start", "code " + result.code, mSelectedWifi);
                                goToNextStep();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleWifiError(result.errorCode);
                                }
                            });
                        }
                        break;
                }
            } else if ("com.teltavio.lollipop.ble.ACTION_WRITE_DATA_SUCCESS".equals(action)) {
                Log.d("BTLog", "Broadcast receive ACTION_WRITE_DATA_SUCCESS");
            } else if ("com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_READ".equals(action)) {
                Log.d("BTLog", "Broadcast receive ACTION_DESCRIPTOR_READ");
            } else if ("com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_WRITE".equals(action)) {
                Log.d("BTLog", "Broadcast receive ACTION_DESCRIPTOR_WRITE");
                String uuid = intent.getStringExtra("com.teltavio.lollipop.ble.CHARACTERISTIC_UUID");
                // Each descriptor-write confirmation triggers the next link of the chain started
                // on service discovery; other UUIDs end the chain.
                if (uuid.startsWith("0000c001")) {
                    enableCharacteristic(mCharacteristicIndicate, 1);
                } else if (uuid.startsWith("0000c003")) {
                    mBluetoothLeService.readCharacteristic(mCharacteristicRead);
                }
            }
        }
    };

    /**
     * These handlers are built while the activity is constructed on the main thread, so their
     * runnables run on the main looper.
     */
    private Handler mWifiConnectHandler = new Handler();
    /**
     * Posted and removed on mWifiScanHandler, not on the handler declared above it; a removal has
     * to use the same handler to take effect.
     */
    private Runnable mWifiScanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "mWifiScanTimeoutRunnable triggered");
            trackEvent("quicksetup_fail", "wifi scan timeout");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWifiScanTimeoutDialog();
                }
            });
        }
    };
    /**
     * Armed for 80 s by sendWifiConfig and cancelled by either indication or by disconnect
     * handling; firing means the camera never reported a result.
     */
    private Runnable mWifiConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "mWifiConnectTimeoutRunnable triggered");
            trackWifiEvent("quicksetup_fail", "wifi connect timeout", mSelectedWifi);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWifiConnectFailedDialog();
                }
            });
        }
    };

    /**
     * Only a true argument arms the 120 s scan timeout and reads the list now. A false argument
     * just clears the flag, so later type 1 notifications are ignored.
     */
    public void readWifiList(boolean wait) {
        mWaitResponseForReadWifiList = wait;
        if (mWaitResponseForReadWifiList) {
            mWifiScanHandler.postDelayed(mWifiScanTimeoutRunnable, 120000L);
            Log.d(TAG, "read wifi list characteristic");
            mBluetoothLeService.readCharacteristic(mCharacteristicWifiList);
        }
    }

    private Handler mBleScanHandler = new Handler();
    private Handler mBleConnectHandler = new Handler();
    private Handler mWifiScanHandler = new Handler();
    /**
     * Removes the scan timeout once a candidate camera is found or the user refuses to enable
     * Bluetooth.
     */
    protected void cancelBleScanTimeout() {
        if (mBleScanHandler != null) {
            Log.d(TAG, "cancel ble scan timeout callback");
            mBleScanHandler.removeCallbacks(mBleScanTimeoutRunnable);
        }
    }

    protected void cancelWifiScanTimeout() {
        if (mWifiScanHandler != null) {
            Log.d(TAG, "cancel wifi scan timeout callback");
            mWifiScanHandler.removeCallbacks(mWifiScanTimeoutRunnable);
        }
    }

    /**
     * Retry budget for GATT reconnects: 1 at start, reset to 1 on every connect, and set to -1 by
     * the step 3 fragment's timeout. Example: connect (1), drop then retry (0), second drop before
     * any reconnect, and no retry is made.
     */
    private int mBleRetryCount = 1;
    /**
     * Retries only with budget left and a bound service. It logs a retry event, asks the service
     * to reconnect and re-arms the 20 s connect timeout in place of any earlier one. Returns
     * whether a retry was started.
     */
    private boolean retryBleConnect() {
        if (mBleRetryCount > 0 && mBluetoothLeService != null) {
            JSONObject eventProperty = new JSONObject();
            try {
                eventProperty.put("content", "ble_retry_connect");
                Analytics.EventTracker.logEvent(this, null, "quicksetup_retry", eventProperty);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mBluetoothLeService.reconnect();
            mBleRetryCount--;
            mBleConnectHandler.removeCallbacks(mBleConnectTimeoutRunnable);
            mBleConnectHandler.postDelayed(mBleConnectTimeoutRunnable, 20000L);
            return true;
        }

        return false;
    }

    /**
     * Fires 120 s after startBleScan unless a candidate was found first. It logs whether GPS is
     * off (API 24+), stops the scan and shows the scan-failed help dialog.
     */
    Runnable mBleScanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "mBleScanTimeoutRunnable triggered");
            trackEvent("quicksetup_fail", "ble scan timeout");
            checkGpsEnabled();
            stopBleScan();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showScanFailedDialog();
                }
            });
        }
    };

    /**
     * Analytics only: on API 24+, it records that GPS was disabled and does not prompt the user.
     */
    private void checkGpsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!PreferenceUtils.isGpsEnabled(CameraSetupActivity.this))
                trackEvent("quicksetup_fail", "disable GPS");
        }
    }

    /**
     * Armed for 20 s by connectDevice and retryBleConnect and cleared on a GATT connect; firing
     * shows the connect-failed dialog, whose button restarts the flow.
     */
    Runnable mBleConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "mBleConnectTimeoutRunnable triggered");

            trackEvent("quicksetup_fail", "ble connect timeout");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBleConnectFailedDialog();
                }
            });
        }
    };

    /**
     * Scans only while the adapter is on; otherwise nothing happens, not even the timeout. A scan
     * clears the found list, arms the 120 s timeout and registers gattReceiver once for all eight
     * service actions. The receiver stays registered until releaseBleResources, so later steps
     * keep receiving GATT broadcasts.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startBleScan(boolean resume) {
        Log.w("BTLog", "startLeScan");
        if (mBluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.startLeScan(legacyScanCallback);
            } else {
                // The scanner is null when the adapter was off during setupBluetooth, so it is
                // fetched here before use.
                if (mLeScanner == null && mBluetoothAdapter != null) {
                    mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    mLeScanner.startScan(scanCallback);
                } else if (mLeScanner != null)
                    mLeScanner.startScan(scanCallback);
            }

            mScanning = true;
            mFoundDevices.clear();
            Log.d(TAG, "post delay message for scan timeout: 120000");
            mBleScanHandler.postDelayed(mBleScanTimeoutRunnable, 120000L);

            if (!mReceiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.teltavio.lollipop.ble.ACTION_GATT_CONNECTED");
                intentFilter.addAction("com.teltavio.lollipop.ble.ACTION_GATT_DISCONNECTED");
                intentFilter.addAction("com.teltavio.lollipop.ble.ACTION_GATT_SERVICES_DISCOVERED");
                intentFilter.addAction("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_READ");
                intentFilter.addAction("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_CHANGED");
                intentFilter.addAction("com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_READ");
                intentFilter.addAction("com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_WRITE");
                intentFilter.addAction("com.teltavio.lollipop.ble.ACTION_WRITE_DATA_SUCCESS");
                registerReceiver(gattReceiver, intentFilter);
                mReceiverRegistered = true;
            }
        }
    }

    /**
     * Stops only a scan this activity started, and only while the adapter is on; with the adapter
     * off, mScanning stays true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopBleScan() {
        if (mScanning && mBluetoothAdapter.isEnabled()) {
            Log.w("BTLog", "stopLeScan, bluetooth adapter is enable");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                mBluetoothAdapter.stopLeScan(legacyScanCallback);
            else
                mLeScanner.stopScan(scanCallback);
            mScanning = false;
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i("BTLog", "onServiceConnected");
            mBluetoothLeService = ((BleConnectService.LocalBinder) service).getService();
            // If the service fails to initialise Bluetooth, the whole wizard closes, since every
            // later step needs it.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i("BTLog", "onServiceDisconnected");
            mBluetoothLeService = null;
        }
    };

    /**
     * Walks every characteristic of every service and keeps the ones whose UUID starts with c001
     * to c004. A later match with the same prefix replaces an earlier one. Null input leaves the
     * fields unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void discoverCharacteristics(List<BluetoothGattService> services) {
        // Loops through available GATT Services.
        if (services == null)
            return;
        for (BluetoothGattService gattService : services) {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas =
                    new ArrayList<BluetoothGattCharacteristic>();

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                String characteristicUuid = gattCharacteristic.getUuid().toString();

                if (characteristicUuid.startsWith("0000c001")) {
                    mCharacteristicWifiList = gattCharacteristic;
                } else if (characteristicUuid.startsWith("0000c002")) {
                    mCharacteristicWifiWrite = gattCharacteristic;
                } else if (characteristicUuid.startsWith("0000c003")) {
                    mCharacteristicIndicate = gattCharacteristic;
                } else if (characteristicUuid.startsWith("0000c004")) {
                    mCharacteristicRead = gattCharacteristic;
                }
            }
        }
    }

    private void enableCharacteristic(BluetoothGattCharacteristic characteristic, int type) {
        // The type is passed through to the service: 0 is used for c001 and 1 for c003.
        mBluetoothLeService.setCharacteristicNotification(characteristic, type, true);
    }

    /**
     * Copies only password, mode, ssid and signal into a new instance, so clearing selection flags
     * on the list entries later does not touch the chosen network.
     */
    public void setSelectedWifi(WifiNetwork wifi) {
        mSelectedWifi = new WifiNetwork();
        mSelectedWifi.password = wifi.password;
        mSelectedWifi.mode = wifi.mode;
        mSelectedWifi.ssid = wifi.ssid;
        mSelectedWifi.signal = wifi.signal;
    }

    /**
     * Writes the Wi-Fi payload to the c002 characteristic and returns silently if it was not
     * discovered. Example: mode 1, ssid Home, password pw and camera uid abc give 01Home, 7F, pw,
     * 7F, abc, 7F, followed by the token and another 7F when the camera supports sessions.
     * getBytes uses the default charset, which is UTF-8 on Android.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeSessionToDevice(String sessionToken) {
        String command;
        if (mCharacteristicWifiWrite == null) {
            return;
        }

        Log.i(TAG, "write data to device: camera Uid = " + mCamera.uid);

        // Fields are separated by 0x7F
        command = String.format("%02X%s%c%s%c%s%c", mSelectedWifi.mode, mSelectedWifi.ssid,
                '\u007f', mSelectedWifi.password, '\u007f',
                mCamera.uid, '\u007f');

        if (mCamera.isSessionSupported())
            command = command + sessionToken + "\u007f";

        byte[] writeData = command.getBytes();
        mCharacteristicWifiWrite.setValue(writeData);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.writeCharacteristic(mCharacteristicWifiWrite);
            // The flag is set only when the service exists, so handleWifiError ignores errors for
            // a payload that was never handed over.
            mWriteDataProcess = true;
        }
    }

    /**
     * Besides parsing, a success stores the camera's internal live URL on mCamera;
     * updateCameraTimezone later sends it to the server.
     */
    private BleIndicateResult parseIndicateResult(byte[] value) {
        BleIndicateResult result = new BleIndicateResult(value);
        if (result.success)
            mCamera.internalLiveUrl = result.internalLiveUrl;

        return result;
    }

    /**
     * Filters and routes each scan hit on the UI thread. The address must start with 16:2D or 3A,
     * ignoring case. A missing name is logged and replaced with a fallback that passes the name
     * check, and the name must carry the expected prefix but not the longer excluded one. A
     * reconnect connects at once when the formatted address matches the stored camera's
     * bluetoothName, ignoring case.
     */
    private void onDeviceScanned(String deviceName, BluetoothDevice device, int rssi) {
        if (!device.getAddress().toUpperCase().startsWith("16:2D") &&
                !device.getAddress().toUpperCase().startsWith("3A"))
            return;

        if (TextUtils.isEmpty(deviceName)) {
            JSONObject eventProperty = new JSONObject();
            try {
                eventProperty.put("device", device.getName());
                eventProperty.put("mac_address", device.getAddress());
                eventProperty.put("reason", "device name is null");
                Analytics.EventTracker.logEvent(this, null, "quicksetup_ble", eventProperty);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            deviceName = "Lollipop-basic";
        }

        if (!TextUtils.isEmpty(deviceName) && deviceName.startsWith("Lollipop") &&
                !deviceName.startsWith("Lollipop-Sensor")) {

            String deviceAddress = BleAddressFormatter.formatAddress(device.getAddress());
            if (mSetupType == 5) {
                Log.d(TAG, "device address = " + deviceAddress + ", mCamera.mBluetoothName = " + mCamera.bluetoothName.toLowerCase());
                if (deviceAddress.toLowerCase().equals(mCamera.bluetoothName.toLowerCase())) {
                    Log.d(TAG, "remove mConnectTimerHandler callbacks: lollipop camera is found");
                    cancelBleScanTimeout();

                    BleDevice bleDevice = new BleDevice(device, deviceName, false);
                    setSelectedDevice(bleDevice);

                    // Initiate connecting camera via Bluetooth directly.
                    Log.w(TAG, "cancel discover bluetooth");
                    stopBleScan();
                    Log.w(TAG, "connect Device");
                    connectDevice(bleDevice);
                }
            } else {

                Log.d("BTLog", "device name = " + deviceName + ", device address = " + deviceAddress + ", rssi = " + rssi);

                // Exact, case-sensitive match against owned cameras, unlike the case-insensitive
                // comparison used for a reconnect.
                if (containsCamera(deviceAddress, mExistingCameras)) {
                    return;
                }

                Log.d(TAG, "remove mConnectTimerHandler callbacks: lollipop camera is found");
                // The timeout is cancelled as soon as one candidate appears, even when
                // addFoundDevice then drops it as a duplicate.
                cancelBleScanTimeout();

                // Add this device to list
                addFoundDevice(new BleDevice(device, deviceName, false));

                // Step 1 tells the scan fragment devices are in view; step 2 refreshes the connect
                // list. At other steps the device is only stored.
                if (mFoundDevices.size() > 0) {
                    if (mCurrentSetupSetp == 1) {
                        Log.d("BTLog", "notifyFindBluetoothDevice()");
                        notifyDeviceFound();
                    } else if (mCurrentSetupSetp == 2)
                        notifyLoginFragment();
                }
            }
        }
    }

    /**
     * Upper-cases the string and puts a colon after each pair of characters except the last.
     * Example: a1b2c3d4e5f6 becomes A1:B2:C3:D4:E5:F6, because the final F6 is followed by end of
     * input and the lookahead rejects it.
     */
    private String formatMacAddress(String macAddress) {
        return macAddress.toUpperCase().replaceAll("..(?!$)", "$0:");
    }

    /**
     * Linear exact-equality search over bluetoothName; every camera in the list needs a non-null
     * bluetoothName.
     */
    private boolean containsCamera(String newMacAddress, ArrayList<LollipopContent.BabyCamera> cameraList) {
        for (int i = 0; i < cameraList.size(); i++) {
            LollipopContent.BabyCamera camera = cameraList.get(i);
            String currentMacAddress = camera.bluetoothName;
            if (currentMacAddress.equals(newMacAddress))
                return true;
        }

        return false;
    }

    /**
     * Always logs the failure, but shows dialogs only while a payload write is in progress. Code 3
     * shows the no-network dialog; the retry dialog that follows then returns at once, because
     * mErrorDialog is already showing. Codes 4, 8 and any others show only the retry dialog.
     */
    private void handleWifiError(String errorCode) {
        trackWifiEvent("quicksetup_fail", "code " + errorCode, mSelectedWifi);
        if (!mWriteDataProcess) {
            return;
        }

        ProgressHelper.dismiss();
        switch (errorCode) {
            case "3":
                showNoNetworkDialog();
                break;
            case "4":
                break;
            case "8":
                break;
        }

        showWifiConnectRetryDialog();
    }

    /**
     * Parses the camera's list into mWifiList, then sorts it with WifiNetwork's natural ordering.
     * Entries with an empty ssid or a signal of 0 are dropped.
     */
    private void parseWifiList(byte[] data) {
        Log.i(TAG, "wifi list = " + new String(data));
        mWifiList.clear();
        // Each entry: byte 1 is the mode digit, bytes 2-3 the hex signal, then the ssid, ended by 0x7F
        int index = 0;
        int fieldPos = 0;
        int ssidStart = 0;
        int signal = 0;
        int mode = 0;
        while (index < data.length) {
            if (data[index] == 127) {
                // Example: the entry bytes A,1,4,f,H,o,m,e,7F give mode 1, signal 0x4f = 79 and
                // ssidStart at the H. The 7F arrives at fieldPos 8, so the length is 4 and the
                // ssid is Home. An entry shorter than four bytes gives a negative length and is
                // skipped.
                int ssidLength = fieldPos - 4;
                if (ssidLength >= 0) {
                    ByteBuffer buffer = ByteBuffer.allocate(ssidLength);
                    buffer.put(data, ssidStart, ssidLength);
                    String ssid = new String(buffer.array());
                    if (!TextUtils.isEmpty(ssid) && signal > 0) {
                        mWifiList.add(new WifiNetwork(ssid, mode, signal, false));
                    }
                }
                index++;
                fieldPos = 0;
                mode = 0;
                continue;
            }
            if (fieldPos == 1) {
                mode = (char) data[index] - 48;
            } else if (fieldPos == 3) {
                String hex = "" + (char) data[index - 1] + (char) data[index];
                // Only lowercase hex is accepted: 4F yields signal 0, so that entry is dropped by
                // the signal check.
                if (hex.matches("[0-9a-f]+")) {
                    signal = Integer.parseInt(hex, 16);
                } else {
                    signal = 0;
                }
            } else if (fieldPos == 4) {
                ssidStart = index;
            }
            index++;
            fieldPos++;
        }
        Collections.sort(mWifiList);
        for (WifiNetwork wifi : mWifiList) {
            Log.d("BTLog", "mode : " + wifi.mode + ", signal : " + wifi.signal + ", ssid : " + wifi.displaySsid);
        }
    }

    public void setOverlayVisible(boolean visible) {
        mOverlayView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseButtonVisible(boolean visible) {
        mCloseButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackButtonVisible(boolean visible) {
        mBackButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The panel height is set to the container's current height before it is shown; before layout,
     * getHeight returns 0.
     */
    public void setBottomPanelVisible(boolean visible) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBottomPanel.getLayoutParams();
        layoutParams.height = mContainerView.getHeight();
        mBottomPanel.setLayoutParams(layoutParams);
        mBottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMessageText(int resid) {
        mMessageText.setText(resid);
    }

    public void setStatusText(int resid) {
        mStatusText.setText(resid);
    }

    /**
     * Pushes the freshly parsed list to the list fragment if it is attached under its tag.
     */
    private void notifyWifiFound() {
        WifiListFragment fragment = (WifiListFragment) getFragmentManager().findFragmentByTag(WifiListFragment.class.getName());
        if (fragment != null) {
            fragment.refreshWifiList();
        }
    }

    /**
     * Picks the first step for the setup type and shows it. Type 1 starts at 0, or at 1 once the
     * user save has finished; type 2 at 6; types 3 and 6 at 0; types 4 and 5 at 1. Other values
     * keep the current step.
     */
    public void initSetupStep() {

        // Set intial step
        switch (mSetupType) {
            case 1:
                if (mParseUserCreated) {
                    mCurrentSetupSetp = 1;
                    setContainerColor(2131100019);
                } else {
                    mCurrentSetupSetp = 0;
                    setContainerColor(2131099675);
                }
                break;
            case 2:
                mCurrentSetupSetp = 6;
                break;
            case 3:
            case 6:
                mCurrentSetupSetp = 0;
                break;
            case 4:
                mCurrentSetupSetp = 1;
                setContainerColor(2131100019);
                break;
            case 5:
                mCurrentSetupSetp = 1;
                setContainerColor(2131100019);
                break;
            default:
                break;
        }

        showStepFragment();
    }

    public void showLoadingDialog() {
        showProgress(getString(2131886316));
    }

    /**
     * Shows a confirm dialog whose positive button leaves the wizard, not a progress spinner;
     * showWifiProgress does the same with another message.
     */
    public void showScanningProgress() {
        showExitDialog(2131886323);
    }

    public void showWifiProgress() {
        showExitDialog(2131886324);
    }

    public void showResetBluetoothProgress() {
        showProgress(getString(2131886930));
    }

    private void setContainerColor(int colorId) {
        mContainerView.setBackgroundColor(getResources().getColor(colorId));
    }

    /**
     * Single-reason event; sendEvent adds the camera MAC and uid.
     */
    private void trackEvent(String event, String eventReason) {
        ContentValues splunkData = new ContentValues();
        splunkData.put("reason", eventReason);
        sendEvent(event, splunkData);
    }

    private void trackWifiEvent(String event, String eventReason, WifiNetwork wifi) {
        trackWifiEventDetailed(event, eventReason, wifi, false);
    }

    /**
     * Adds the camera's and phone's Wi-Fi details. SOID is included only when requested, which
     * happens on the final success event, after the session was created.
     */
    private void trackWifiEventDetailed(String event, String eventReason, WifiNetwork wifi, boolean addSessionObjectId) {
        ContentValues splunkData = buildWifiValues(wifi);
        splunkData.put("reason", eventReason);
        if (addSessionObjectId)
            splunkData.put("SOID", mSessionObjectId);
        sendEvent(event, splunkData);
    }

    /**
     * Adds the camera MAC when known, copying into the caller's values map, then turns the map
     * into JSON properties. The event carries the camera uid or null.
     */
    private void sendEvent(String event, ContentValues values) {
        if (!TextUtils.isEmpty(cameraMacAddress))
            values.put("cameraWifiMac", cameraMacAddress);

        JSONObject eventProperties = new JSONObject();
        try {
            for (String key : values.keySet()) {
                eventProperties.put(key, values.get(key));
            }
            Analytics.EventTracker.logEvent(this, mCamera != null ? mCamera.uid : null, event, eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone's current SSID is always recorded; the camera network's SSID and signal only when
     * one is given.
     */
    private ContentValues buildWifiValues(WifiNetwork wifi) {
        ContentValues values = new ContentValues();
        if (wifi != null) {
            values.put("SSID-Camera", wifi.ssid);
            values.put("Signal", wifi.signal);
        }

        values.put("SSID-Phone", NetworkUtils.ConnectivityChecker.getCurrentSsid(this));

        return values;
    }

    /**
     * Positive button opens the help screen with a fade; dismissing the dialog leaves the wizard
     * where it is.
     */
    protected void showHelpDialog(int descResId) {
        if (isFinishing()) {
            return;
        }

        ConfirmDialog.Builder builder = DialogUtils.createDialog(this, descResId);
        builder.setPositiveButton(2131886491, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CameraSetupHelpActivity.COMPANION.start(CameraSetupActivity.this, 0, 2131886409);
                overridePendingTransition(2130772000, android.R.anim.fade_out);
            }
        });
        builder.create().show();
    }

    /**
     * Tells the scan fragment the adapter state, but only while resumed; onResume covers the
     * paused case.
     */
    private void notifyBleStateChanged(boolean enabled) {
        BluetoothScanFragment bluetoothScanFragment = (BluetoothScanFragment) getFragmentManager().findFragmentByTag(
                BluetoothScanFragment.class.getName());
        if (bluetoothScanFragment != null && mResumed) {
            bluetoothScanFragment.setBluetoothEnabled(enabled);
        }
    }

    private void notifyDeviceFound() {
        BluetoothScanFragment bluetoothScanFragment = (BluetoothScanFragment) getFragmentManager().findFragmentByTag(
                BluetoothScanFragment.class.getName());
        if (bluetoothScanFragment != null && mResumed) {
            bluetoothScanFragment.setScanning(true);
        }
    }

    /**
     * Unlike the scan-fragment notifications, this one does not check mResumed.
     */
    private void notifyLoginFragment() {
        CameraConnectFragment connectFragment = (CameraConnectFragment) getFragmentManager().findFragmentByTag(
                CameraConnectFragment.class.getName());
        if (connectFragment != null) {
            connectFragment.refreshDeviceList();
        }
    }

    /**
     * Stops the scan fragment's scanning state before showing help, so the fragment no longer
     * shows a scan in progress.
     */
    private void showScanFailedDialog() {
        BluetoothScanFragment bluetoothScanFragment = (BluetoothScanFragment) getFragmentManager().findFragmentByTag(
                BluetoothScanFragment.class.getName());
        if (bluetoothScanFragment != null) {
            bluetoothScanFragment.setScanning(false);
        }

        showHelpDialog(2131886296);
    }

    /**
     * Positive button restarts the flow through resetSetupFlow before opening help.
     */
    private void showBleConnectFailedDialog() {
        if (isFinishing())
            return;

        ConfirmDialog.Builder builder = DialogUtils.createDialog(this, 2131886297);
        builder.setPositiveButton(2131886491, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Show help
                resetSetupFlow();
                CameraSetupHelpActivity.COMPANION.start(CameraSetupActivity.this, 0, 2131886373);
                overridePendingTransition(2130772000, android.R.anim.fade_out);
            }
        });
        builder.create().show();
    }

    /**
     * Names the camera when known, else a default label. Both buttons restart the flow; the
     * negative button first deletes a camera registered by this run, except in a reconnect.
     * Tapping outside does not dismiss it.
     */
    private void showBleDisconnectedDialog() {
        dismissProgress();
        if (isFinishing())
            return;

        String label = getResources().getString(2131886469);
        if (mCamera != null && !TextUtils.isEmpty(mCamera.name))
            label = mCamera.name;
        ConfirmDialog.Builder builder = DialogUtils.createDialogBuilder(this, getResources().getString(
                2131886294, label));
        builder.setNegativeButton(2131886373, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isReconnectSetup())
                    deleteCamera();
                resetSetupFlow();
            }
        });
        builder.setPositiveButton(2131886308, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Show help
                CameraSetupHelpActivity.COMPANION.start(CameraSetupActivity.this, 0, 2131886373);
                overridePendingTransition(2130772000, android.R.anim.fade_out);
                resetSetupFlow();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Both buttons delete a camera registered by this run, except in a reconnect. The dialog is
     * kept in mWifiConnectDialog so a late success can close it. The progress spinner is dismissed
     * only after it is shown.
     */
    private void showWifiConnectFailedDialog() {
        if (isFinishing())
            return;

        clearWifiSelection();

        if (isFinishing())
            return;

        ConfirmDialog.Builder builder = DialogUtils.createDialogBuilder(this, getResources().getString(
                2131886330));
        builder.setPositiveButton(2131886308, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Delete camera and show help
                if (!isReconnectSetup())
                    deleteCamera();

                dialogInterface.dismiss();
                CameraSetupHelpActivity.COMPANION.start(CameraSetupActivity.this, 1, 2131886492);
            }
        });
        builder.setNegativeButton(2131886492, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isReconnectSetup())
                    deleteCamera();
            }
        });
        mWifiConnectDialog = builder.create();
        mWifiConnectDialog.show();
        ProgressHelper.dismiss();
    }

    /**
     * Shown at most once at a time, through mErrorDialog. Both buttons bring back the close button
     * and remove the list overlay, and the positive one also opens help. Creating it clears
     * mWriteDataProcess, so further error reports for this payload show nothing.
     */
    private void showWifiConnectRetryDialog() {
        clearWifiSelection();

        if (isFinishing()) {
            return;
        }

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            //if dialog is presenting, don't show again
            return;
        }

        ConfirmDialog.Builder builder = DialogUtils.createDialogBuilder(this, getResources().getString(
                2131886331));
        builder.setPositiveButton(2131886308, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setCloseButtonVisible(true);
                mWifiListFragment.setOverlay(false);
                dialogInterface.dismiss();

                CameraSetupHelpActivity.COMPANION.start(CameraSetupActivity.this, 1, 2131886492);
            }
        });
        builder.setNegativeButton(2131886492, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCloseButtonVisible(true);
                mWifiListFragment.setOverlay(false);
                dialog.dismiss();
            }
        });
        mErrorDialog = builder.create();
        mWriteDataProcess = false;
        mErrorDialog.setCanceledOnTouchOutside(false);
        mErrorDialog.show();
    }

    /**
     * Shares mErrorDialog with the retry dialog, so whichever appears first blocks the other while
     * it is showing.
     */
    private void showNoNetworkDialog() {
        clearWifiSelection();

        if (isFinishing()) {
            return;
        }

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            //if dialog is presenting, don't show again
            return;
        }

        ConfirmDialog.Builder builder = DialogUtils.createDialogBuilder(this, getResources().getString(
                2131886342));
        builder.setPositiveButton(2131886492, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setCloseButtonVisible(true);
                mWifiListFragment.setOverlay(false);
                dialogInterface.dismiss();
            }
        });
        mErrorDialog = builder.create();
        mWriteDataProcess = false;
        mErrorDialog.setCanceledOnTouchOutside(false);
        mErrorDialog.show();
    }

    /**
     * Tells the step 3 fragment about the timeout before offering help.
     */
    private void showWifiScanTimeoutDialog() {
        if (isFinishing())
            return;

        CameraBleConnectFragment connectFragment = (CameraBleConnectFragment) getFragmentManager().findFragmentByTag(
                CameraBleConnectFragment.class.getName());
        if (connectFragment != null) {
            connectFragment.onScanTimeout();
        }

        ConfirmDialog.Builder builder = DialogUtils.createDialog(this, 2131886344);

        builder.setPositiveButton(2131886491, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Show help
                CameraSetupHelpActivity.COMPANION.start(CameraSetupActivity.this, 1, 2131886409);
                overridePendingTransition(2130772000, android.R.anim.fade_out);
            }
        });
        builder.create().show();
    }

    /**
     * Commits the replace, and if the state is already saved and commit throws
     * IllegalStateException, rebuilds the same transaction and commits allowing state loss, so a
     * step change from a late callback still happens.
     */
    private void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (addToBackStack)
            transaction.addToBackStack(null);
        try {
            transaction.replace(2131362040, fragment, tag).commit();
        } catch (IllegalStateException e) {
            FragmentTransaction fallback = getFragmentManager().beginTransaction();
            if (addToBackStack)
                fallback.addToBackStack(null);
            fallback.replace(2131362040, fragment, tag).commitAllowingStateLoss();
        }
        Log.i(TAG, "showFragment: " + tag);
    }

    /**
     * Can run twice, at step 4 and again in onDestroy, because the flags stop a second unregister
     * or unbind. Does nothing when the device lacks Bluetooth, matching setupBluetooth, which then
     * registered nothing.
     */
    private void releaseBleResources() {
        if (PreferenceUtils.isBluetoothSupported(this)) {
            stopBleScan();
            if (mReceiverRegistered) {
                unregisterReceiver(gattReceiver);
                mReceiverRegistered = false;
            }
            if (mServiceBound && mServiceConnection != null) {
                Log.w(TAG, "unbindService()");
                unbindService(mServiceConnection);
                mServiceBound = false;
            }
            mBluetoothLeService = null;
        }
    }

    /**
     * Crops to the size given by two dimension resources, using request code 4. When no crop
     * intent can be built, the source image is handed on uncropped.
     */
    private void cropPhoto(final Uri srcImageUri) {
        int width = (int) (getResources().getDimension(2131165653));
        int height = (int) (getResources().getDimension(2131165652));

        Log.d(TAG, "srcImageUri: " + srcImageUri.toString());

        Intent cropIntent = ImageIntentHelper.createCropIntent(this, srcImageUri, width, height,
                ImageIntentHelper.createTempUri());
        if (cropIntent != null) {
            startActivityForResult(cropIntent, 4);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleCroppedImage(srcImageUri);
                }
            });
        }
    }

    /**
     * Forwards a cropped image only at step 0 (account) or step 6 (baby), the steps that take
     * pictures.
     */
    private void handleCroppedImage(Uri cropUri) {
        if (mCurrentSetupSetp == 6 || mCurrentSetupSetp == 0) {
            String tag = getCurrentFragmentClassName();
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof SetupStepFragment) {
                SetupStepFragment stepFragment = (SetupStepFragment) fragment;
                stepFragment.onImageCropped(cropUri);
            } else {
                Log.w(TAG, "Fragment can not handle notifyImageCropped");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 5 is forwarded to the scan fragment whatever the result code; the fragment must
        // be attached.
        if (requestCode == 5) {
            Fragment result = getFragmentManager().findFragmentByTag(BluetoothScanFragment.class.getName());
            result.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode != RESULT_OK) {
            // A refused Bluetooth enable is shown as a failed scan, and the scan timeout is
            // cancelled so the dialog does not appear twice.
            if (requestCode == 1) {
                // User rejects turn on bluetooth
                showScanFailedDialog();
                cancelBleScanTimeout();
            }
            return;
        }

        switch (requestCode) {
            case 1:
                boolean enabled = false;
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    enabled = true;
                }

                BluetoothScanFragment bluetoothScanFragment = (BluetoothScanFragment) getFragmentManager().findFragmentByTag(
                        BluetoothScanFragment.class.getName());
                bluetoothScanFragment.setBluetoothEnabled(enabled);
                break;
            case 4:
                Log.d(TAG, "onActivityResult REQUEST_CODE_CROP_PHOTO");
                Uri cropUri = ImageIntentHelper.getCroppedUri(this);
                handleCroppedImage(cropUri);
                ImageIntentHelper.clearCropState();
                break;
            case 2:
                // A gallery pick is first downloaded to a local URI by the helper, then cropped.
                ImageIntentHelper.downloadImage(this, data.getData(),
                        new ImageIntentHelper.ImageDownloadCallback() {
                            @Override
                            public void onImageDownloaded(Uri imageUri) {
                                if (imageUri != null)
                                    cropPhoto(imageUri);
                                else
                                    Log.e(TAG, "Can not download file.");
                            }
                        });

                break;
            case 3:
                final Uri cameraUri = ImageIntentHelper.getCapturedUri(this);
                cropPhoto(cameraUri);
                break;
        }
    }

    /**
     * Connects by address and arms the 20 s connect timeout, which a GATT connect broadcast
     * cancels. A device without a BluetoothDevice is ignored.
     */
    public void connectDevice(BleDevice item) {
        if (item.device == null) {
            Log.e("BTLog", "connectDevice item is null");
            return;
        }
        Log.d("BTLog", "connect ble device: name = " + item.name + ", address = " + item.device.getAddress());
        mBluetoothLeService.connect(item.device.getAddress());
        mBleConnectHandler.postDelayed(mBleConnectTimeoutRunnable, 20000L);
    }

    public void setBabyPicturePath(String path) {
        mMideNixImagePath = path;
    }

    /**
     * continueSaveFlow reads both: the picture path picks the first stage and uploadPicture reads
     * the file.
     */
    public void setAccount(LollipopContent.Account account, String picturePath) {
        mAccount = account;
        mAccountPicturePath = picturePath;
    }

    public void setCamera(LollipopContent.BabyCamera camera) {
        mCamera = camera;
    }

    public void setBaby(LollipopContent.Baby baby) {
        mBaby = baby;
    }

    /**
     * Types 1 and 6 restart the main screen on a cleared task with intent type 1. Type 3 returns
     * RESULT_OK to its caller. Every other type simply finishes.
     */
    private void exitToMain() {
        Intent mainIntent = new Intent(CameraSetupActivity.this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        switch (mSetupType) {
            case 1:
            case 6:
                mainIntent.putExtra("MainActivity.intent_type", 1);
                startActivity(mainIntent);
                finish();
                break;

            case 3:
                setResult(RESULT_OK);
                finish();
                break;

            default:
                finish();
        }
    }

    /**
     * Returns null outside 0 to 6; fragment lookups then find nothing and fall back to default
     * handling.
     */
    private String getCurrentFragmentClassName() {
        String clsName = null;

        switch (mCurrentSetupSetp) {
            case 0:
                clsName = SetupWelcomeFragment.class.getName();
                break;
            case 1:
                clsName = BluetoothScanFragment.class.getName();
                break;
            case 2:
                clsName = CameraConnectFragment.class.getName();
                break;
            case 3:
                clsName = CameraBleConnectFragment.class.getName();
                break;
            case 4:
                clsName = WifiListFragment.class.getName();
                break;
            case 5:
                clsName = CameraSettingsFragment.class.getName();
                break;
            case 6:
                clsName = BabyInfoFragment.class.getName();
                break;
            default:
                break;
        }

        return clsName;
    }

    /**
     * Posts to the UI thread so callbacks on other threads can show the spinner.
     */
    public void showProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressHelper.show(CameraSetupActivity.this, message);
            }
        });
    }

    public void dismissProgress() {
        ProgressHelper.dismiss();
    }

    /**
     * Restarts saving from the first stage of the flow for the current step: the account chain at
     * step 0 and the baby chain at step 6.
     */
    public void restartSaving() {
        mSaveStep = 0;
        if (mCurrentSetupSetp == 0) {
            continueSaveFlow();
        } else if (mCurrentSetupSetp == 6) {
            resumeSaveFlow();
        }
    }

    /**
     * Runs the account part of the save chain. Example without a picture: 0 becomes 2,
     * saveParseUser runs, and its callback sets 3 and calls back here. That marks the user
     * created, closes the spinner, advances the wizard and, for type 1, sets 4 so saveCamera may
     * run next.
     */
    public void continueSaveFlow() {
        showLoadingDialog();
        if (mSaveStep == 0) {
            mSaveStep = mAccountPicturePath == null ? 2 : 1;
        }
        if (mSaveStep == 1) {
            uploadPicture();
        } else if (mSaveStep == 2) {
            saveParseUser();
        } else if (mSaveStep == 3) {
            mParseUserCreated = true;
            dismissProgress();
            goToNextStep();
            if (mSetupType == 1)
                mSaveStep = 4;
        }
    }

    /**
     * Runs the baby part of the chain; 0 or 5 becomes 6 with a picture and 7 without. Stage 7
     * updates an existing baby by uid or fills in the one created with the camera.
     */
    public void resumeSaveFlow() {
        showLoadingDialog();

        if (mSaveStep == 0 || mSaveStep == 5) {
            mSaveStep = mMideNixImagePath == null ? 7 : 6;
        }

        if (mSaveStep == 6) {
            uploadPicture();
        } else if (mSaveStep == 7) {
            if (mBaby.uid != null) {
                updateBabyOnServer();
            } else {
                createBabyOnServer();
            }
        }
    }

    /**
     * The retry button repeats the stage held in mSaveStep; stages 3, 5 and 8 have nothing to
     * retry. Cancel just closes the dialog.
     */
    public void showSaveErrorDialog() {
        dismissProgress();
        if (isFinishing())
            return;

        ConfirmDialog.Builder builder = DialogUtils.createDialog(this, 2131886315);
        builder.setPositiveButton(2131886492, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (mSaveStep) {
                    case 1:
                        continueSaveFlow();
                        break;
                    case 2:
                        continueSaveFlow();
                        break;
                    case 4:
                        saveCamera();
                        break;
                    case 6:
                        uploadPicture();
                        break;
                    case 7:
                        if (mBaby != null) {
                            if (mBaby.uid != null) {
                                updateBabyOnServer();
                            } else {
                                createBabyOnServer();
                            }
                        }
                        break;
                }
            }
        });
        builder.setNegativeButton(2131886486, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    /**
     * Creates a session token for the camera and writes it to the device.
     */
    private void createSessionToken() {
        Map<String, Object> cameraParams = new HashMap<>();
        cameraParams.put("type", "camera");
        // Both values are cleared first, so a failed request does not leave the previous session
        // to be written or reported.
        mSessionObjectId = "";
        mSessionToken = "";
        if (!TextUtils.isEmpty(mCamera.uid))
            cameraParams.put("camera_id", mCamera.uid);
        ApiClient.getInstance(this).createSessionToken(cameraParams, new ParseResultCallback() {
            @Override
            public void onApiCompleted(String functionName, Object result) {
                Log.d(TAG, "createSessionTokenForCamera onApiCompleted");
                if ("createSessionToken".equals(functionName) && result != null) {
                    JSONObject sessionTokenResp = (JSONObject) result;
                    if (ApiResponseParser.getError(sessionTokenResp) != null) {
                        Log.e(TAG, "Restful error!!!");
                    } else {
                        mSessionToken = sessionTokenResp.optString(ApiConstants.SESSION_TOKEN);
                        mSessionObjectId = sessionTokenResp.optString("objectId");
                        // An answer missing either value throws IllegalStateException from the
                        // callback instead of writing anything to the device.
                        if (mSessionToken.isEmpty() || mSessionObjectId.isEmpty()) {
                            throw new IllegalStateException("Create session failed: " + mCamera.uid + ", parse response: " + sessionTokenResp.toString());
                        }
                        writeSessionToDevice(mSessionToken);
                    }
                }
            }

            @Override
            public void onApiError(String functionName, VolleyError error) {
                Log.d(TAG, "createSessionTokenForCamera onApiError");
            }
        });
    }

    /**
     * Reports the bind for the step number given, sending the hash MAC and current session token.
     * Results are only logged, and nothing waits for them.
     */
    private void bindCamera(int step) {
        if (mCamera == null)
            return;

        ApiClient.getInstance(this).callOnBindCamera(mCamera.hashMac, step, mSessionToken,
                new ParseResultCallback() {
                    @Override
                    public void onApiCompleted(String functionName, Object result) {
                        Log.d(TAG, "callOnBindCamera successfully");
                    }

                    @Override
                    public void onApiError(String functionName, VolleyError error) {
                        Log.e(TAG, "callOnBindCamera fail");
                    }
                });
    }

    /**
     * Sends the timezone only when it differs from the stored one, but always sends the internal
     * live URL. On success, the local row gets the timezone and an RTSP URL built from the uid and
     * that URL. mCamera.timezone must be non-null.
     */
    private void updateCameraTimezone() {
        final String timezone = TimeZone.getDefault().getID();

        Map<String, Object> params = new HashMap<>();

        if (!mCamera.timezone.equals(timezone)) {
            params.put("timezone", timezone);
        }

        params.put("internal_live_url", mCamera.internalLiveUrl);
        ApiClient.getInstance(this).updateCamera(mCamera.uid, params, new ParseResultCallback() {
            @Override
            public void onApiCompleted(String functionName, Object result) {
                JSONObject cameraJson = (JSONObject) result;
                if (ApiResponseParser.getError(cameraJson) != null) {
                    Log.e(TAG, "updateCameraTimezoneAndLiveUrlToParse error = " + cameraJson.toString());
                } else {
                    ContentValues cameraValues = new ContentValues();
                    cameraValues.put("timezone", timezone);
                    cameraValues.put("internal_live_url", RtspUrlBuilder.buildRtspUrl(mCamera.uid, mCamera.internalLiveUrl));
                    getContentResolver().update(LollipopContent.BabyCamera.CONTENT_URI, cameraValues, "uid=?", new String[]{mCamera.uid});
                }
            }

            @Override
            public void onApiError(String functionName, VolleyError error) {
            }
        });
    }

    /**
     * Registers the camera, with baby_mode 1 and the hashed MAC, and chains straight into
     * createSessionToken. Any error, from the response or the transport, shows the save error
     * dialog.
     */
    private void createCameraOnServer() {
        Map<String, Object> cameraParams = new HashMap<>();
        cameraParams.put("name", mCamera.name);
        cameraParams.put("timezone", mCamera.timezone);
        cameraParams.put("bluetooth_name", mCamera.bluetoothName);
        cameraParams.put("hash_mac", mHashedMacAddress);
        cameraParams.put("baby_mode", 1);
        cameraParams.put("model", mCamera.modelName);
        ApiClient.getInstance(this).createCamera(cameraParams, new ParseResultCallback() {
            @Override
            public void onApiCompleted(String functionName, Object result) {
                if ("createCamera".equals(functionName) && result != null) {
                    JSONObject cameraCreateResp = (JSONObject) result;
                    if (ApiResponseParser.getError(cameraCreateResp) != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSaveErrorDialog();
                            }
                        });
                        Log.e(TAG, "error = " + cameraCreateResp.toString());
                    } else {
                        // id -1 means no local row backs this object yet.
                        mCamera.id = -1L;

                        // The result object carries the new camera id and an array of baby ids;
                        // the first one is kept for createBabyOnServer. Stage 5 lets
                        // resumeSaveFlow start the baby chain.
                        JSONObject createResult = cameraCreateResp.optJSONObject(ApiConstants.RESULT);
                        mCamera.uid = createResult.optString("cameraId");
                        JSONArray babyIds = createResult.optJSONArray("babyIds");
                        mNewBabyObjectId = babyIds.optString(0);
                        mCamera.createdAt = new Date().getTime();
                        mSaveStep = 5;

                        Log.d(TAG, "created camera uid = " + mCamera.uid + ", baby uid = " + mNewBabyObjectId);

                        createSessionToken();
                    }
                }
            }

            @Override
            public void onApiError(String functionName, VolleyError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSaveErrorDialog();
                    }
                });
            }
        });
    }

    /**
     * Sends name, birthday, gender and, when set, the picture as a Parse file reference object.
     * Success mirrors the fields locally, sets stage 8 and advances the wizard; failure shows the
     * retry dialog.
     */
    private void updateBabyOnServer() {
        Map<String, Object> params = new HashMap<>();
        params.put("baby_name", mBaby.name);
        params.put("baby_birthday", mBaby.birthday);
        params.put("baby_gender", mBaby.gender);

        if (!TextUtils.isEmpty(mBaby.picture)) {
            JSONObject imageParam = new JSONObject();
            try {
                imageParam
                        .put("__type", "File")
                        .put("name", FileUtils.getFileName(mBaby.picture))
                        .put("url", mBaby.picture);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            params.put("baby_picture_file", imageParam);
        }

        ParseResultCallback updateBabyApiListener = new ParseResultCallback() {
            @Override
            public void onApiCompleted(String functionName, Object result) {
                if (ApiResponseParser.getError((JSONObject) result) != null) {
                    Log.e(TAG, "Restful error!!!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSaveErrorDialog();
                        }
                    });
                } else {
                    saveBabyLocally();
                    mSaveStep = 8;
                    dismissProgress();
                    goToNextStep();
                }
            }

            @Override
            public void onApiError(String functionName, VolleyError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSaveErrorDialog();
                    }
                });
            }
        };

        ApiClient.getInstance(this).updateBaby(mBaby.uid, params, updateBabyApiListener);
    }

    /**
     * Note: This method is called when we create a new baby thru updating baby profile at very first time.
     */
    private void createBabyOnServer() {
        Map<String, Object> params = new HashMap<>();
        params.put("baby_name", mBaby.name);
        params.put("baby_birthday", mBaby.birthday);
        params.put("baby_gender", mBaby.gender);

        if (!TextUtils.isEmpty(mBaby.picture)) {
            JSONObject imageParam = new JSONObject();
            try {
                imageParam.put("__type", "File")
                        .put("name", FileUtils.getFileName(mBaby.picture))
                        .put("url", mBaby.picture);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            params.put("baby_picture_file", imageParam);
        }

        // Fills in the baby created together with the camera rather than inserting a new one; on
        // success that id becomes mBaby.uid so saveBabyLocally can find the row.
        ApiClient.getInstance(this).updateBaby(mNewBabyObjectId, params, new ParseResultCallback() {
            @Override
            public void onApiCompleted(String functionName, Object result) {
                JSONObject babyObject = (JSONObject) result;
                if (ApiResponseParser.getError(babyObject) != null) {
                    Log.e(TAG, "update Baby Data error = " + babyObject.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSaveErrorDialog();
                        }
                    });
                } else {
                    mBaby.uid = mNewBabyObjectId;
                    saveBabyLocally();
                    mSaveStep = 8;
                    dismissProgress();
                    goToNextStep();
                }
            }

            @Override
            public void onApiError(String functionName, VolleyError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSaveErrorDialog();
                    }
                });
            }
        });
    }

    /**
     * Updates the local baby row matched by uid; the picture column is written only when a URL is
     * set.
     */
    private void saveBabyLocally() {
        // Save baby name, birthday, gender and photo
        ContentValues babyValues = new ContentValues();
        babyValues.put("baby_name", mBaby.name);
        babyValues.put("baby_birthday", mBaby.birthday);
        babyValues.put("baby_gender", mBaby.gender);
        if (mBaby.picture != null)
            babyValues.put("baby_picture", mBaby.picture);
        updateBabyRecord(babyValues, mBaby.uid);
    }

    /**
     * Updates the local account row matched by uid; the picture column is written only when a URL
     * is set.
     */
    private void saveAccountLocally(String userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", mAccount.name);
        if (mAccount.picture != null)
            contentValues.put("picture", mAccount.picture);
        updateAccountRecord(contentValues, userId);
    }

    private void updateAccountRecord(ContentValues values, String userId) {
        getContentResolver().update(LollipopContent.Account.CONTENT_URI, values, "uid=?", new String[]{userId});
    }

    private void updateBabyRecord(ContentValues values, String babyId) {
        getContentResolver().update(LollipopContent.Baby.CONTENT_URI, values, "uid=?", new String[]{babyId});
    }

    /**
     * Unselects every network and redraws the list; mWifiListFragment must have been created at
     * step 4.
     */
    private void clearWifiSelection() {
        for (WifiNetwork wifi : mWifiList) {
            wifi.selected = false;
        }
        mWifiListFragment.getAdapter().notifyDataSetChanged();
    }

    private void clearSetupData() {
        if (mSetupType != 5 && mSetupType != 2) {
            // Clear camera and baby; the account is kept
            mCamera = null;
            mBaby = null;
            mMideNixImagePath = null;
        }
    }

    /**
     * Sets the name and, when uploaded, the picture reference on the current Parse user, then
     * saves in the background. Returns at once when there is no current user.
     */
    private void saveParseUser() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null)
            return;

        currentUser.put("name", mAccount.name);

        if (!TextUtils.isEmpty(mAccount.picture)) {
            JSONObject imageParam = new JSONObject();
            try {
                imageParam
                        .put("__type", "File")
                        .put("name", FileUtils.getFileName(mAccount.picture))
                        .put("url", mAccount.picture);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            currentUser.put("picture_file", imageParam);
        }

        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Success stores the account locally and moves the chain to stage 3. Failure shows
                // the retry dialog and passes the exception to the shared Parse error handler.
                if (e == null) {
                    saveAccountLocally(mAccount.uid);
                    mSaveStep = 3;
                    continueSaveFlow();
                } else {
                    // Show error dialog
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSaveErrorDialog();
                        }
                    });

                    ParseErrorHandler.handleParseError(CameraSetupActivity.this, e);
                }
            }
        });
    }

    /**
     * Types 4 and 5 leave the wizard. Type 1 drops the camera and baby, shows its first step again
     * and resets the save stage to 4 or 0, depending on whether the user was already saved. Other
     * types are left unchanged.
     */
    private void resetSetupFlow() {
        if (mSetupType == 5 || mSetupType == 4) {
            exitToMain();
        } else if (mSetupType == 1) {
            clearSetupData();
            initSetupStep();
            if (mParseUserCreated) {
                mSaveStep = 4;
            } else {
                mSaveStep = 0;
            }
        }
    }

    /**
     * Shows a spinner, requests location permission and turns Bluetooth off. Message 100, sent 5 s
     * later, closes the spinner and asks to turn it back on.
     */
    private void resetBluetooth() {
        showProgress(getString(2131886930));
        requestLocationPermission();
        if (mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.disable();
        mMessageHandler.sendEmptyMessageDelayed(100, 5000L);

        trackEvent("quicksetup_ble", "reset bluetooth");
    }

    /**
     * Replaces any earlier reset dialog. Cancel or the back key sets mResetBlePending, so onResume
     * reports the adapter state; confirming runs resetBluetooth. The caller's dismiss listener is
     * attached to the new dialog.
     */
    public void showResetBleDialog(final DialogInterface.OnDismissListener onDismissListener) {
        if (isFinishing())
            return;

        mResetBlePending = false;

        ConfirmDialog.Builder builder = DialogUtils.createDialogBuilder(this, getString(2131886314));
        builder.setNegativeButton(getString(2131886486), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mResetBlePending = true;
            }
        });
        builder.setPositiveButton(getString(2131886491), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mResetBlePending = false;
                resetBluetooth();
                dialogInterface.dismiss();
            }
        });

        dismissResetBleDialog();
        mResetBleDialog = builder.create();
        mResetBleDialog.setCanceledOnTouchOutside(false);
        mResetBleDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    mResetBlePending = true;
                return false;
            }
        });
        mResetBleDialog.setOnDismissListener(onDismissListener);
        mResetBleDialog.show();
    }

    /**
     * Returns whether Bluetooth is on right now. When it is off, it shows a spinner and, after 1
     * s, asks the user to enable it; the caller gets false at once.
     */
    public boolean ensureBluetoothEnabled() {
        boolean enabled = false;
        if (mBluetoothAdapter != null) {
            enabled = mBluetoothAdapter.isEnabled();
            if (!enabled) {
                showResetBluetoothProgress();
                mMessageHandler.sendEmptyMessageDelayed(100, 1000L);
            }
        }

        return enabled;
    }

    /**
     * True while the user has put off the reset dialog; onResume then refreshes the scan
     * fragment's Bluetooth state.
     */
    private boolean mResetBlePending = false;

    /**
     * Delayed messages from resetBluetooth and ensureBluetoothEnabled arrive here; they are
     * ignored once the activity is finishing.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing())
                return;

            // Message 100: ask the user to turn Bluetooth back on
            if (msg.what == 100) {
                dismissProgress();
                requestEnableBluetooth();
            }
        }
    }

    private MessageHandler mMessageHandler = new MessageHandler();

    /**
     * Closing the dialog from code also clears the pending flag, so onResume does not treat it as
     * put off.
     */
    private void dismissResetBleDialog() {
        if (mResetBleDialog != null && mResetBleDialog.isShowing()) {
            mResetBlePending = false;
            mResetBleDialog.dismiss();
        }
    }

    /**
     * Adds a device only if no listed device and no stored camera has the same bluetoothName; the
     * comparison is exact.
     */
    private void addFoundDevice(BleDevice bleDevice) {
        // Check if device already exists in new list
        for (BleDevice device : mFoundDevices) {
            if (device.bluetoothName.equals(bleDevice.bluetoothName)) {
                return;
            }
        }

        // Check if device already exists in old list
        for (String deviceName : mSavedBluetoothNames) {
            if (deviceName.equals(bleDevice.bluetoothName)) {
                return;
            }
        }

        mFoundDevices.add(bleDevice);
    }

    /**
     * Builds an unsaved camera from the scan hit: formatted MAC as bluetoothName, the device's
     * name and model, the phone's timezone, the hash computed just before, and the current Parse
     * user's id, or an empty string without one.
     */
    private LollipopContent.BabyCamera buildCamera(BleDevice device) {
        String cameraMac = BleAddressFormatter.formatAddress(device.device.getAddress());
        LollipopContent.BabyCamera camera = new LollipopContent.BabyCamera();
        ParseObject parentUser = ParseUser.getCurrentUser();
        String userId = parentUser != null ? parentUser.getObjectId() : "";
        camera.userId = userId;
        camera.name = device.name;
        camera.modelName = device.modelName;
        camera.timezone = TimeZone.getDefault().getID();
        camera.bluetoothName = cameraMac;
        camera.hashMac = mHashedMacAddress;
        Log.w(TAG, "createCamera model name = " + camera.modelName);
        return camera;
    }

    /**
     * Request code 3 is handled in onActivityResult by cropping the captured image; a toast
     * appears when no camera intent can be built.
     */
    public void openCamera() {
        Intent cameraIntent = ImageIntentHelper.createCameraIntent(this);
        if (cameraIntent != null)
            startActivityForResult(cameraIntent, 3);
        else
            ToastHolder.showToast(this, 2131886410);
    }

    /**
     * Request code 2 is handled in onActivityResult by downloading the picked image and cropping
     * it.
     */
    public void openGallery() {
        Intent galleryIntent = ImageIntentHelper.createGalleryIntent();
        startActivityForResult(galleryIntent, 2);
    }

    /**
     * The positive button leaves the wizard through exitToMain; the negative one only closes the
     * dialog.
     */
    private void showExitDialog(int resId) {
        if (isFinishing())
            return;
        ConfirmDialog.Builder builder = DialogUtils.createDialog(this, resId);
        builder.setPositiveButton(2131886491, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exitToMain();
            }
        });
        builder.setNegativeButton(2131886486, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

}
