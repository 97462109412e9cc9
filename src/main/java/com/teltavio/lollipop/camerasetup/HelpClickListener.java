/*
 * Dismisses the dialog first, then starts the help screen with mode 1 and the help text, leaving
 * the setup activity running underneath, unlike FinishClickListener.
 */
package com.teltavio.lollipop.camerasetup;

import android.content.DialogInterface;
import com.teltavio.lollipop.R;

/**
 * Dialog click handler that opens the setup help page
 */
public final class HelpClickListener implements DialogInterface.OnClickListener {
    public final CameraSetupActivity activity;

    public HelpClickListener(CameraSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CameraSetupHelpActivity.Companion.start(activity, 1, R.string.help_click_listener_text);
    }
}
