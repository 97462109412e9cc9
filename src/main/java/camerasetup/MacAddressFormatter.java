/*
 * Turns a 12-character code into an uppercase MAC address with colons between pairs.
 */
package camerasetup;

import app.camera.dialog.AppUtils;

public final class MacAddressFormatter {

  public static final char HEX_DIGITS[] = "0123456789abcdef".toCharArray();

  public static String formatMacAddress(String setupCode) {
    // Only the length is checked, not the characters.
    if (setupCode.length() != 12)
      throw new IllegalArgumentException(AppUtils.concat("Invalid Ble Mac Address: ", setupCode));
    char bType[] = setupCode.toCharArray();
    StringBuilder mac = new StringBuilder();
    int idx = 0;
    while (idx < setupCode.length()) {
      mac.append(bType[idx]);
      mac.append(bType[idx + 1]);
      idx += 2;
      if (idx < setupCode.length()) {
        mac.append(":");
      }
    }
    // For example, a1b2c3d4e5f6 becomes A1:B2:C3:D4:E5:F6; no colon follows the last pair.
    return mac.toString().toUpperCase();
  }

}
