/*
 * Labels a time chart axis with the minute of each plotted entry. Each value is rounded to an
 * index, and only indexes 0, 2, 4, 6 and 8 get a label, read from that entry's timestamp. Every
 * other index, and any index past the end of the entries, is blank.
 */
package app.breathing

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.roundToInt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class TimeAxisFormatter(private val timeline: ChartBinder) : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase): String {
        // Get the number based on passed float
        (value.roundToInt()).let {
            return when (it) {
            0,2,4,6,8 -> {
                // Guards the list read. With 5 entries, index 6 or 8 returns "" instead of
                // throwing.
                if (it >= timeline.entries.size) return ""
                val timestamp: Long = timeline.entries[it].timestamp
                // The timestamp is in seconds, so it is scaled to the milliseconds Date expects.
                // For example, 90 becomes 90000, which prints " 01" in a zone with a whole-hour
                // offset.
                val date = Date(timestamp * 1000)
                // Creating a SimpleDateFormat object
                val simpleDateFormat = SimpleDateFormat(" mm", Locale.getDefault())

                // Formatting the Date using the format method
                simpleDateFormat.format(date)
            }
            else -> {
                ""
            }
        }
        }
    }
}
