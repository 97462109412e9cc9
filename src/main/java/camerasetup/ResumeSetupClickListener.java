/*
 * Dialog button handler that, in connect state 4, creates the camera on the server, and in every
 * state then calls nextWifiRetry.
 */
package camerasetup;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

public final class ResumeSetupClickListener implements DialogInterface.OnClickListener {

  public final CameraSetupActivity activity;

  public ResumeSetupClickListener(CameraSetupActivity act) {
    activity = act;
  }

  @Override
  public void onClick(DialogInterface dialog, int button) {
    final CameraSetupActivity setupActivity = activity;
    final int state = setupActivity.connectState;
    // This holds exactly when state is 4, so the assignment below leaves it unchanged.
    if (state == 4
        && ((state == 4)
            || (state == 0))) {
      setupActivity.connectState = 4;
      activity.createCameraOnServer();
    }
    CameraSetupActivity.nextWifiRetry(activity);
  }

}
