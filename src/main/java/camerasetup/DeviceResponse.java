/*
 * Parses a raw device reply into a success flag, a payload, and either an extra field or an error
 * code, keeping the defaults when the layout differs.
 */
package camerasetup;

public final class DeviceResponse {

  public boolean success = false;
  public String payload;
  public String firstField = "0";
  public String errorCode = "8";

  public DeviceResponse(byte[] data) {
    String str = new String(data);
    success = !str.startsWith("FAIL");
    if (success) {
      // Successful responses are separated by DEL characters, failures by spaces
      String[] sArray = str.split(String.valueOf((char) 127));
      payload = sArray[0];
      // For example, OK, DEL, x, DEL, y gives payload OK and firstField x; String.split drops
      // trailing empty parts, so a two-part result keeps "0".
      if (sArray.length == 3) {
        firstField = sArray[1];
      }
    } else {
      String[] sArray = str.split(String.valueOf((char) 32));
      // FAIL 3 yields errorCode 3; a bare FAIL or extra words keep the default.
      if (sArray.length == 2) {
        errorCode = sArray[1];
      }
    }
  }

}
