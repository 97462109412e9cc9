package app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The baby's age at [now] from its "yyyy-MM-dd" birthday, e.g. "1y 2m 3d"; empty when the
 * birthday is missing or does not parse.
 */
fun formatBabyAge(birthday: String, now: Long): String {
    val born = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday)
    } catch (e: ParseException) {
        null
    } ?: return ""
    val from = Calendar.getInstance().apply { time = born }
    val to = Calendar.getInstance().apply { timeInMillis = now }
    var months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH)
    var days = to.get(Calendar.DAY_OF_MONTH) - from.get(Calendar.DAY_OF_MONTH)
    if (days < 0) {
        months--
        to.add(Calendar.MONTH, -1)
        days += maxOf(to.getActualMaximum(Calendar.DAY_OF_MONTH), from.get(Calendar.DAY_OF_MONTH))
    }
    if (months < 0) return ""
    return "${months / 12}y ${months % 12}m ${days}d"
}
