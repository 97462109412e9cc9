/*
 * When the date picker dialog is shown, it gives both buttons the theme accent color.
 */
package firmware.update.listeners;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity;

public final class DatePickerButtonColorListener implements DialogInterface.OnShowListener {
    public final FirmwareUpdateActivity activity;
    public final DatePickerDialog dialog;

    public DatePickerButtonColorListener(FirmwareUpdateActivity activity, DatePickerDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Resources.getColor(int) is deprecated, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Dialog buttons exist only once the dialog is shown, which is why this runs in the show
        // listener.
        dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                .setTextColor(activity.getResources().getColor(R.color.theme_accent_color));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
                .setTextColor(activity.getResources().getColor(R.color.theme_accent_color));
    }
}
