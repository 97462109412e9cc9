/*
 * Holds one scanned BLE device with a display name, its address and a selection flag for the
 * device list.
 */
package camerasetup;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

public final class BleDeviceInfo {

  public BluetoothDevice device;
  public boolean selected = false;
  public String name = "Lollipop-basic";
  public String defaultName = "Lollipop-basic";
  public String address;

  public BleDeviceInfo(BluetoothDevice device, String name) {
    this.device = device;
    // A null or empty name keeps the built-in default in both name fields.
    if (!TextUtils.isEmpty(name)) {
      this.name = name;
      this.defaultName = name;
    }
    selected = false;
    address = device.getAddress();
  }

}
