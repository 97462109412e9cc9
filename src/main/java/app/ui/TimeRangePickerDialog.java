/*
 * Stops a 12-hour time picker dialog from moving earlier than a minimum time, and titles the
 * dialog with the chosen time. Reflection registers this dialog as the listener of the
 * superclass's private mTimePicker. onTimeChanged then either accepts the new time or snaps the
 * picker back to the last accepted one held in the hour and minute fields.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * time range picker dialog
 */
public final class TimeRangePickerDialog extends TimePickerDialog {

    public int minHour = 0;

    public int minMinute = 0;
    public int hour = 0;

    public int minute = 0;

    public DateFormat dateFormat;

    public Calendar calendar;

    public TimeRangePickerDialog(Context context, OnTimeSetListener onTimeSetListener,
                                 int hour, int minute) {
        super(context, onTimeSetListener, hour, minute, false);
        this.hour = hour;
        this.minute = minute;
        // Style 3 is DateFormat.SHORT, which gives a short locale time for the title.
        this.dateFormat = DateFormat.getTimeInstance(3);
        // If the field cannot be found or read, the exceptions are swallowed and construction
        // carries on.
        try {
            final Class<?> superclass = getClass().getSuperclass();
            final Field mTimePickerField = superclass.getDeclaredField("mTimePicker");
            mTimePickerField.setAccessible(true);
            ((TimePicker) mTimePickerField.get(TimeRangePickerDialog.this)).setOnTimeChangedListener(TimeRangePickerDialog.this);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException localException) {

        }
        this.calendar = Calendar.getInstance();

    }

    /**
     * Moves the stored time forward only; a time already at or past the new minimum stays as it
     * is.
     */
    public void setMinTime(int hour, int minute) {
        this.minHour = hour;
        this.minMinute = minute;
        final int time = this.hour;
        final int time2 = this.minute;
        // True when the current time is at or after the minimum. Example: 9:15 against a 9:30
        // minimum gives false, and the picker moves to the minimum time.
        final boolean booleanValue = time >= hour && (time != hour || time2 >= minute);
        if (!booleanValue) {
            this.hour = hour;
            this.minute = minute;
            this.updateTime(hour, minute);
        }
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        boolean bool;
        // Example: with a minimum of 8:45, turning the picker to 8:30 fails this test, so the
        // stored time stays and updateTime below puts the picker back on it.
        if (hour >= minHour && (hour != minHour || minute >= minMinute)) {
            bool = true;
        } else {
            bool = false;
        }

        if (bool) {
            this.hour = hour;
            this.minute = minute;
        }
        final int time = this.hour;
        final int time2 = this.minute;
        this.updateTime(time, time2);
        final int hour2 = this.hour;
        final int minute2 = this.minute;
        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE.
        this.calendar.set(11, hour2);
        this.calendar.set(12, minute2);

        this.setTitle(this.dateFormat.format(this.calendar.getTime()));
    }
}
