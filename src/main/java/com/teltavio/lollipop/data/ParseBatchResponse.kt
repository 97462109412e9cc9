/*
 * Holds one batch result with an optional success part carrying an object id and an optional error
 * part carrying code and message.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ParseBatchResponse(
    val success: Success? = null,
    val error: Error? = null
) {
    @JsonClass(generateAdapter = true)
    data class Success(
        val objectId: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class Error(
        val code: Long? = null,
        val error: String? = null
    )
}
