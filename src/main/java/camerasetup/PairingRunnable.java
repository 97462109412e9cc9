/*
 * Wraps a DialogHelper call so it can be posted as a Runnable: it shows a cancelable dialog for
 * the activity and device id, always passing Boolean.TRUE.
 */
package camerasetup;

import app.camera.dialog.DialogHelper;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

public final class PairingRunnable implements Runnable {

  public final CameraSetupActivity activity;
  public final String deviceId;
  public final Boolean flag;

  public PairingRunnable(CameraSetupActivity act, String devoceId) {
    Boolean bFlag = Boolean.TRUE;
    activity = act;
    deviceId = devoceId;
    flag = bFlag;
  }

  @Override
  public final void run() {
    DialogHelper.showDialogCancelable(activity, deviceId, flag);
  }
}
