/*
 * Holds an error code and message, defaulting to 0 and an empty string.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ParseErrorResponse(
    val code: Int = 0,
    @Json(name = "error") val errorMessage: String = ""
)
