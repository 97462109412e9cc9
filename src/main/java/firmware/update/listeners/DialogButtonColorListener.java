/*
 * When the time range picker is shown, it gives both buttons the theme accent color.
 */
package firmware.update.listeners;

import android.content.DialogInterface;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity;

import app.ui.TimeRangePickerDialog;

public final class DialogButtonColorListener implements DialogInterface.OnShowListener {
    public final FirmwareUpdateActivity activity;
    public final TimeRangePickerDialog dialog;

    public DialogButtonColorListener(FirmwareUpdateActivity activity, TimeRangePickerDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Resources.getColor(int) is deprecated, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons can only be fetched after show, which is why this runs from the show
        // listener.
        dialog.getButton(TimeRangePickerDialog.BUTTON_NEGATIVE)
                .setTextColor(activity.getResources().getColor(R.color.theme_accent_color));
        dialog.getButton(TimeRangePickerDialog.BUTTON_POSITIVE)
                .setTextColor(activity.getResources().getColor(R.color.theme_accent_color));
    }
}
