/*
 * Holds an error code and message, defaulting to -1 and an empty string.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LikePhraseErrorResponse(
    val code: Int = -1,
    val error: String = ""
)
