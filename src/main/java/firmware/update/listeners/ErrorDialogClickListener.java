/*
 * Retry handler of the firmware update error dialog. It repeats the user's scheduled action.
 */
package firmware.update.listeners;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity;

public final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    public final FirmwareUpdateActivity activity;
    // User action of the scheduled update
    public final int choice;

    public ErrorDialogClickListener(FirmwareUpdateActivity activity, int choice) {
        this.activity = activity;
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice comes from scheduledAction.userAction: 1 schedules the update now, 2
        // schedules it for tomorrow, and any other value does nothing.
        switch (choice) {
            case 1:
                FirmwareUpdateActivity.scheduleNow(activity);
                break;
            case 2:
                activity.scheduleForTomorrow();
                break;
            default:
                break;
        }
    }
}
