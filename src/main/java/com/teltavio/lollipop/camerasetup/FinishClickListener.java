/*
 * Handles a dialog button by starting the help screen with mode 0 and its own text, then finishing
 * the setup activity rather than only dismissing the dialog.
 */
package com.teltavio.lollipop.camerasetup;

import android.content.DialogInterface;
import com.teltavio.lollipop.R;

/**
 * Dialog click handler that opens the help page and closes the activity.
 */
public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final CameraSetupActivity activity;

    public FinishClickListener(CameraSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CameraSetupHelpActivity.Companion.start(activity, 0, R.string.finish_click_listener_text);
        // Applied right after the help screen is started, so that transition uses these enter and
        // exit animations.
        activity.overridePendingTransition(com.teltavio.lollipop.R.anim.camera_setup_help_enter, android.R.anim.fade_out);
        activity.finish();
    }
}
