/*
 * Click handler that asks the firmware update activity to schedule the update now.
 */
package firmware.update.listeners;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final FirmwareUpdateActivity activity;

    public RetryClickListener(FirmwareUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FirmwareUpdateActivity.scheduleNow(activity);
    }
}
