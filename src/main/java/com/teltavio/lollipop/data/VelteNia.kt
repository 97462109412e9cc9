/*
 * Room entity keyed by camera and timestamp, plus a companion that translates between localized
 * display strings and backend state codes. The two converters are inverses for the three named
 * states. Anything unmatched falls back to the sleep-out-of-bed value.
 */
package com.teltavio.lollipop.data

import android.content.Context
import androidx.room.Entity
import androidx.room.Index
import com.teltavio.lollipop.R

/**
 * The composite key lets one camera hold many rows, one per timestamp. The cameraId index serves
 * the per-camera queries.
 */
@Entity(primaryKeys = ["cameraId", "timestamp"], indices = [Index("cameraId")])
data class VelteNia(
    val cameraId: String,
    val timestamp: Long,
    val state: String, // asleep, awake, out-of-bed
    val pose: String,
    val boundingBox: String,
    var isLatest: Boolean = false
) {
    companion object {
        const val STATE_ASLEEP = "sleep"
        const val STATE_AWAKE = "awake"
        const val STATE_ASLEEP_AWAY_FROM_CRIB = "sleep_out_of_bed"
        const val STATE_AWAY = "out_of_bed"

        /**
         * Matching is against strings resolved at runtime for the current locale. Any other text,
         * including a misspelling, becomes STATE_ASLEEP_AWAY_FROM_CRIB.
         */
        fun convertToBackendState(context: Context, state: String): String {
            return when (state) {
                context.getString(R.string.state_sleep) -> STATE_ASLEEP
                context.getString(R.string.state_awake) -> STATE_AWAKE
                context.getString(R.string.state_out_of_bed) -> STATE_AWAY
                else -> STATE_ASLEEP_AWAY_FROM_CRIB
            }
        }

        /**
         * The code "awake" maps to R.string.state_awake, and convertToBackendState turns that text
         * back into "awake". An unknown code shows the sleep-out-of-bed text.
         */
        fun convertToFrontendState(context: Context, state: String): String {
            return when (state) {
                STATE_ASLEEP -> context.getString(R.string.state_sleep)
                STATE_AWAKE -> context.getString(R.string.state_awake)
                STATE_AWAY -> context.getString(R.string.state_out_of_bed)
                else -> context.getString(R.string.state_sleep_out_of_bed)
            }
        }
    }
}
