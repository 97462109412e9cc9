package app.media

import app.util.MiscUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Parse's ISO-8601 UTC date text ("2023-03-05T21:41:00.000Z") for a time in milliseconds. */
fun formatIsoDate(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(millis))

/** The time in milliseconds of Parse's ISO-8601 UTC date text; 0 when it can't be read. */
fun parseIsoDate(iso: String?): Long = MiscUtils.parseIsoDate(iso)?.time ?: 0L
