package util

import java.time.Instant
import java.time.OffsetDateTime

/**
 * Date helpers for the server's ISO-8601 time strings.
 */
object DateTimeUtils {

    /**
     * Milliseconds since the epoch of an ISO-8601 time such as "2024-05-01T08:00:00.000Z" or one
     * with an offset; 0 when the text can't be read.
     */
    @JvmStatic
    fun toEpochMillis(isoTime: String): Long {
        return try {
            Instant.parse(isoTime).toEpochMilli()
        } catch (e: Exception) {
            try {
                OffsetDateTime.parse(isoTime).toInstant().toEpochMilli()
            } catch (e: Exception) {
                0L
            }
        }
    }
}
