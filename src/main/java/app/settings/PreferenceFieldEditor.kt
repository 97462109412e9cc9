package app.settings

import android.app.TimePickerDialog
import android.widget.TimePicker
import app.media.AppUtils
import com.teltavio.lollipop.usersettings.NotificationSettingActivity
import java.util.Calendar

/**
 * Takes the time picked for the start (isFromTime) or the end of do-not-disturb, stores it and
 * sends the schedule with the current on/off state.
 */
class PreferenceFieldEditor(
    private val activity: NotificationSettingActivity,
    private val isFromTime: Boolean
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        activity.saveDoNotDisturbTime(calendar, isFromTime)
        activity.updateDoNotDisturbSetting(AppUtils.getBooleanPref(activity, "do_not_disturb_enable"))
    }
}
