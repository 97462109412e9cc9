/*
 * Dialog button handler that deletes the camera unless the activity is in reset setup; unlike the
 * finish handler, it leaves the activity open.
 */
package camerasetup;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

public final class StopSetupClickListener implements DialogInterface.OnClickListener {

  public final CameraSetupActivity activity;

  public StopSetupClickListener(CameraSetupActivity act) {
    activity = act;
  }

  @Override
  public void onClick(DialogInterface dialog, int button) {
    final CameraSetupActivity actvity = activity;
    final boolean mode = actvity.isResetSetup();
    if (!mode) {
      actvity.deleteCamera();
    }
  }
}
