/*
 * Holds a numeric error code and a message; when absent, they fall back to UNHANDLED_ERROR and an
 * empty string.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryCreationError(
    val code: Int = UNHANDLED_ERROR,
    val error: String = ""
) {
    companion object {
        const val UNHANDLED_ERROR = -1
        const val REACH_TOTAL_STORAGE_QUOTA = 1004
        const val REACH_DAILY_POINT_QUOTA = 1005
    }
}
