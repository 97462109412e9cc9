/*
 * Holds one instant in a Calendar and converts it between a UTC yyyy-MM-dd string for the server
 * and a longer, locale-formatted date for display. The calendar starts at epoch millis 0, which
 * both string getters treat as unset and render as an empty string. setServerDate parses a string
 * into the calendar, setTimeMillis writes raw millis into it, and the getters read from it.
 */
package app.media

import java.util.Locale
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class DateTracker {
    private var calendar: Calendar = Calendar.getInstance()
    val serverDateFormat: SimpleDateFormat
    private val uiDateFormat: SimpleDateFormat

    init {
        calendar.timeInMillis = 0
        serverDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        uiDateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
        serverDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        uiDateFormat.timeZone = TimeZone.getDefault()
    }

    val isExpired: Boolean
        get() {
            val now = Calendar.getInstance()
            return calendar.timeInMillis > now.timeInMillis
        }

    /**
     * Null, empty or unparsable input stores the current time; a parse that returns null leaves
     * the stored time unchanged.
     */
    fun setServerDate(date: String?) {
        if (date == null || date.isEmpty()) {
            calendar.timeInMillis = Calendar.getInstance().timeInMillis
        } else {
            try {
                val d = serverDateFormat.parse(date)
                if (d != null) calendar.time = d
            } catch (e: ParseException) {
                calendar.timeInMillis = Calendar.getInstance().timeInMillis
                e.printStackTrace()
            }
        }
    }

    val serverDate: String
        get() = if (calendar.timeInMillis == 0L) "" else serverDateFormat.format(calendar.time)

    val uiDate: String
        get() = if (calendar.timeInMillis == 0L) "" else uiDateFormat.format(calendar.time)

    fun setTimeMillis(mills: Long) {
        calendar.timeInMillis = mills
    }

    val timeMillis: Long
        get() = calendar.timeInMillis
}
