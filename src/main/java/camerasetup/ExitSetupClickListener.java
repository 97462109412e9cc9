/*
 * Dialog button handler that calls the activity's nextWifiRetry and then dismisses the dialog.
 */
package camerasetup;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

public final class ExitSetupClickListener implements DialogInterface.OnClickListener {

  public final CameraSetupActivity activity;

  public ExitSetupClickListener(CameraSetupActivity act) {
    activity = act;
  }

  @Override
  public void onClick(DialogInterface dialog, int button) {
    CameraSetupActivity.nextWifiRetry(activity);
    dialog.dismiss();
  }

}
