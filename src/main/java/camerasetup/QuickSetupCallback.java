/*
 * Handles the server reply to the quick setup call. Success sends a telemetry event and may
 * advance setup; failure only dismisses the active dialog.
 */
package camerasetup;

import app.api.ParseResultCallback;
import app.camera.dialog.DialogHelper;
import app.network.ApiException;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import telemetry.PlaybackEventReporter;

public final class QuickSetupCallback implements ParseResultCallback {

  public final CameraSetupActivity activity;

  public QuickSetupCallback(CameraSetupActivity act) {
    activity = act;
  }

  @Override
  public void onSuccess(String funcName, Object result) {
    int flag = CameraSetupActivity.defaultFlag;
    // The event carries the camera uid, or null when no camera is set.
    PlaybackEventReporter.getInstance(activity).sendEvent(
        activity.babyCamera != null ? activity.babyCamera.mUid : null, "quicksetup_success", null);
    // The step advances only while the activity is resumed; a success that arrives while paused
    // only sends the event.
    if (activity.resumed) {
      activity.advanceSetupStep();
    }
  }

  @Override
  public void onFailure(String funcName, ApiException exception) {
    int flag = CameraSetupActivity.defaultFlag;
    DialogHelper.dismissActive();
  }

}
