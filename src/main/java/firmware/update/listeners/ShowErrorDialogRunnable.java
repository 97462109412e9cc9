/*
 * Runs after a failed firmware update request. It clears the loading state and refreshes the UI,
 * shows an error dialog whose retry repeats the scheduled action, and reports the error code.
 */
package firmware.update.listeners;

import android.app.Dialog;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity;

import app.media.AlertDialogFactory;

import app.ui.MessageDialog;

public final class ShowErrorDialogRunnable implements Runnable {
    public final FirmwareUpdateActivity activity;
    public final int errorCode;

    public ShowErrorDialogRunnable(FirmwareUpdateActivity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        activity.refreshUi();

        // This is read before the dialog is built, so retry uses the action that failed.
        final int action = activity.scheduledAction.userAction;
        final String message;
        // Error codes 5 and -30 pick the cancelled message; every other code shows the failure
        // message with the camera name.
        if (errorCode == 5 || errorCode == -30) {
            message = activity.getString(R.string.msg_outdoor_update_cancelled);
        } else {
            message = String.format(
                    activity.getString(R.string.msg_update_failed), activity.babyCamera.mName);
        }

        final MessageDialog.Builder builder = AlertDialogFactory.createBuilder(activity, message);
        builder.setNegativeButton(R.string.label_cancel, new NoOpClickListener());
        builder.setPositiveButton(R.string.action_retry, new ErrorDialogClickListener(activity, action));
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Showing a dialog on a finishing activity can throw, so it is skipped there.
        if (!activity.isFinishing()) {
            dialog.show();
        }

        // The error code is reported whether or not the dialog was shown.
        FirmwareUpdateActivity.reportUpgradeResponse(activity, errorCode);
    }
}
