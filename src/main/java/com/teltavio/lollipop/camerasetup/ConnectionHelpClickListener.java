package com.teltavio.lollipop.camerasetup;

import android.content.DialogInterface;
import com.teltavio.lollipop.R;

/**
 * Dialog click listener that removes the camera unless resetting, then opens the setup help page
 */
public final class ConnectionHelpClickListener implements
        DialogInterface.OnClickListener {
    public final CameraSetupActivity activity;

    public ConnectionHelpClickListener(CameraSetupActivity activity) {
        this.activity = activity;
    }

    /**
     * During a reset setup the existing camera is kept. Otherwise the camera is deleted before
     * help opens.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (!activity.isResetSetup()) {
            activity.deleteCamera();
        }
        dialogInterface.dismiss();

        CameraSetupHelpActivity.Companion.start(activity, 1, R.string.help_click_listener_text);
    }
}
