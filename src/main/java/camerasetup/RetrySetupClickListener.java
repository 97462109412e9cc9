/*
 * Dialog button handler that calls the activity's nextWifiRetry and then dismisses the dialog, the
 * same steps as the exit handler.
 */
package camerasetup;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

public final class RetrySetupClickListener implements DialogInterface.OnClickListener {

  public final CameraSetupActivity activity;

  public RetrySetupClickListener(CameraSetupActivity act) {
    activity = act;
  }

  @Override
  public void onClick(DialogInterface dialog, int button) {
    CameraSetupActivity.nextWifiRetry(activity);
    dialog.dismiss();
  }
}
