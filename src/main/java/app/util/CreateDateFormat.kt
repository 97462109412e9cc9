package app.util

import java.text.DateFormat

/** A date format for this pattern in the device's locale, e.g. "yyyy-MM-dd".createDateFormat(). */
fun String.createDateFormat(): DateFormat = MiscUtils.createDateFormat(this)
