/*
 * Applies the start time picked in the sleep edit dialog to the fragment's shared start-time
 * calendar. It then wraps the calendar by whole days so it lies within 24 hours after
 * dayStartMillis. The formatted date-time goes into the summary row, and the fragment recolours
 * the row according to whether the times are valid.
 */
package app.veltenia

import android.app.TimePickerDialog
import android.view.View
import android.widget.TimePicker
import app.util.MiscUtils
import com.teltavio.lollipop.veltenia.SleepEditDataDialogFragment
import com.teltavio.lollipop.widget.SettingItemNormalView
import java.util.Calendar

class StartTimePickerListener(
    private val fragment: SleepEditDataDialogFragment,
    private val summaryItem: SettingItemNormalView,
    private val item: View
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minute: Int) {
        val dayInMillis = 86400000L
        fragment.startTimeCalendar.apply {
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
            // Example: with the window starting at 18:00, choosing 02:00 falls before the window,
            // so one day is added and the result is 02:00 the following day.
            if (timeInMillis < fragment.dayStartMillis) {
                timeInMillis += dayInMillis
            } else if (timeInMillis >= fragment.dayStartMillis + dayInMillis) {
                timeInMillis -= dayInMillis
            }
        }
        summaryItem.setSummary(
            MiscUtils.formatDateTime(
                summaryItem.context,
                fragment.startTimeCalendar.timeInMillis
            )
        )
        // Throws if item is not a SettingItemNormalView.
        fragment.updateTimeValidColor(item as SettingItemNormalView)
    }
}
