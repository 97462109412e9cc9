package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The date as ISO-8601 offset date-time text in the device's time zone, e.g.
 * "2024-05-01T08:30:00.000+08:00", as OffsetDateTime.parse reads it.
 */
fun Date.format(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(this)
