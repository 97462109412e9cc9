package util

import android.view.Window
import androidx.core.view.WindowCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Lets the window draw behind the status and navigation bars. */
fun Window.enableEdgeToEdge() {
    WindowCompat.setDecorFitsSystemWindows(this, false)
}

/**
 * The baby's age at the given time, from a "yyyy-MM-dd" birthday: "1y 2m", "3m 4d" or "5d".
 * An unreadable birthday gives an empty text; a null time means now.
 */
fun formatAgeDifference(birthday: String?, time: Long?): String {
    val born = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday ?: return "") ?: return ""
    } catch (e: Exception) {
        return ""
    }
    val from = Calendar.getInstance().apply { this.time = born }
    val to = Calendar.getInstance().apply { timeInMillis = time ?: System.currentTimeMillis() }
    var months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH)
    var days = to.get(Calendar.DAY_OF_MONTH) - from.get(Calendar.DAY_OF_MONTH)
    if (days < 0) {
        months -= 1
        to.add(Calendar.MONTH, -1)
        days += to.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
    if (months < 0) return ""
    return when {
        months >= 12 -> "${months / 12}y ${months % 12}m"
        months > 0 -> "${months}m ${days}d"
        else -> "${days}d"
    }
}
