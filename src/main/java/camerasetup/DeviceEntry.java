/*
 * A device record that sorts by name, ignoring case; name starts out as the MAC address.
 */
package camerasetup;

public final class DeviceEntry implements Comparable {

  public DeviceEntry() {
  }

  public DeviceEntry(String macAddress, int deviceCode, int errorCode) {
    this.macAddress = macAddress;
    deviceType = deviceCode;
    code = errorCode;
    // Every device type except 6 is flagged supported; the no-arg constructor leaves all flags
    // false.
    if (deviceType != 6) {
      supported = true;
    }
    hidden = false;
    name = macAddress;
  }

  @Override
  public int compareTo(Object other) {
    // Both names must be set and the argument must be a DeviceEntry, or this throws.
    return name.compareToIgnoreCase(((DeviceEntry) other).name);
  }

  public String label;
  public String macAddress;
  @SuppressWarnings("unused")
  public boolean hidden;
  public String name;
  @SuppressWarnings("unused")
  public boolean supported;
  @SuppressWarnings("unused")
  public int code;
  public int deviceType;

}
