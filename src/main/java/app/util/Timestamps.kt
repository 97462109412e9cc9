package app.util

import app.media.parseIsoDate

/** The time in milliseconds of a Parse date string such as "createdAt"; 0 when it can't be read. */
fun String.parseTimestamp(): Long = parseIsoDate(this)
