/*
 * Dialog click listener that runs no code when a button is pressed.
 */
package camerasetup;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(DialogInterface dialog, int button) {

  }
}
