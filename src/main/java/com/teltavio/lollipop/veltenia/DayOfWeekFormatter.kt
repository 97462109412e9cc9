/*
 * Formats chart axis values as short weekday names in the default locale, taking each date from
 * the summary bar chart's day list.
 */
package com.teltavio.lollipop.veltenia

import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.Calendar
import java.util.Locale

/**
 * A [ValueFormatter] which formats day of weeks
 */
class DayOfWeekFormatter(private val dataSource: SleepListFragment.SummaryBarChart) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val calendar = Calendar.getInstance()
        // Axis value 0 reads days[6] and value 6 reads days[0]; a null display name becomes an
        // empty string.
        calendar.timeInMillis = dataSource.days[6 - value.toInt()].date
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) ?: ""
    }
}
