/*
 * Handles each BLE scan result and decides whether it is a camera to offer or to reconnect. A
 * result is kept only when its address has one of two hard-coded prefixes and its advertised name
 * has the expected prefix but not the excluded longer one. Normally, new devices are appended to
 * the activity's scanResults, skipping known cameras, duplicates and saved names, and the current
 * setup screen is refreshed. When setupType is 5, only the device matching the existing camera's
 * Bluetooth name is accepted, and it is connected at once.
 */
package camerasetup;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

import org.json.JSONException;
import org.json.JSONObject;

import telemetry.PlaybackEventReporter;

public final class BleScanCallback extends ScanCallback {

  public final CameraSetupActivity activity;

  public BleScanCallback(CameraSetupActivity act) {
    activity = act;
  }

  @Override
  public final void onScanResult(int callbackType, final ScanResult result) {
    // Posted to the UI thread because the work reads and changes activity lists and fragments.
    activity.runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        String deviceName = result.getScanRecord().getDeviceName();
        CameraSetupActivity activity = BleScanCallback.this.activity;
        BluetoothDevice device = result.getDevice();
        result.getRssi();
        int code = CameraSetupActivity.defaultFlag;
        final String deviceAddress = device.getAddress();
        // Only devices whose address starts with these prefixes are handled
        if (deviceAddress.toUpperCase().startsWith("16:2D") || deviceAddress.toUpperCase().startsWith(
            "3A")) {
          // A nameless advertisement is reported as a telemetry event, then given the default name
          // so that it still passes the name check below.
          if (TextUtils.isEmpty(deviceName)) {
            JSONObject data = new JSONObject();
            try {
              data.put("device", device.getName());
              data.put("mac_address", device.getAddress());
              data.put("reason", "device name is null");

              PlaybackEventReporter.Companion.getInstance(activity)
                  .sendEvent(
                      null,
                      "quicksetup_ble",
                      data
                  );
            } catch (JSONException e) {
              e.printStackTrace();
            }
            deviceName = "Lollipop-basic";
          }

          if (!TextUtils.isEmpty(deviceName)
              && deviceName.startsWith("Lollipop")
              && !deviceName.startsWith("Lollipop-Sensor")) {
            String address = device.getAddress();
            char[] hexDigits = MacAddressFormatter.HEX_DIGITS;
            // Colons are stripped and the case lowered to match camera Bluetooth names; for
            // example, AA:BB:CC:DD:EE:FF becomes aabbccddeeff.
            String device_address = address.replace(":", "").toLowerCase();
            boolean found = false;
            if (activity.setupType != 5) {
              // Devices already present in cameraList are dropped before the scan timeout is
              // touched.
              for (int i = 0; i < activity.cameraList.size(); i++) {
                if (activity.cameraList.get(i).mBluetoothName.equals(device_address)) {
                  found = true;
                  break;
                }
              }
              if (found) {
                return;
              }
              // The timeout is cancelled for any candidate not in cameraList, even one found to be
              // a duplicate below.
              activity.cancelScanTimeout();
              BleDeviceInfo devinfo = new BleDeviceInfo(device, deviceName);

              // scanResults and savedCameraNames are compared with the colon form of the address,
              // unlike cameraList above.
              for (BleDeviceInfo dev : activity.scanResults) {
                if (dev.address.equals(devinfo.address)) {
                  found = true;
                  break;
                }
              }

              if (!found) {
                for (Object savedCameraName : activity.savedCameraNames) {
                  if (savedCameraName.equals(devinfo.address)) {
                    found = true;
                    break;
                  }
                }
              }
              if (!found) {
                activity.scanResults.add(devinfo);
              }

              // At step 1 the setup dialog is told a device was found, but only while the activity
              // is resumed; at step 2 the list adapter, which shares scanResults, is refreshed.
              if (activity.scanResults.size() > 0) {
                if (activity.setupStep == 1) {
                  CameraSetupDialogFragment dialogFragment =
                      (CameraSetupDialogFragment) activity.getSupportFragmentManager()
                          .findFragmentByTag(CameraSetupDialogFragment.class.getName());
                  if (dialogFragment != null && activity.resumed) {
                    dialogFragment.setDeviceFound(true);
                  }
                } else if (activity.setupStep == 2) {
                  BleDeviceListFragment dialogFragment =
                      (BleDeviceListFragment) activity.getSupportFragmentManager()
                          .findFragmentByTag(BleDeviceListFragment.class.getName());
                  if (dialogFragment != null) {
                    ((BleDeviceListFragment.DeviceAdapter) dialogFragment.adapter)
                        .notifyDataSetChanged();
                  }
                }
              }
            } else {
              activity.babyCamera.mBluetoothName.toLowerCase();
              // Matches the existing camera's Bluetooth name case-insensitively, then stops
              // scanning and connects without showing a list.
              if (device_address.toLowerCase().equals(activity.babyCamera.mBluetoothName
                  .toLowerCase())) {
                activity.cancelScanTimeout();
                BleDeviceInfo selected = activity.selectedDevice = new BleDeviceInfo(device, deviceName);
                activity.stopBleScan();
                activity.connectBleDevice(selected);
              }
            }
          }
        }
      }
    });
  }
}
