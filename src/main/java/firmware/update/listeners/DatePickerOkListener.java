/*
 * Handles OK in the firmware update date picker. It writes the picked year, month and day into the
 * activity's scheduleCalendar. Then it opens a time picker that starts at the calendar's current
 * hour and minute, with FirmwareTimeSetListener applying the picked time.
 */
package firmware.update.listeners;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity;

import java.util.Calendar;

import app.ui.TimeRangePickerDialog;

public final class DatePickerOkListener implements DialogInterface.OnClickListener {
    public final FirmwareUpdateActivity activity;
    public final DatePickerDialog datePickerDialog;

    public DatePickerOkListener(FirmwareUpdateActivity activity, DatePickerDialog datePickerDialog) {
        this.activity = activity;
        this.datePickerDialog = datePickerDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        final DatePicker datePicker = datePickerDialog.getDatePicker();
        final int year = datePicker.getYear();
        final int month = datePicker.getMonth();
        final int day = datePicker.getDayOfMonth();
        final FirmwareUpdateActivity act = activity;
        // DatePicker months and Calendar.MONTH are both zero based, so the month is copied as is;
        // hour and minute stay unchanged.
        act.scheduleCalendar.set(Calendar.YEAR, year);
        act.scheduleCalendar.set(Calendar.MONTH, month);
        act.scheduleCalendar.set(Calendar.DAY_OF_MONTH, day);
        final TimeRangePickerDialog timePicker = new TimeRangePickerDialog(activity,
                new FirmwareTimeSetListener(act),
                act.scheduleCalendar.get(Calendar.HOUR_OF_DAY),
                act.scheduleCalendar.get(Calendar.MINUTE));
        timePicker.setCancelable(true);
        timePicker.setCanceledOnTouchOutside(true);
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // For a date of today, times before now are blocked, for example a minimum of 14:30 when
        // it is 14:30. Any other date allows the full day from 00:00.
        if (act.scheduleCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                act.scheduleCalendar.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                act.scheduleCalendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            timePicker.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        } else {
            timePicker.setMinTime(0, 0);
        }
        timePicker.setButton(TimeRangePickerDialog.BUTTON_POSITIVE,
                act.getResources().getString(R.string.action_ok), new NoOpClickListener());
        timePicker.setButton(TimeRangePickerDialog.BUTTON_NEGATIVE,
                act.getResources().getString(R.string.action_cancel), new CancelClickListener());
        timePicker.setOnShowListener(new DialogButtonColorListener(act, timePicker));
        timePicker.show();
        // The date dialog is dismissed only after the time dialog is shown.
        dialogInterface.dismiss();
    }
}
