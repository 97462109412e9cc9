/*
 * Takes the camera session token from a server reply and stores it on the activity, which also
 * writes it through writeSessionToken. Error replies and failed calls dismiss the active dialog
 * instead.
 */
package camerasetup;

import app.api.ParseJsonUtils;
import app.api.ParseResultCallback;
import app.camera.dialog.DialogHelper;
import app.network.ApiException;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionTokenCallback implements ParseResultCallback {

  public final CameraSetupActivity activity;

  public SessionTokenCallback(CameraSetupActivity act) {
    activity = act;
  }

  @Override
  public void onSuccess(String funcName, Object json) {
    final JSONObject jsonObj = (JSONObject) json;
    // A reply that parseError flags stores no token.
    if (ParseJsonUtils.parseError(jsonObj) != null) {
      int flag = CameraSetupActivity.defaultFlag;
      DialogHelper.dismissActive();
    } else {
      int flag = CameraSetupActivity.defaultFlag;
      final JSONArray jsonArray = jsonObj.optJSONArray("results");
      // Only the first result is used; optString gives an empty token when the field is missing.
      if (jsonArray.length() > 0) {
        final JSONObject jsonObject = jsonArray.optJSONObject(0);
        activity.sessionToken = jsonObject.optString("sessionToken");
        activity.writeSessionToken(activity.sessionToken);
        return;
      }
      // An empty results array means the camera has no session; the message includes its uid and
      // the full reply.
      throw new IllegalStateException(
          new StringBuilder("No available session of camera: ")
              .append(activity.babyCamera.mUid)
              .append(", parse response: ")
              .append(jsonObj.toString())
              .toString());
    }
  }

  @Override
  public void onFailure(String funcName, ApiException exception) {
    int flag = CameraSetupActivity.defaultFlag;
    Objects.toString(exception);
    DialogHelper.dismissActive();
  }

}
