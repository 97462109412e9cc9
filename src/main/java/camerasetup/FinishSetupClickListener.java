/*
 * Dialog button handler that leaves setup: outside reset setup it first deletes the camera, and in
 * both cases it finishes the activity.
 */
package camerasetup;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

public final class FinishSetupClickListener implements DialogInterface.OnClickListener {

  public final CameraSetupActivity activity;

  public FinishSetupClickListener(CameraSetupActivity act) {
    activity = act;
  }

  @Override
  public void onClick(DialogInterface dialog, int button) {
    final CameraSetupActivity actvity = activity;
    final boolean mode = actvity.isResetSetup();
    // In reset setup the camera is kept.
    if (!mode) {
      actvity.deleteCamera();
    }
    actvity.finish();
  }
}
