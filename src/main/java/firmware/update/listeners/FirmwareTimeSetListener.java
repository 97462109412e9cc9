/*
 * Applies the picked hour and minute to scheduleCalendar. If the resulting time differs from the
 * current update action's timestamp, it copies the action's user action and version into
 * scheduledAction and sends it as a scheduled update.
 */
package firmware.update.listeners;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity;

import java.util.Calendar;

public final class FirmwareTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final FirmwareUpdateActivity activity;

    public FirmwareTimeSetListener(FirmwareUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        final FirmwareUpdateActivity act = activity;
        act.scheduleCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        act.scheduleCalendar.set(Calendar.MINUTE, minute);
        // Picking the time that is already scheduled sends no request.
        if (act.updateAction.actionTimestamp != act.scheduleCalendar.getTimeInMillis()) {
            act.scheduledAction.actionTimestamp = act.scheduleCalendar.getTimeInMillis();
            act.scheduledAction.userAction = act.updateAction.userAction;
            act.scheduledAction.updateVersion = act.updateAction.updateVersion;
            act.sendScheduledUpdate(act.scheduledAction.actionTimestamp);
        }
    }
}
