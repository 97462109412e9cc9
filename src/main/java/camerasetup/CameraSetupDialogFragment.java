package camerasetup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import app.camera.dialog.DispatchListener;
import app.camera.dialog.MultiCallback;
import app.listeners.ViewClickHandler;
import app.melvavex.ViewActionClickListener;
import callbacks.ListenerDispatcher;
import com.google.android.material.snackbar.Snackbar;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import com.teltavio.lollipop.databinding.CameraSetupStateBinding;

/**
 * Welcome step of camera setup. It walks the user through the help steps (close to Wi-Fi, power
 * on, search) with one button, asks for the location and Bluetooth permissions the scan needs, and
 * starts the BLE scan; the scan callback reports a found camera through setDeviceFound.
 */
public class CameraSetupDialogFragment extends BaseSetupFragment {

    // Runtime permissions the BLE scan needs from Android 12 on.
    public static final String[] BLUETOOTH_PERMISSIONS = new String[]{
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
    // The permission the scan needs before Android 12.
    public static final String[] ITEMS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    // Scanning stops after this long without finding the camera.
    private static final long SCAN_TIMEOUT_MS = 30000L;

    public enum SetupHelpAction {
        CONNECT_TO_WIFI,
        CLOSE_TO_WIFI,
        CONNECT_POWER,
        SEARCH_CAMERA,
        SEARCH_FAILED,
        GET_HELP
    }

    public SetupHelpAction setupAction = SetupHelpAction.CONNECT_TO_WIFI;
    public CameraSetupStateBinding setupState;
    public LocationManager locationManager;
    public BluetoothAdapter bluetoothAdapter;
    // Registered while the fragment is constructed, as result launchers must be.
    public final ActivityResultLauncher<String> locationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new MultiCallback(this, 3));
    public final ActivityResultLauncher<String[]> bluetoothPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ListenerDispatcher(this, 5));
    public final ActivityResultLauncher<Intent> enableBluetoothLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DispatchListener(this, 6));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupState = CameraSetupStateBinding.inflate(inflater, container, false);
        return setupState.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        // The button walks through the steps; the help link shows the help step.
        setupState.button.setOnClickListener(new ViewActionClickListener(this, setupState, 3));
        setupState.help.setOnClickListener(new ViewClickHandler(this, 17));
        setHelpAction(setupState, setupAction);
    }

    @Override
    public void onDestroyView() {
        stopScan();
        setupState = null;
        super.onDestroyView();
    }

    /**
     * Shows the given step. SEARCH_CAMERA also starts the BLE scan, which ends in setDeviceFound
     * or, on the activity's timeout, in setRetryEnabled(false).
     */
    public void setHelpAction(CameraSetupStateBinding state, SetupHelpAction action) {
        setupAction = action;
        int title;
        int message;
        int button;
        switch (action) {
            case CLOSE_TO_WIFI:
                title = R.string.glue_setup_close_to_wifi_title;
                message = R.string.glue_setup_close_to_wifi_message;
                button = R.string.glue_setup_next;
                break;
            case CONNECT_POWER:
                title = R.string.glue_setup_connect_power_title;
                message = R.string.glue_setup_connect_power_message;
                button = R.string.glue_setup_next;
                break;
            case SEARCH_CAMERA:
                title = R.string.glue_setup_search_title;
                message = R.string.glue_setup_search_message;
                button = R.string.glue_setup_retry;
                break;
            case SEARCH_FAILED:
                title = R.string.glue_setup_search_failed_title;
                message = R.string.camera_setup_scan_camera_failed;
                button = R.string.glue_setup_retry;
                break;
            case GET_HELP:
                title = R.string.glue_setup_help_title;
                message = R.string.glue_setup_help_message;
                button = R.string.glue_setup_retry;
                break;
            default:
                title = R.string.glue_setup_connect_to_wifi_title;
                message = R.string.glue_setup_connect_to_wifi_message;
                button = R.string.glue_setup_next;
                break;
        }
        state.title.setText(title);
        state.message.setText(message);
        state.button.setText(button);
        boolean searching = action == SetupHelpAction.SEARCH_CAMERA;
        state.progress.setVisibility(searching ? View.VISIBLE : View.GONE);
        state.button.setEnabled(!searching);
        if (searching) {
            startScan();
        } else {
            stopScan();
        }
    }

    // The activity's scanner reports results to its scan callback.
    private void startScan() {
        CameraSetupActivity activity = setupActivity;
        if (activity == null || activity.leScanner == null || activity.scanCallback == null) {
            return;
        }
        activity.scanResults.clear();
        activity.scanStartTime = System.currentTimeMillis();
        activity.leScanner.startScan(activity.scanCallback);
        activity.timeoutHandler.postDelayed(activity.scanTimeoutTask, SCAN_TIMEOUT_MS);
    }

    private void stopScan() {
        CameraSetupActivity activity = setupActivity;
        if (activity != null && activity.leScanner != null && activity.scanCallback != null) {
            activity.stopBleScan();
        }
    }

    // A found camera moves setup on to the device list.
    public void setDeviceFound(boolean found) {
        if (found && setupActivity != null && setupAction == SetupHelpAction.SEARCH_CAMERA) {
            setupActivity.stopBleScan();
            setupActivity.advanceSetupStep();
        }
    }

    // After a scan timeout the step shows the failure and lets the user search again.
    public void setRetryEnabled(boolean enabled) {
        if (setupState == null) {
            return;
        }
        if (!enabled) {
            setHelpAction(setupState, SetupHelpAction.SEARCH_FAILED);
        }
        setupState.button.setEnabled(true);
    }

    public void showMessage(String message, RetryListener listener) {
        View view = getView();
        if (view == null) {
            return;
        }
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(R.string.glue_setup_retry, listener).show();
    }

    public void showPermissionDialog(String message, OpenSettingsAction action) {
        new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.glue_setup_open_settings, action)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Asks for the location permission again after it was denied.
    public static final class RetryListener implements View.OnClickListener {
        public final CameraSetupDialogFragment fragment;

        public RetryListener(CameraSetupDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.locationPermissionLauncher.launch(ITEMS[0]);
        }
    }

    // Opens this app's system settings page, where denied permissions can be granted.
    public static final class OpenSettingsAction implements DialogInterface.OnClickListener {
        public final CameraSetupDialogFragment fragment;

        public OpenSettingsAction(CameraSetupDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
            fragment.startActivity(intent);
        }
    }
}
